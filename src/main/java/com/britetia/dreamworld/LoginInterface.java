/*
 * Callback contract giving the hosting activity and reporting login success or failure.
 */
package com.britetia.dreamworld;

import android.app.Activity;

public interface LoginInterface {
	Activity GetActivity();
	
	void LoginSucceeded();
	void LoginFailed();
}
