// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): how the microphone is recorded.
package com.qiniu.pili.droid.streaming;

import android.media.AudioFormat;

public class MicrophoneStreamingSetting {
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    public MicrophoneStreamingSetting setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }

    int getChannelConfig() {
        return channelConfig;
    }
}
