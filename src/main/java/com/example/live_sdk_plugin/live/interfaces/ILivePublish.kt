/*
 * Declares a live audio publisher's operations: SDK setup, starting, stopping and releasing a
 * stream, co-host playback, and a background-music mixer with play, pause, volume and stop.
 */
package com.example.live_sdk_plugin.live.interfaces

import android.content.Context

/**
 * In the Pili implementation, initialize supplies the Context that startStream later uses.
 */
interface ILivePublish {
    /**
     * 启动推流 SDK
     */
    fun initialize(context: Context)

    /**
     * 发起推流
     */
    fun startStream(streamInfo: String)

    /**
     * 结束推流
     */
    fun stopStream()

    /**
     * 释放推流（麦克风与连接）
     */
    fun release()

    /**
     * 混响
     */
    fun startAudioMixer(bgmUrl: String, isLooping: Boolean)

    /**
     * 音频播放
     */
    fun audioMixerPlay()

    /**
     * 音频暂停
     */
    fun audioMixerPause()

    /**
     * 开启连麦
     */
    fun startPlayback()

    /**
     * 结束连麦
     */
    fun stopPlayback()

    /**
     * 设置音量大小
     */
    fun setAudioMixerVolume(leftVolume: Float, rightVolume: Float)

    /**
     * 停止混响
     */
    fun stopAudioMixer()
}
