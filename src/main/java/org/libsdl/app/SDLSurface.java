/*
 * Fixes the holder's buffer size once, in the constructor, so later layout changes alter only how
 * the view scales it.
 */
package org.libsdl.app;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the game draws on. Its buffer is width by height, which the view scales to fit.
 */
public class SDLSurface extends SurfaceView {

	public SDLSurface(Context context, int touchWidth, int touchHeight, int width, int height) {
		super(context);
		getHolder().setFixedSize(width, height);
	}
}
