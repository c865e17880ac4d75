/*
 * Checks whether the launcher starts the game or the expansion download, and how download
 * callbacks drive the patcher screen. Each test starts the launcher through LauncherStart.launch,
 * which also runs any downloader service that is asked for. expansionFile writes a main expansion
 * file of a chosen length and records an expected size in the default preferences;
 * checkExpansionFiles compares those two values.
 */
package com.britetia.dreamworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britetia.lmo.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	/**
	 * The main expansion file name for version 1 of the package, the same name the game activity
	 * test expects.
	 */
	private static final String MAIN_FILE = "main.1.com.britetia.lmo.obb";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * bytesOnDisk and recordedSize may differ, which gives a file that exists but has the wrong
	 * length.
	 */
	private void expansionFile(int bytesOnDisk, int recordedSize) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.britetia.lmo");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, MAIN_FILE))) {
			out.write(new byte[bytesOnDisk]);
		}
		// The recorded size is stored under the file's name as the key.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(MAIN_FILE, recordedSize).commit();
	}

	private static String startedActivity(LauncherActivity launcher) {
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// Gives null when the launcher started nothing, so tests can assert that no activity was
		// started.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void launchWithoutExpansionFileShowsUnlicensedDialogWhoseCloseFinishes() {
		// With no expansion file, the launcher is expected to show the unlicensed-copy dialog and
		// start nothing.
		LauncherActivity launcher = LauncherStart.launch().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(launcher.getString(R.string.unlicensed_copy), shadowOf(dialog).getMessage().toString());
		assertNull(startedActivity(launcher));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void launchWithExpansionFileStartsTheGame() throws IOException {
		// Five bytes on disk and five recorded counts as complete, so the game starts directly.
		expansionFile(5, 5);
		LauncherActivity launcher = LauncherStart.launch().get();

		assertEquals(DreamworldActivity.class.getName(), startedActivity(launcher));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void downloadStatesDriveThePatcherScreen() {
		LauncherActivity launcher = LauncherStart.launch().get();

		// Progress can come straight after the downloading state, before the main looper runs again.
		launcher.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		// 50 of 200 gives 25 on the progress bar, and 125000 ms remaining shows as 2:05, that is
		// 125 seconds.
		launcher.onDownloadProgress(new DownloadProgressInfo(200, 50, 125000));
		PatcherFragment patcher = (PatcherFragment) launcher.getFragmentManager().findFragmentByTag("patcher");
		assertEquals(25, ((ProgressBar) patcher.getView().findViewById(R.id.progressbar)).getProgress());
		assertEquals(launcher.getString(R.string.time_remaining_notification, "2:05"),
				((TextView) patcher.getView().findViewById(R.id.patchtime)).getText().toString());

		launcher.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		// Handling of the completed state is posted, so the looper is idled before checking that
		// the patcher is gone and the game has started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(launcher.getFragmentManager().findFragmentByTag("patcher"));
		assertEquals(DreamworldActivity.class.getName(), startedActivity(launcher));
	}

	@Test
	public void failedDownloadStartsTheServiceAgain() {
		LauncherActivity launcher = LauncherStart.launch().get();

		// A failed download must start the downloader service again rather than leave the launcher
		// waiting.
		launcher.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloaderService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void expansionCheckWantsTheMainFileAtItsRecordedSize() throws IOException {
		// No file fails, a 5-byte file with 6 recorded fails, and only an exact size match passes.
		assertFalse(LauncherActivity.checkExpansionFiles(context));
		expansionFile(5, 6);
		assertFalse(LauncherActivity.checkExpansionFiles(context));
		expansionFile(6, 6);
		assertTrue(LauncherActivity.checkExpansionFiles(context));
	}
}
