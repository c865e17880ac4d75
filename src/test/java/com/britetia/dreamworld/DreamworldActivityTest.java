/*
 * Runs the game activity under Robolectric and checks what it hands to native code, what it stores
 * and shows, and how it drives the system services it uses. Each test starts a fresh activity
 * through the full lifecycle setup. What native code received is read back through GameLibrary,
 * and private fields and methods are reached through reflection. Work posted to the main looper
 * runs only when a test idles it, which is why tests idle before checking posted results.
 * IMMERSIVE and surface are shared with LoginTest.
 */
package com.britetia.dreamworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLSurface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DreamworldActivityTest {

	/**
	 * The flags the tests expect on the SDL surface while full screen is on: the view is laid out
	 * under hidden bars, and sticky immersive mode hides bars again after they are swiped in.
	 */
	static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static DreamworldActivity start() {
		// setup runs create, start, post-create, resume and visible, so the SDL fragment's view
		// exists when the test begins.
		return Robolectric.buildActivity(DreamworldActivity.class).setup().get();
	}

	static SDLSurface surface(DreamworldActivity game) {
		// The fragment's view is a container whose first child is taken to be the SDLSurface; the
		// cast fails if the layout puts another view first.
		return (SDLSurface) ((android.view.ViewGroup) game.getFragmentManager().findFragmentByTag("sdl").getView()).getChildAt(0);
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void idle() {
		// Runs every task already due on the main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameStartInitialisesNativeAndLaysOutTheSdlSurface() {
		Display display = ShadowDisplay.getDefaultDisplay();
		Point usable = new Point();
		display.getSize(usable);
		// Makes the real height 126 pixels more than the usable height, so the checks below can
		// tell the real size from the usable size.
		shadowOf(display).setRealHeight(usable.y + 126);

		DreamworldActivity game = start();

		// Native init must get the real width and height first, then the usable ones; with a
		// usable height of 800, the array would carry 926 in the second slot and 800 in the
		// fourth.
		assertArrayEquals(new int[] { usable.x, usable.y + 126, usable.x, usable.y }, GameLibrary.sizes());
		SharedPreferences prefs = game.getSharedPreferences("ResolutionSettings", Context.MODE_PRIVATE);
		// The usable size is what gets stored as the target resolution, and the fragment's width
		// and height arguments below must equal it.
		assertEquals(usable.x, prefs.getInt("TargetWidth", -1));
		assertEquals(usable.y, prefs.getInt("TargetHeight", -1));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Fragment sdl = game.getFragmentManager().findFragmentByTag("sdl");
		assertEquals(1, ((View) sdl.getView().getParent()).getId());
		assertEquals(usable.x, sdl.getArguments().getInt("width"));
		assertEquals(usable.y, sdl.getArguments().getInt("height"));
		assertEquals(usable.y + 126, sdl.getArguments().getInt("touchHeight"));
		// There is no expansion file on the test machine's storage, so startup is expected to log
		// the main expansion path as not found.
		assertTrue(ShadowLog.getLogsForTag("DreamworldActivity:JAVA").stream()
				.anyMatch(log -> log.msg.equals("... main exp: " + game.getMainExpansionFilePath() + " >> Not Found!")));
	}

	@Test
	public void messageBoxShowsTheNamedStringOrTheTextAndCloseFinishes() {
		DreamworldActivity game = start();

		// The name of a string resource shows that resource's text; any other text is shown as
		// given.
		game.showMessageBox("unlicensed_copy");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(com.britetia.lmo.R.string.unlicensed_copy), shadowOf(dialog).getMessage().toString());

		game.showMessageBox("Server is down");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server is down", shadowOf(dialog).getMessage().toString());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The dialog passes button clicks through its handler, so the close action runs only once
		// the looper is idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void audioDeviceStartsAndStops() throws ReflectiveOperationException {
		DreamworldActivity game = start();
		// m_FMODAudioDevice and its mTrack are read by reflection, so renaming either makes the
		// test fail with NoSuchFieldException.
		Object device = field(game, "m_FMODAudioDevice");

		game.startFMOD();
		AudioTrack track = (AudioTrack) field(device, "mTrack");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		game.stopFMOD();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
	}

	@Test
	public void restartSetsTheRelaunchAlarmAndEndsTheProcess() {
		DreamworldActivity game = start();
		SecurityManager before = System.getSecurityManager();
		// This manager allows everything except exit, which it turns into an exception carrying
		// the status. restartApp's process exit can then be seen without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// Taken before the restart, so the alarm can be checked to lie one to two seconds after
		// it.
		long now = System.currentTimeMillis();
		try {
			game.restartApp();
			fail("the process should end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run under the earlier manager whatever
			// restartApp did.
			System.setSecurityManager(before);
		}

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// With now at 10000 ms, any trigger from 11000 to 12000 passes, which leaves room for the
		// time restartApp itself takes.
		assertTrue(alarm.getTriggerAtMs() >= now + 1000 && alarm.getTriggerAtMs() <= now + 2000);
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		// The relaunch must target the same component the game was started with.
		assertEquals(game.getIntent().getComponent(), relaunch.getComponent());
	}

	@Test
	public void deviceFactsComeFromBuild() {
		DreamworldActivity game = start();

		assertEquals(Build.VERSION.SDK_INT, game.getOSVersionInt());
		assertEquals(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", game.getOSVersion());
		assertEquals(1, game.getLoginMethod());
		// A model that already starts with the manufacturer's name, ignoring case, is given as is;
		// any other model gets the upper-cased manufacturer in front, so X1 becomes ACME X1.
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("Acme X1");
		assertEquals("Acme X1", game.getDeviceModelName());
		ShadowBuild.setModel("X1");
		assertEquals("ACME X1", game.getDeviceModelName());
	}

	@Test
	public void commandLineIsTheExtraOrEmpty() {
		// A missing cmdline extra gives an empty string, not null.
		assertEquals("", start().getCommandLine());
		Intent intent = new Intent().putExtra("cmdline", "-universe test");
		assertEquals("-universe test", Robolectric.buildActivity(DreamworldActivity.class, intent).setup().get().getCommandLine());
	}

	@Test
	public void expansionPathsUseStorageVersionCodeAndPackage() {
		DreamworldActivity game = start();
		String dir = Environment.getExternalStorageDirectory() + "/Android/obb/com.britetia.lmo";

		assertEquals(dir, game.getExpansionFilesDirectory());
		// Both file names are built from main or patch, then this version, then the package name,
		// then .obb.
		assertEquals(1, game.getPackageVersion());
		assertEquals(dir + "/main.1.com.britetia.lmo.obb", game.getMainExpansionFilePath());
		assertEquals(dir + "/patch.1.com.britetia.lmo.obb", game.getPatchExpansionFilePath());
	}

	@Test
	public void vsyncKicksNativeEachFrameUntilStopped() {
		DreamworldActivity game = start();
		// A frame comes each 16 ms of the looper's clock, as a display's would.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Frames are counted as a difference, so frames kicked during startup don't matter.
		long before = GameLibrary.vsyncFrames();

		VSyncKicker.start(game);
		// Five 16 ms steps give five frames, and each must reach native code exactly once.
		for (int frame = 0; frame < 5; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		long kicked = GameLibrary.vsyncFrames();
		assertEquals(5, kicked - before);
		// After stop, 100 ms more, over six frame times, must add no frames.
		VSyncKicker.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(kicked, GameLibrary.vsyncFrames());
	}

	@Test
	public void nativeSurfaceIsTheSdlSurfaces() {
		DreamworldActivity game = start();

		// assertSame requires the very Surface object of the laid-out SDLSurface's holder, not
		// just an equal one.
		assertSame(surface(game).getHolder().getSurface(), game.getSurface());
	}

	@Test
	public void openUrlViewsTheUrlInANewTask() throws ReflectiveOperationException {
		DreamworldActivity game = start();
		// OpenURL is reached by reflection with access checks switched off, so it need not be
		// public.
		Method openUrl = DreamworldActivity.class.getDeclaredMethod("OpenURL", String.class);
		openUrl.setAccessible(true);

		openUrl.invoke(game, "https://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());
		// equals is used, so NEW_TASK must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
	}

	@Test
	public void fullScreenFlagsFollowTheChoiceThroughResumeAndReturningBars() {
		ActivityController<DreamworldActivity> controller = Robolectric.buildActivity(DreamworldActivity.class).setup();
		DreamworldActivity game = controller.get();
		SDLSurface surface = surface(game);
		// Full screen is expected to be on from the start.
		assertEquals(IMMERSIVE, surface.getSystemUiVisibility());

		game.goFullScreen(false);
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, surface.getSystemUiVisibility());
		game.goFullScreen(true);
		// Clearing the flags by hand acts as the system bars coming back. Because full screen was
		// chosen, pause and resume must restore every IMMERSIVE flag.
		surface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		controller.pause().resume();
		assertEquals(IMMERSIVE, surface.getSystemUiVisibility());

		surface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// Reporting visible bars to the view's listener must make the activity hide them again at
		// once, without waiting for a resume.
		surface.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		assertEquals(IMMERSIVE, surface.getSystemUiVisibility());
	}
}
