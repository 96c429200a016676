/*
 * Publishes a microphone audio stream through the Pili streaming SDK and reports its state to
 * Flutter. startStream tears down any earlier session, builds a profile and a manager, and
 * registers a state listener, which starts streaming once the SDK reports READY. Each state is
 * mapped to a short string and posted through a Handler, so the MethodChannel call happens on the
 * thread that created this object. The stop and playback methods act on the manager built by the
 * last startStream, and do nothing before one exists.
 */
package com.example.live_sdk_plugin.live.pili

import android.content.Context
import android.media.AudioFormat
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.example.live_sdk_plugin.live.interfaces.ILivePublish
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.http.DnspodFree
import com.qiniu.android.dns.local.AndroidDnsServer
import com.qiniu.android.dns.local.Resolver
import com.qiniu.pili.droid.streaming.AVCodecType
import com.qiniu.pili.droid.streaming.MediaStreamingManager
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting
import com.qiniu.pili.droid.streaming.StreamingEnv
import com.qiniu.pili.droid.streaming.StreamingProfile
import com.qiniu.pili.droid.streaming.StreamingState
import com.qiniu.pili.droid.streaming.microphone.AudioMixer

import io.flutter.plugin.common.MethodChannel

import java.io.IOException
import java.net.InetAddress

class PiliLivePublishImpl(private var methodChannel: MethodChannel) : ILivePublish {

    private val tagName = "PiliLivePublishImpl"
    /**
     * Recreated on every startStream; null until the first one.
     */
    private var mMediaStreamingManager: MediaStreamingManager? = null
    private var mProfile: StreamingProfile? = null
    private var mAudioMixer: AudioMixer? = null
    /**
     * Set by initialize and passed to each new manager.
     */
    private var context: Context? = null

    /**
     * Built with no Looper, so it delivers on the thread that creates this object, and the channel
     * is invoked there. Returning false lets the Handler's own handleMessage run as well.
     */
    private val handler = Handler(Handler.Callback {
        val streamingState = it.obj as String
        methodChannel.invokeMethod("streamingStateChanged", streamingState)
        false
    })

    override fun initialize(context: Context) {
        Log.d(tagName," initialize ")
        this.context = context
        StreamingEnv.init(context)
    }

    override fun startStream(streamInfo: String) {
        Log.d(tagName," startStream streamInfo : $streamInfo")
        // A stream started before is released first: each start builds a new manager.
        release()
        mProfile = StreamingProfile()
        mProfile?.setQuicEnable(false)
        // Uses the software audio codec and relies on initialize having already set the Context.
        mMediaStreamingManager = MediaStreamingManager(context, AVCodecType.SW_AUDIO_CODEC)
        mProfile?.setDnsManager(getMyDnsManager())
                ?.setStreamStatusConfig(StreamingProfile.StreamStatusConfig(3))
                ?.setSendingBufferProfile(StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000))
        // An empty streamInfo leaves the profile without a publish URL.
        if (!TextUtils.isEmpty(streamInfo)) {
            mProfile?.setPublishUrl(streamInfo)
        }

        val microphoneStreamingSetting = MicrophoneStreamingSetting()
        microphoneStreamingSetting.setChannelConfig(AudioFormat.CHANNEL_IN_STEREO)

        mMediaStreamingManager?.prepare(null, microphoneStreamingSetting, mProfile)

        // Maps each SDK state to a string for Flutter; for example, UNAUTHORIZED_STREAMING_URL
        // sends "unauthorized", and any state not listed sends "unknown".
        mMediaStreamingManager?.setStreamingStateListener { streamingState: StreamingState, extra: Any? ->
            Log.d(tagName, " streamingState : ${streamingState.name} ")
            val state = when (streamingState) {
                // Streaming begins only once the SDK reports READY, and Flutter receives "success"
                // at that point rather than when STREAMING arrives.
                StreamingState.READY -> {
                    mMediaStreamingManager?.startStreaming()
                    "success"
                }
                StreamingState.UNAUTHORIZED_STREAMING_URL -> {
                    "unauthorized"
                }
                StreamingState.INVALID_STREAMING_URL -> {
                    "urlInvalid"
                }
                StreamingState.STREAMING -> {
                    "running"
                }
                // Preparing, connecting and streaming all map to "running", so Flutter cannot tell
                // them apart.
                StreamingState.PREPARING -> {
                    "running"
                }
                StreamingState.CONNECTING -> {
                    "running"
                }
                StreamingState.SHUTDOWN -> {
                    "shutdown"
                }
                else -> "unknown"
            }
            // The state is handed to the Handler rather than sent here, so invokeMethod runs on
            // the Handler's thread instead of the listener's.
            val message = Message.obtain()
            message.obj = state
            handler.sendMessage(message)
            Log.d(tagName, " streamingState : StreamingState.READY ")
        }
        // Called last, after prepare and after the listener is in place.
        mMediaStreamingManager?.resume()
    }

    override fun stopStream() {
        // Stops sending but keeps the manager; only release destroys it.
        mMediaStreamingManager?.stopStreaming()
    }

    /**
     * Also called at the start of every startStream; before any stream exists, it does nothing
     * because the manager is null.
     */
    override fun release() {
        mMediaStreamingManager?.pause()
        mMediaStreamingManager?.destroy()
    }

    override fun startAudioMixer(bgmUrl: String, isLooping: Boolean) {
        // The mixer comes from the current manager, so before startStream it is null and the whole
        // call does nothing.
        mAudioMixer = mMediaStreamingManager?.audioMixer
        mAudioMixer?.let {
            it.setFile(bgmUrl, isLooping)
            // Starts at 0.3 on both channels; setAudioMixerVolume can change this later.
            it.setVolume(0.3f, 0.3f)
            it.play()
        }
    }

    override fun audioMixerPlay() {
        mAudioMixer?.play()
    }

    override fun audioMixerPause() {
        mAudioMixer?.pause()
    }

    override fun startPlayback() {
        mMediaStreamingManager?.startPlayback()
    }

    override fun stopPlayback() {
        mMediaStreamingManager?.stopPlayback()
    }

    override fun setAudioMixerVolume(leftVolume: Float, rightVolume: Float) {
        // Acts on the mixer from the last startAudioMixer and does nothing before that call.
        mAudioMixer?.setVolume(leftVolume, rightVolume)
    }

    override fun stopAudioMixer() {
        mAudioMixer?.stop()
    }

    /**
     * Builds the profile's DNS manager from three resolvers in a fixed order: a fixed-address
     * resolver, the DNSPod free resolver, and the system default.
     */
    private fun getMyDnsManager(): DnsManager {
        val dnspodResolver: IResolver = DnspodFree()
        val systemResolver: IResolver = AndroidDnsServer.defaultResolver()
        var ipResolver: IResolver? = null
        try {
            ipResolver = Resolver(InetAddress.getByName("119.29.29.29"))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // the IP resolver stays null when its address cannot be resolved
        val resolvers: Array<IResolver?> = arrayOf(ipResolver, dnspodResolver, systemResolver)
        return DnsManager(NetworkInfo.normal, resolvers)
    }
}
