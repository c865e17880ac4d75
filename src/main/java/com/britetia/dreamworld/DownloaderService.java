package com.britetia.dreamworld;

import android.content.Context;

/**
 * The app's expansion file download service.
 */
public class DownloaderService extends com.google.android.vending.expansion.downloader.impl.DownloaderService
{
	// Set by LauncherActivity.onCreate
	public static Context appContext = null;
}
