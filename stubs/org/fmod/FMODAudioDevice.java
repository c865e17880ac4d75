package org.fmod;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stand-in for FMOD's Java audio device, which no registry serves: start() and stop() start and
 * stop the AudioTrack that FMOD's native mixer would feed.
 */
public class FMODAudioDevice {
    private static final int SAMPLE_RATE = 44100;

    private AudioTrack mTrack = null;

    public synchronized void start() {
        if (mTrack != null) {
            return;
        }
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // The track plays with no data written to it, where FMOD's device runs a thread feeding it
        // mixed samples.
        mTrack.play();
    }

    public synchronized void stop() {
        if (mTrack != null) {
            mTrack.stop();
            mTrack.release();
            mTrack = null;
        }
    }
}
