package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for Google's APK expansion downloader library: the download service as the app sees it. */
public interface IDownloaderService {
    /** Tells the service where to send its reports; it answers at once with its state. */
    void onClientUpdated(Messenger clientMessenger);
}
