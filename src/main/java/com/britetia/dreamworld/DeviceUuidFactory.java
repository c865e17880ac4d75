/*
 * Gives a random UUID string that stays fixed for this install. The constructor reads it from a
 * private preferences file, or makes and writes one on first use, and GetDeviceUuidString returns
 * the value fixed at construction.
 */
package com.britetia.dreamworld;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's id as a UUID: made once, then kept in the app's SharedPreferences, so it stays the
 * same across calls and restarts.
 */
public class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final String m_Uuid;

	public DeviceUuidFactory(Context _context)
	{
		// Locking on the class makes the read and the write one step across threads, so two
		// factories made at once can't store different ids.
		synchronized (DeviceUuidFactory.class)
		{
			SharedPreferences prefs = _context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String uuid = prefs.getString(PREFS_DEVICE_ID, null);
			if (uuid == null)
			{
				uuid = UUID.randomUUID().toString();
				// commit writes before returning, so the id is saved by the time the constructor
				// ends.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
			}
			m_Uuid = uuid;
		}
	}

	public String GetDeviceUuidString()
	{
		return m_Uuid;
	}
}
