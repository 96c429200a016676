/*
 * A transparent GL view plays a gift video: IjkMediaPlayer decodes into a Surface built on a
 * SurfaceTexture, and each new frame calls requestRender. The render thread then latches that
 * frame and draws it through EGLDraw. The player lives on the main thread and the texture objects
 * on the render thread, and mSurface is their only handoff. Whichever of initPlayer and
 * onSurfaceCreated runs second gives the surface to the player. init has to run before the view is
 * attached, and the listener hears status strings as playback buffers, ends or fails.
 */
package com.alrovo.fluttergift.gift;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import com.alrovo.fluttergift.gl_gift.EGLDraw;
import com.alrovo.fluttergift.gl_gift.EGLHelper;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER;

/**
 * @Description: 播放礼物视频的 GLSurfaceView：IjkMediaPlayer 解码到 SurfaceTexture，渲染线程用 EGLDraw 画出每一帧
 */
public class GiftGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener {

    private static final String TAG = "GiftGLSurfaceView";
    private OnPlayGiftStatusListener mOnPlayGiftStatusListener;
    private IjkMediaPlayer mPlayer;
    // 以下只在渲染线程上使用，mSurface 在主线程交给播放器
    private SurfaceTexture mSurfaceTexture;
    /**
     * Volatile because the render thread writes it in onSurfaceCreated while initPlayer reads it
     * on the main thread.
     */
    private volatile Surface mSurface;
    private EGLDraw mDrawer;
    private int mTextureId;

    public GiftGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * 配置透明的 GLES 2.0 渲染，有新帧时才绘制
     */
    public void init() {
        setEGLContextClientVersion(2);
        // RGBA at 8 bits each, a 16-bit depth buffer and no stencil. The alpha channel, the
        // translucent holder and the top Z order let pixels cleared to alpha 0 in onDrawFrame show
        // what lies beneath the view.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOnPlayGiftStatusListener(OnPlayGiftStatusListener listener) {
        this.mOnPlayGiftStatusListener = listener;
    }

    /**
     * 播放 url（先停掉正在播放的）；在主线程调用，播放器事件也回到主线程
     */
    public void initPlayer(String url) {
        // A second call replaces the running player, so at most one player is held at a time.
        destroyPlayer();
        reportStatus("buffering");
        mPlayer = new IjkMediaPlayer();
        // Automatic start is off; onPrepared starts playback instead, and only while a player is
        // still held.
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setLooping(false);
        try {
            mPlayer.setDataSource(url);
            // 渲染线程还没建好 surface 时，onSurfaceCreated 里再交给播放器
            mPlayer.setSurface(mSurface);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "setDataSource " + url, e);
            destroyPlayer();
            reportStatus("error");
        }
    }

    /**
     * 停止并释放播放器
     */
    public void destroyPlayer() {
        if (mPlayer != null) {
            // The surface is detached before stop and release. Setting mPlayer to null afterwards
            // turns later onPrepared calls and posted setSurface calls into no-ops.
            mPlayer.setSurface(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void reportStatus(String status) {
        if (null != mOnPlayGiftStatusListener) {
            mOnPlayGiftStatusListener.onPlayGiftStatus(status);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (null != mPlayer) {
            mPlayer.start();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.d(TAG, "onError " + what + " " + extra);
        destroyPlayer();
        reportStatus("error");
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        destroyPlayer();
        reportStatus("completion");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // 新的 EGL context（例如重新 attach 后）需要新的纹理，旧的 SurfaceTexture 随之释放
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mTextureId = EGLHelper.initTextureId();
        mDrawer = new EGLDraw();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
        // Posted to the main thread, where initPlayer and destroyPlayer change mPlayer, so this
        // check and setSurface do not race with them.
        post(() -> {
            if (mPlayer != null) {
                mPlayer.setSurface(mSurface);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mSurfaceTexture != null) {
            // updateTexImage must run on the thread whose context owns mTextureId; it latches the
            // newest decoded frame before EGLDraw samples it.
            mSurfaceTexture.updateTexImage();
            mDrawer.draw(mTextureId);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    /**
     * 播放状态："buffering"、"completion"、"error"
     */
    public interface OnPlayGiftStatusListener {
        void onPlayGiftStatus(String status);
    }
}
