package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

/**
 * Stand-in for Google's APK expansion downloader library: the download service's base class.
 * A start first checks the licence with Google Play; nothing downloads here. The state is
 * reported to the client's Messenger once the client is updated, and on each change after.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private int mState = 0; // no state yet
    private Messenger mClient = null;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                reportState();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    /**
     * Unlike the library's service, which checks the licence and then fetches the files, this stub
     * only reports the unlicensed state when refused and otherwise does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LicenseChecker.allowsAccess()) {
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
            reportState();
        }
        return START_NOT_STICKY;
    }

    private void reportState() {
        if (mClient == null || mState == 0) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            Log.e(TAG, "The client is gone: " + e);
            mClient = null;
        }
    }
}
