/*
 * Unlike the library's class, this stub has no mCurrentSpeed field.
 */
package com.google.android.vending.expansion.downloader;

/** Stand-in for Google's APK expansion downloader library: how far a download has gone. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // milliseconds

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
    }
}
