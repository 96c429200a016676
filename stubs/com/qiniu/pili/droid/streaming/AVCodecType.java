// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): the encoder choice, only the one the app uses.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_AUDIO_CODEC
}
