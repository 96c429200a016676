/*
 * Plays a video URL with an IjkMediaPlayer and renders each decoded frame through OpenGL onto a
 * caller-supplied SurfaceTexture. startThread starts a looper thread that sets up EGL, wraps
 * externalTexture in a window surface, creates an external texture and a SurfaceTexture as the
 * player's output, and begins asynchronous preparation; drawing then happens in onFrameAvailable.
 * The caller must assign externalTexture and call setUrl, setSize and the listener setters before
 * startThread, because the thread reads them once at setup. Progress is reported to the status
 * listener as "buffering", "completion" or "error", and release tears everything down on the GL
 * thread and ends its looper.
 */
package com.alrovo.fluttergift.gl_gift;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.alrovo.fluttergift.gift.GiftGLSurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_CODEC;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER;

/**
 * @Description: 渲染和视频播放
 */
public class FilterTexture implements SurfaceTexture.OnFrameAvailableListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener {

    private static final String TAG = "EGLHelper";
    /**
     * Output target supplied by the caller; it must be set before startThread, because
     * updateTexture dereferences it on the GL thread.
     */
    public SurfaceTexture externalTexture;
    private GiftGLSurfaceView.OnPlayGiftStatusListener mOnPlayGiftStatusListener;
    public EGLDraw mDrawer;
    private SurfaceTexture mSurfaceTexture;
    public Surface mSurface;
    /**
     * Handler bound to the GL thread's looper; while it is still null, release does its work
     * directly on the calling thread.
     */
    public Handler mGLHandler;
    private IjkMediaPlayer mPlayer;
    private final EGLHelper mEglHelper = new EGLHelper();
    private int mTextureId;
    private String url;
    private OnFrameAvailableListener mOnFrameAvailableListener;
    /**
     * Makes the frame listener fire for the first frame only; it is cleared only after a listener
     * has actually been called.
     */
    private boolean isFrameAvailable = true;
    /**
     * Buffer size used for both the output surface and the player's SurfaceTexture, 720x1280
     * unless setSize runs before startThread.
     */
    private int screenWidth = 720;
    private int screenHeight = 1280;

    public FilterTexture() {
    }

    /**
     * 设置播放的资源
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置尺寸
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * 开启线程
     */
    public void startThread() {
        Log.d(TAG, " init thread");
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before new Handler() so the handler binds to this
                // thread; Looper.loop then keeps the thread running posted work until release
                // calls quitSafely.
                Looper.prepare();
                mGLHandler = new Handler();
                mEglHelper.initOpenGL();
                updateTexture();
                Looper.loop();
            }
        });
        th.setName("com.alrovo.gift");
        th.start();
    }

    /**
     * 配置windowSurface并创建Texture
     */
    private void updateTexture() {
        Log.d(TAG, " updateTexture ");
        // Gives the output buffers the setSize dimensions before externalTexture is wrapped in the
        // Surface that EGL draws to.
        externalTexture.setDefaultBufferSize(screenWidth, screenHeight);
        mSurface = new Surface(externalTexture);
        //---------配置windowSurface--------
        mEglHelper.createWindowSurface(mSurface);
        // The context has to be current on this thread before the GL calls that follow here and in
        // updateSurfaceTexture.
        mEglHelper.makeCurrent();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        mDrawer = new EGLDraw();
        //----------创建Texture---------
        updateSurfaceTexture(url);
    }

    /**
     * 释放资源
     */
    public void release() {
        Log.d(TAG, " release ");
        // The player and the EGL objects belong to the GL thread, which may be drawing a frame: a
        // call from another thread is handed to it and waits until it has released and ended, so
        // the output surface is free for the next gift.
        if (mGLHandler != null && Looper.myLooper() != mGLHandler.getLooper()) {
            mGLHandler.post(this::release);
            try {
                mGLHandler.getLooper().getThread().join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        // The player stops first so it no longer feeds frames into the SurfaceTexture while the GL
        // objects behind it are deleted; quitSafely then ends Looper.loop, so the thread exits and
        // a caller waiting in join returns.
        playerRelease();
        glRelease();
        if (mGLHandler != null) {
            mGLHandler.getLooper().quitSafely();
        }
    }

    /**
     * 释放gl资源
     */
    public void glRelease() {
        mEglHelper.release();
        EGLDraw.deleteTex(mTextureId);
        if (mDrawer != null) {
            mDrawer.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture.setOnFrameAvailableListener(null);
        }
        if (mSurface != null) {
            mSurface.release();
        }
    }

    /**
     * 释放player 资源
     */
    public void playerRelease() {
        // mSurfaceTexture is null until updateSurfaceTexture has run.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture.setOnFrameAvailableListener(null);
        }
        if (mPlayer != null) {
            // The surface is detached before stop and release; nulling mPlayer makes a later
            // onPrepared do nothing and a second call skip this block.
            mPlayer.setSurface(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 创建SurfaceTexture并初始化播放器
     *
     * @param url
     */
    public void updateSurfaceTexture(String url) {
        // Called on the GL thread with the context current; this id is the texture that
        // onFrameAvailable draws and glRelease deletes.
        mTextureId = EGLHelper.initTextureId();
        Log.d(TAG, " updateSurfaceTexture " + mTextureId);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurfaceTexture.setDefaultBufferSize(screenWidth, screenHeight);
        try {
            initPlayer(url);
        } catch (Exception exception) {
            exception.printStackTrace();
            onError(mPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }

    public void setOnPlayGiftStatusListener(GiftGLSurfaceView.OnPlayGiftStatusListener listener) {
        this.mOnPlayGiftStatusListener = listener;
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        this.mOnFrameAvailableListener = listener;
    }

    /**
     * 初始化播放器
     */
    public void initPlayer(String url) {
        Log.d(TAG, " initPlayer " + mOnPlayGiftStatusListener);
        if (null != mOnPlayGiftStatusListener) {
            mOnPlayGiftStatusListener.onPlayGiftStatus("buffering");
        }
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "opensles", 1);
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With start-on-prepared off the player waits after preparation and onPrepared starts it;
        // looping is off below so playback ends in onCompletion, which releases everything.
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);
        mPlayer.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mPlayer.setOption(OPT_CATEGORY_CODEC, "min-frames", 100);
        mPlayer.setOption(OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setLooping(false);
        try {
            mPlayer.setDataSource(url);
            // Decoded frames go into mSurfaceTexture, whose frame callback is this object;
            // prepareAsync returns at once and reports through onPrepared or onError.
            mPlayer.setSurface(new Surface(mSurfaceTexture));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onError(mPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.d(TAG, " initPlayer onFrameAvailable ");
        if (isFrameAvailable) {
            if (null != mOnFrameAvailableListener) {
                mOnFrameAvailableListener.onFrameAvailable();
                isFrameAvailable = false;
            }
        }
        // updateTexImage latches the newest frame into mTextureId, then the output is cleared to
        // transparent black, the texture drawn and the buffers swapped so the frame shows on
        // externalTexture; each step is followed by an error check labelled with its name.
        mSurfaceTexture.updateTexImage();
        mEglHelper.makeCurrent();
        EGLHelper.checkEglError("makeCurrent");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        EGLHelper.checkEglError("glClear");
        mDrawer.draw(mTextureId);
        EGLHelper.checkEglError("draw");
        mEglHelper.swapBuffers();
        EGLHelper.checkEglError("swapBuffers");
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Resources are released before "completion" is reported, so the listener can start the
        // next gift on a free surface.
        release();
        if (null != mOnPlayGiftStatusListener) {
            mOnPlayGiftStatusListener.onPlayGiftStatus("completion");
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.d(TAG, " initPlayer onError " + mPlayer);
        if (null != mOnPlayGiftStatusListener) {
            mOnPlayGiftStatusListener.onPlayGiftStatus("error");
        }
        // Returning false leaves a player-reported error unhandled, which under the
        // MediaPlayer-style contract lets onCompletion follow and release; direct calls from the
        // setup catch blocks ignore the value.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Log.d(TAG, " initPlayer onPrepared " + mPlayer);
        // mPlayer is null once playerRelease has run, so a preparation that finishes after release
        // does not start playback.
        if (null != mPlayer) {
            mPlayer.start();
        }
    }

    /**
     * 自定义接口
     */
    public interface OnFrameAvailableListener {
        /**
         * Fires for the first decoded frame only, before it is drawn.
         */
        void onFrameAvailable();
    }

}
