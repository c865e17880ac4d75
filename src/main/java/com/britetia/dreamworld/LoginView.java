/*
 * Shows the login page in a web view and exposes itself to the page's scripts as the object user.
 * The page calls login or quit through that bridge, and both forward to DreamworldActivity and
 * then hide the soft keyboard. Navigation stays in this view only for the current page's host. A
 * finished page load makes the login fragment visible and calls goFullScreen(false).
 */
package com.britetia.dreamworld;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginView extends WebView
{
	private static final String TAG = "LoginView:Java";
	
	final DreamworldActivity m_Activity;

	public LoginView(Context context) 
	{
		super(context);
		
		// The context must be a DreamworldActivity; any other context fails this cast.
		m_Activity = (DreamworldActivity)context;
		
		// Required for catching key events
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// Enable JS
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDomStorageEnabled(true);

		// Register "user" object with JS code
		this.addJavascriptInterface(this, "user");

		this.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("DreamworldActivity:JAVA", "Login window: shouldOverrideUrlLoading(" + url + ")");
				// Only the login page's host stays in this view, which holds the "user" bridge;
				// links to other hosts open in the browser.
				Uri link = Uri.parse(url);
				if (link.getHost() != null && link.getHost().equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					view.loadUrl(url);
				} else {
					m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, link));
				}
				// Returning true means the view never loads the URL on its own: the branch above
				// chooses either loadUrl here or an ACTION_VIEW intent.
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				Log.d("DreamworldActivity:JAVA", "Login window: shouldInterceptRequest(" + url + ")");
				// Returning null lets every request load normally; the method only logs.
				return null;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("DreamworldActivity:JAVA", "Login page started loading: " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("DreamworldActivity:JAVA", "Error occurred in login window (" + failingUrl + "): " + errorCode + ": " + description);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("DreamworldActivity:JAVA", "Login page finished loading: " + url);
				FragmentTransaction t = m_Activity.getFragmentManager().beginTransaction();
				// The login fragment becomes visible only once a page has loaded, so the activity
				// must hold a fragment tagged login.
				t.show(m_Activity.getFragmentManager().findFragmentByTag("login"));
				t.commit();
				m_Activity.goFullScreen(false);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean eventHandled = true;
		
		// Back steps through the page history, and on the first page reloads it; the key is always
		// consumed, so back never leaves the login view.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(this.canGoBack())
			{
				this.goBack();
			}
			else
			{
				this.reload(); // Reload login URL
			}
		}
		else
		{
			eventHandled = super.onKeyDown(keyCode, event);
		}
		
		return eventHandled;
	}
	
	@JavascriptInterface
	public void login(String username, String password) 
	{
		// Called from page script on the web view's bridge thread, not the UI thread; the
		// credentials go to the activity before the keyboard is hidden.
		m_Activity.login(username, password);

		InputMethodManager imm = (InputMethodManager)m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
	
	@JavascriptInterface
	public void quit() 
	{	
		// Cancels login in the activity, then hides the keyboard.
		m_Activity.cancelLogin();

		InputMethodManager imm = (InputMethodManager)m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
}
