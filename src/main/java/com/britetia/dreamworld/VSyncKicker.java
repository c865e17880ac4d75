/*
 * Drives a native per-frame hook from the UI thread's Choreographer. start creates one shared
 * instance under a lock and posts a frame callback. The callback passes each frame time to
 * kickVSyncTasks and re-posts itself, so it fires once per frame until stop removes it. start and
 * stop must be paired, since stop uses the instance that start stored.
 */
package com.britetia.dreamworld;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;

/**
 * <p>Tracks the activity's display's VSYNC, and reports each frame to the native code
 * through {@link #kickVSyncTasks(long)}.</p>
 *
 * <p>Call {@link #start(Activity)} to enable it, and {@link #stop()} at the end.</p>
 */
public final class VSyncKicker
{
    /**
     * <p>Enables tracking the activity's display's VSYNC, and reporting to the native code.
     * If {@link android.view.Choreographer} is not available, just logs and does nothing.</p>
     * @param context The activity.
     */
    public static void start(final Activity context)
    {
        try
        {
            // A new start replaces the stored instance.
            synchronized (VSyncKicker.instanceMutex)
            {
                VSyncKicker.instance = new VSyncKicker(context);
                VSyncKicker.instance.startInternal();
            }
            Log.i(VSyncKicker.TAG, "android.view.Choreographer is available, rendering will be kicked by VSYNC.");
        }
        catch(final NoClassDefFoundError e)
        {
            // Choreographer class is missing on this platform
            Log.i(VSyncKicker.TAG, "android.view.Choreographer is not available, rendering will not be kicked by VSYNC. Cause:\n" + e);
        }
        catch (final Exception e)
        {
            Log.i(TAG, "android.view.Choreographer fail: Cause:\n" + e);
        }
    }

    /**
     * Disables tracking the activity's display's VSYNC, and reporting to the native code.
     */
    public static void stop()
    {
        synchronized (VSyncKicker.instanceMutex)
        {
            // Needs the instance set by start; with none stored, this call throws.
            VSyncKicker.instance.stopInternal();
            VSyncKicker.instance = null;
        }
    }


    private static final Object instanceMutex = new Object();
    /**
     * Guarded by instanceMutex; set by start and cleared by stop.
     */
    private static VSyncKicker instance;


    private static final String TAG = "DreamworldActivity:JAVA";


    public VSyncKicker(final Activity context)
    {
        this.context = context;

        // DEBUG: log a couple of things to help troubleshooting

        final DisplayManager displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        for (final Display display : displayManager.getDisplays())
        {
            final float refreshRate = display.getRefreshRate();
            // Logs each display's rate with its frame period, for example 60 FPS gives 1000 / 60 =
            // 16.667 ms; a rate of 0 logs 0 instead of dividing by zero.
            Log.i(TAG, String.format("VSync for display '%s' (%d): %.2f FPS / %.3f ms.",
                display.getName(),
                display.getDisplayId(),
                refreshRate,
                (refreshRate != 0.0f) ? (1000.0 / refreshRate) : 0.0
            ));
        }

        // Prepares the frame callback to kick the native VSYNC tasks, then
        //   schedule the next frame callback.

        this.choreographerFrameCallback = new Choreographer.FrameCallback()
        {
            public void doFrame(final long frameTimeNanos)
            {
                // Native code receives the frame time in nanoseconds before the next frame is
                // requested.
                VSyncKicker.kickVSyncTasks(frameTimeNanos);

                // Continue looping
                Choreographer.getInstance().postFrameCallback(this);
            }
        };
    }


    /**
     * <p>Native hook run on every frame.</p>
     *
     * @param frameTimeNanos The frame time reported by the Choreographer, in nanoseconds.
     * @see android.view.Choreographer.FrameCallback#doFrame(long)
     */
    private static native void kickVSyncTasks(final long frameTimeNanos);


    private final Activity context;
    private final Choreographer.FrameCallback choreographerFrameCallback;


    /**
     * <p>Posts the frame callback on the UI thread.</p>
     */
    private void startInternal()
    {
        // Choreographer.getInstance returns the calling thread's choreographer, so posting from
        // the UI thread ties the callback to the UI thread's frames.
        this.context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Choreographer.getInstance().postFrameCallback(VSyncKicker.this.choreographerFrameCallback);
            }
        });
    }


    /**
     * <p>Removes the frame callback on the UI thread.</p>
     */
    private void stopInternal()
    {
        // Removal runs on the UI thread too, so it reaches the same choreographer the callback was
        // posted to; being posted, it takes effect after stop returns.
        this.context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Choreographer.getInstance().removeFrameCallback(VSyncKicker.this.choreographerFrameCallback);
            }
        });
    }
}
