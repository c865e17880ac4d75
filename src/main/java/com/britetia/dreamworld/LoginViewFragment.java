/*
 * Builds a login web view and loads the URL given under the url argument. Pause and resume are
 * forwarded to the web view, and it is destroyed with the fragment. After that, any fragment
 * tagged sdl is resumed. getWebView hands the view out only while the fragment's view exists.
 */
package com.britetia.dreamworld;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// Hosts the login web view. The web view's system UI flags are cleared and
//   follow whatever visibility the system reports.
class LoginViewFragment extends Fragment {

    private static final String TAG = "LoginViewFragment:Java";
    
	private LoginView mWebView;
	/**
	 * True from onCreateView until onDestroyView; getWebView returns null outside that span.
	 */
	private boolean mIsWebViewAvailable;	
	
	public LoginViewFragment() {
	}

	// Builds the fragment's view: a layout holding the login web view.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A second onCreateView destroys the previous web view before building a new one.
        if (mWebView != null) {
            mWebView.destroy();
        }
        
        RelativeLayout myViewGroup = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams layoutParamsMatchParent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);         
        myViewGroup.setLayoutParams(layoutParamsMatchParent); 
        
        mWebView = new LoginView(getActivity());
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Load the URL passed-in via the args bundle
        Bundle b = getArguments();
        // The fragment must be created with an arguments bundle holding url; without one
        // getArguments returns null and this call throws.
        String url = b.getString("url");
        Log.d(TAG, "load url " + url);
        mWebView.requestFocus();
        mWebView.loadUrl(url);
        mIsWebViewAvailable = true;

        // See the class definition for the details about the next two lines.
        mWebView.setSystemUiVisibility(VISIBILITY_FLAGS);
        mWebView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                mWebView.setSystemUiVisibility(visibility);
            }
        });
        
        myViewGroup.addView(mWebView);

        return myViewGroup;
        
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// The web view is paused after the fragment and resumed before it.
    	mWebView.onPause();
    }
    
    @Override
    public void onResume() {
    	mWebView.onResume();
    	super.onResume();
    }
    
    
    @Override
	public void onDestroyView() {
    	 
    	mIsWebViewAvailable = false;
    	super.onDestroyView();
    }

    @Override
    public void onDestroy() {
    	if (mWebView != null) {
    		mWebView.destroy();
    		mWebView = null;
    	}
    	// After the web view is freed, a fragment tagged sdl is resumed by calling its onResume
    	// directly.
    	final Fragment sd = getActivity().getFragmentManager().findFragmentByTag("sdl");
    	if (sd != null) {
    		sd.onResume();
    	}
    	super.onDestroy();
    }

   
    public WebView getWebView() {   
    	return mIsWebViewAvailable ? mWebView : null;
    }
    
    private static final int VISIBILITY_FLAGS =
        0;

    private static final int VISIBILITY_FLAGS_NO_IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
}
