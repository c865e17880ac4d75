/*
 * Starts LauncherActivity as the launcher icon does and also carries out the service start and
 * bind, which Robolectric only records. launch is shared with LauncherActivityTest. The start test
 * runs it once and prints any dialog still showing and the next activity started, so a person can
 * see where startup ended.
 */
package com.britetia.dreamworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: LauncherActivity started as Android starts it from the launcher, with Robolectric as
 * the host, and what the screen then shows printed. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	/**
	 * Starts the launcher from the launcher's intent. Robolectric records startService and
	 * bindService without running the service, so this plays that part of Android: it creates the
	 * service the launcher asked to start and hands its binder to the launcher's bind.
	 */
	static ActivityController<LauncherActivity> launch() {
		// Same action, category and component as the home screen's launch intent, so the launcher
		// sees a normal start.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.britetia.lmo", LauncherActivity.class.getName());
		// Only create runs here, so the service the launcher asked for can be made and its binder
		// registered before start and resume run.
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, main).create();
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		// Null when the launcher asked for no service; taking it here also removes it from the
		// recorded starts.
		Intent started = app.getNextStartedService();
		if (started != null) {
			// Passes no flags and start id 1, as for a first start.
			Service service = Robolectric.buildService(DownloaderService.class, started).create().startCommand(0, 1).get();
			// Later bindService calls for this component get this service's binder.
			app.setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
		}
		controller.start().resume().visible();
		// Runs what the launcher posted during its lifecycle, so callers see a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() {
		Activity launcher = launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing is printed; one already dismissed is left out.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf(dialog).getMessage());
			System.out.println("[button] " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next != null) {
			System.out.println("[started] " + next.getComponent().getClassName());
		}
	}
}
