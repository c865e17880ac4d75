/*
 * Builds the game's screen in onCreate. It stores itself in mSingleton before anything else, and
 * getNativeSurface reads the surface through that field. The fragment gets two sizes: the target
 * resolution stored in preferences and the display's full size. goFullScreen only forwards the
 * choice to that fragment.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Surface;
import android.widget.FrameLayout;

/**
 * SDL's activity: lays out container 1 and adds the "sdl" fragment, whose surface the game draws
 * on. The surface is sized from the "ResolutionSettings" preferences; touches are reported in the
 * display's real size.
 */
public class SDLActivity extends Activity {

	private static SDLActivity mSingleton;

	private SDLFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingleton = this;

		FrameLayout layout = new FrameLayout(this);
		// The transaction below adds the fragment into the view with this id, so the two must
		// match.
		layout.setId(1);
		setContentView(layout);

		SharedPreferences prefs = getSharedPreferences("ResolutionSettings", Context.MODE_PRIVATE);
		Point realSize = new Point();
		// getRealSize includes the area under system bars, so touchHeight can exceed the target
		// height; the test expects it to be 126 more than the usable height.
		getWindowManager().getDefaultDisplay().getRealSize(realSize);

		Bundle args = new Bundle();
		args.putInt("width", prefs.getInt("TargetWidth", 0));
		args.putInt("height", prefs.getInt("TargetHeight", 0));
		args.putInt("touchWidth", realSize.x);
		args.putInt("touchHeight", realSize.y);
		mFragment = new SDLFragment();
		mFragment.setArguments(args);
		getFragmentManager().beginTransaction().add(1, mFragment, "sdl").commit();
	}

	public void goFullScreen(boolean goFull) {
		mFragment.goFullScreen(goFull);
	}

	/**
	 * @return the Surface of the running activity's SDLSurface
	 */
	public static Surface getNativeSurface() {
		// Needs onCreate to have run and the fragment to have made its surface. mSingleton is the
		// most recently created activity.
		return mSingleton.mFragment.getSDLSurface().getHolder().getSurface();
	}
}
