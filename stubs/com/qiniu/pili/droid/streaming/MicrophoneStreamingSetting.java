// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): how the microphone is recorded.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
    public MicrophoneStreamingSetting setChannelConfig(int channelConfig) {
        return this;
    }
}
