// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): mixes a local audio file into the stream. It keeps the file,
// the volume and whether it plays; the getters let tests read them back.
package com.qiniu.pili.droid.streaming.microphone;

import java.io.File;

public class AudioMixer {
    private String file;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean playing;

    /** Takes a readable local file; any other path leaves the mixer as it was. */
    public boolean setFile(String path, boolean loop) {
        if (path == null || !new File(path).canRead()) {
            return false;
        }
        stop();
        file = path;
        looping = loop;
        return true;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public boolean play() {
        playing = file != null;
        return playing;
    }

    public boolean pause() {
        boolean wasPlaying = playing;
        playing = false;
        return wasPlaying;
    }

    public boolean stop() {
        boolean wasPlaying = playing;
        playing = false;
        file = null;
        return wasPlaying;
    }

    public String getFile() {
        return file;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }

    public boolean isPlaying() {
        return playing;
    }
}
