/*
 * Hosts an SDLSurface inside a RelativeLayout that fills its parent, sizing the surface from the
 * fragment's "width", "height", "touchWidth" and "touchHeight" arguments. The stored visibility
 * flags are shared state: goFullScreen changes them, while onPause, onResume and the visibility
 * listener reapply them. onCreateView must run first, since the other methods dereference the
 * surface it creates.
 */
package org.libsdl.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class SDLFragment extends Fragment {

	private static final int VISIBILITY_FLAGS_IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static final int VISIBILITY_FLAGS_NO_IMMERSIVE = View.SYSTEM_UI_FLAG_VISIBLE;

	private SDLSurface mSurface;
	/**
	 * Starts immersive, so the bars stay hidden until goFullScreen(false) is called.
	 */
	private int mVisibilityFlags = VISIBILITY_FLAGS_IMMERSIVE;

	public SDLFragment() {
		super();
	}

	public SDLSurface getSDLSurface() {
		return mSurface;
	}

	public void goFullScreen(boolean goFull) {
		mVisibilityFlags = goFull ? VISIBILITY_FLAGS_IMMERSIVE : VISIBILITY_FLAGS_NO_IMMERSIVE;
		mSurface.setSystemUiVisibility(mVisibilityFlags);
	}

	@Override
	public void onPause() {
		mSurface.setSystemUiVisibility(mVisibilityFlags);
		super.onPause();
	}

	@Override
	public void onResume() {
		mSurface.setSystemUiVisibility(mVisibilityFlags);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set before the view is created; a missing key reads as 0.
		Bundle args = getArguments();

		int width = args.getInt("width");
		int height = args.getInt("height");
		int touchWidth = args.getInt("touchWidth");
		int touchHeight = args.getInt("touchHeight");

		android.view.ViewGroup.LayoutParams gllp = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(gllp);
		// Touch size is passed before display size.
		mSurface = new SDLSurface(getActivity(), touchWidth, touchHeight, width, height);
		mSurface.setLayoutParams(gllp);
		mSurface.setSystemUiVisibility(mVisibilityFlags);
		mSurface.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int vis) {
				// Re-apply the flags once the system bars come back
				if ((vis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					// Reads the field at call time, so it follows the latest goFullScreen choice.
					mSurface.setSystemUiVisibility(mVisibilityFlags);
				}
			}
		});
		root.addView(mSurface);
		return root;
	}
}
