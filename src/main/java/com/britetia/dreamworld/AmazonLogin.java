/*
 * Signs the player in through Amazon's sign-in service and reads back the account's user id and
 * token. Login only reports the outcome; GetUserId and GetToken read the service's current state,
 * so they are meaningful after a successful login and otherwise may be null.
 */
package com.britetia.dreamworld;

import android.util.Log;

import com.amazon.signin.AmazonSignIn;

/**
 * Signs the player in with Amazon. A login's outcome reaches LoginSucceeded() or LoginFailed()
 * of its LoginInterface.
 */
public class AmazonLogin
{
	private static final String TAG = "AmazonLogin:JAVA";

	private final LoginInterface m_LoginInterface;

	public AmazonLogin(LoginInterface _loginInterface)
	{
		m_LoginInterface = _loginInterface;
	}

	public boolean IsLoggedIn()
	{
		// Judged only by the service having a user id, not by any Login call here, so this can be
		// true before Login has run.
		return AmazonSignIn.getUserId() != null;
	}

	// A login needs an activity to show Amazon's sign-in over.
	public boolean IsValid()
	{
		return m_LoginInterface.GetActivity() != null;
	}

	public void Login()
	{
		AmazonSignIn.signIn(new AmazonSignIn.Listener() {
			public void onSignedIn()
			{
				m_LoginInterface.LoginSucceeded();
			}

			public void onFailed(String reason)
			{
				// The reason goes only to the log; the interface learns of the failure without it.
				Log.d(TAG, "Amazon login failed: " + reason);
				m_LoginInterface.LoginFailed();
			}
		});
	}

	public String GetUserId()
	{
		return AmazonSignIn.getUserId();
	}

	public String GetToken()
	{
		return AmazonSignIn.getToken();
	}
}
