// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server). An audio-only publisher: it reports the states that follow from
// what it was given, as the SDK does, later rather than inside the call (posted to the main
// looper), and sends nothing anywhere.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

public class MediaStreamingManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioMixer audioMixer = new AudioMixer();
    private StreamingStateChangedListener listener;
    private StreamingProfile profile;
    private StreamingState state;
    private boolean playback;

    public MediaStreamingManager(Context context, AVCodecType codecType) {
        if (!StreamingEnv.isInitialized()) {
            throw new IllegalStateException("StreamingEnv.init was not called");
        }
    }

    /** The camera setting is null for an audio-only stream, the only kind this stand-in has. */
    public boolean prepare(Object cameraSetting, MicrophoneStreamingSetting microphoneSetting,
            StreamingProfile profile) {
        this.profile = profile;
        return profile != null && microphoneSetting != null;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.listener = listener;
    }

    /** Opens the microphone: PREPARING, then READY or INVALID_STREAMING_URL. */
    public boolean resume() {
        if (profile == null) {
            return false;
        }
        report(StreamingState.PREPARING);
        report(profile.hasValidPublishUrl() ? StreamingState.READY : StreamingState.INVALID_STREAMING_URL);
        return true;
    }

    public boolean startStreaming() {
        if (state != StreamingState.READY && state != StreamingState.SHUTDOWN) {
            return false;
        }
        report(StreamingState.CONNECTING);
        report(StreamingState.STREAMING);
        return true;
    }

    public boolean stopStreaming() {
        if (state != StreamingState.CONNECTING && state != StreamingState.STREAMING) {
            return false;
        }
        report(StreamingState.SHUTDOWN);
        return true;
    }

    /** Stops any stream and closes the microphone; resume() opens it again. */
    public void pause() {
        stopStreaming();
        playback = false;
        state = null;
    }

    /** Releases the manager: its audio mixer stops and it can no longer be resumed. */
    public void destroy() {
        audioMixer.stop();
        profile = null;
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    /** Plays the microphone back to the speaker or headset while streaming. */
    public boolean startPlayback() {
        playback = state == StreamingState.STREAMING;
        return playback;
    }

    public void stopPlayback() {
        playback = false;
    }

    private void report(StreamingState newState) {
        state = newState;
        handler.post(() -> {
            if (listener != null) {
                listener.onStateChanged(newState, null);
            }
        });
    }
}
