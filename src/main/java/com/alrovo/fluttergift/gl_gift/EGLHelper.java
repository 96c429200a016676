/*
 * Wraps an EGL14 display, an RGBA8888 ES 2.0 config and context, and a window surface tied to the
 * calling thread. Callers run initOpenGL, then createWindowSurface, then makeCurrent before any GL
 * work, and call swapBuffers after each frame. release undoes all three in reverse order. The
 * static helpers create the OES texture that a SurfaceTexture fills and log EGL errors without
 * throwing.
 */
package com.alrovo.fluttergift.gl_gift;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

/**
 * @Description: EGL14 环境，作用于调用它的线程（FilterTexture 的 GL 线程）
 */
public class EGLHelper {

    private static final String TAG = "EGLHelper";
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig mEglConfig;

    /**
     * 初始化 display、config 和 OpenGL ES 2.0 context
     */
    public void initOpenGL() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor versions land in version[0] and version[1] and are not used further.
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
        checkEglError("eglInitialize");
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config and takes the first one.
        EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        checkEglError("eglChooseConfig");
        mEglConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Passing EGL_NO_CONTEXT as the share context means objects made in this context are not
        // shared with any other context.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
    }

    /**
     * 在 surface 上创建 windowSurface
     */
    public void createWindowSurface(Surface surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // Uses the config chosen in initOpenGL, so initOpenGL has to run first.
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    /**
     * 释放 surface、context 和 display；可重复调用
     */
    public void release() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the surface and context be destroyed at once, instead of when
            // they stop being current.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        // Resetting all three handles makes a second release skip every EGL call.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * 创建视频解码用的 OES 纹理
     */
    public static int initTextureId() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External OES textures allow only nearest or linear filtering without mipmaps, and only
        // clamp-to-edge wrapping; these calls set exactly that.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkEglError("initTextureId");
        return textures[0];
    }

    /**
     * 记录 EGL 错误（不抛出，礼物动画出错不应让应用崩溃）
     */
    public static void checkEglError(String op) {
        int error = EGL14.eglGetError();
        // eglGetError also clears the error, so each check reports only what happened since the
        // previous call on this thread.
        if (error != EGL14.EGL_SUCCESS) {
            Log.e(TAG, op + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
