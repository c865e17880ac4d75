/*
 * Checks the three ways the game logs in (a web page in a popup, Amazon's sign-in and the device
 * UUID) and the status and credentials the activity then reports. Each test gets a fresh activity.
 * The sign-in account is static state, so signOut clears it after every test to keep it from
 * carrying into the next one. assertLogin checks status, user name and password together.
 */
package com.britetia.dreamworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.amazon.signin.AmazonSignIn;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final DreamworldActivity game = Robolectric.buildActivity(DreamworldActivity.class).setup().get();

	@After
	public void signOut() {
		AmazonSignIn.setAccount(null, null);
	}

	private LoginView showPopup(String url) {
		game.showLoginPopup(url);
		// The popup fragment is added by posted work, so the looper is idled before the fragment
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DreamworldActivity.LOGINSTATUS_LOGGING_IN, game.getLoginStatus());
		// The fragment tagged login holds the page as a LoginView, whose login and quit the tests
		// call directly, as page script would.
		return (LoginView) ((LoginViewFragment) game.getFragmentManager().findFragmentByTag("login")).getWebView();
	}

	private void assertLogin(int status, String username, String password) {
		assertEquals(status, game.getLoginStatus());
		assertEquals(username, game.getLoginPopupUsername());
		assertEquals(password, game.getLoginPopupPassword());
	}

	@Test
	public void webPopupLoginStoresTheCredentialsTellsNativeAndCloses() {
		LoginView page = showPopup("https://login.example.com/");
		assertEquals("https://login.example.com/", shadowOf(page).getLastLoadedUrl());
		// The view must be registered as the JavaScript interface named user, so script on the
		// page can reach it.
		assertSame(page, shadowOf(page).getJavascriptInterface("user"));
		// Leaving full screen first lets the last check show that a finished login turns it back
		// on.
		game.goFullScreen(false);

		page.login("ann", "secret");
		// The login's effects are posted, so the looper must run before the outcome is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertLogin(DreamworldActivity.LOGINSTATUS_SUCCESSFUL, "ann", "secret");
		assertArrayEquals(new String[] { "ann", "secret" }, GameLibrary.credentials());
		assertNull(game.getFragmentManager().findFragmentByTag("login"));
		assertEquals(DreamworldActivityTest.IMMERSIVE, DreamworldActivityTest.surface(game).getSystemUiVisibility());
	}

	@Test
	public void webPopupBackKeyGoesBackOrReloadsAndQuitCloses() {
		LoginView page = showPopup("https://login.example.com/");

		// With no page to go back to, back reloads the page instead.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getReloadInvocations());
		// Once there is history, back goes back instead of reloading.
		shadowOf(page).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		page.quit();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(game.getFragmentManager().findFragmentByTag("login"));
		// Quitting closes the popup but is expected to leave the status at logging in, with empty
		// user name and password.
		assertLogin(DreamworldActivity.LOGINSTATUS_LOGGING_IN, "", "");
	}

	@Test
	public void webPopupOpensOutsideLinksInTheBrowserNotInTheBridgedView() {
		LoginView page = showPopup("https://login.example.com/");
		WebViewClient client = shadowOf(page).getWebViewClient();

		// A link on the login host loads in the view; a link on another host goes to an
		// ACTION_VIEW intent, so other sites never load in the view that carries the user
		// interface.
		client.shouldOverrideUrlLoading(page, "https://login.example.com/forgotten");
		assertEquals("https://login.example.com/forgotten", shadowOf(page).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(page, "https://news.example.org/");
		assertEquals("https://login.example.com/forgotten", shadowOf(page).getLastLoadedUrl());
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example.org/", browser.getDataString());
	}

	@Test
	public void amazonLoginFailsWithoutASignedInAccount() {
		// With no account signed in, the login is expected to fail at once, with no idling needed.
		game.startAmazonLogin();
		assertLogin(DreamworldActivity.LOGINSTATUS_FAILED, "", "");
	}

	@Test
	public void amazonLoginGivesTheAccountsUserIdAndToken() {
		// The user id and token become the user name and password reported to the activity and to
		// native code.
		AmazonSignIn.setAccount("amzn1.account.PLAYER", "Atza|token");

		game.startAmazonLogin();
		assertLogin(DreamworldActivity.LOGINSTATUS_SUCCESSFUL, "amzn1.account.PLAYER", "Atza|token");
		assertArrayEquals(new String[] { "amzn1.account.PLAYER", "Atza|token" }, GameLibrary.credentials());
	}

	@Test
	public void deviceLoginUsesTheStableDeviceUuid() {
		game.startUUIDLogin();

		// A second factory on the same context reads the stored id, so it must equal the one used
		// to log in; parsing and printing it again checks that it is in standard UUID form.
		String uuid = new DeviceUuidFactory(game).GetDeviceUuidString();
		assertEquals(uuid, UUID.fromString(uuid).toString());
		// Device login uses the UUID as both user name and password.
		assertLogin(DreamworldActivity.LOGINSTATUS_SUCCESSFUL, uuid, uuid);
		assertArrayEquals(new String[] { uuid, uuid }, GameLibrary.credentials());
	}

	@Test
	public void credentialsShowOnlyWhileSuccessfulAndFailureEmptiesThem() {
		game.startUUIDLogin();
		// Resetting returns the status to not started and empties the reported credentials.
		game.resetLoginStatus();
		assertLogin(DreamworldActivity.LOGINSTATUS_NOT_STARTED, "", "");

		game.startUUIDLogin();
		// LoginFailed after a success both sets failed and clears the credentials.
		game.LoginFailed();
		assertLogin(DreamworldActivity.LOGINSTATUS_FAILED, "", "");
	}
}
