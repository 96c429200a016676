/*
 * Compiles one GLSL program that samples an external OES texture and draws it over a full-screen
 * quad, caching the attribute and uniform locations at construction. Construction and every draw
 * need the same current GL context, since the program id belongs to it. draw binds the texture to
 * unit 0, feeds the static vertex and texture-coordinate buffers and issues one four-vertex strip.
 * Afterwards it resets the program, the texture binding and the attribute arrays.
 */
package com.alrovo.fluttergift.gl_gift;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * @Description: 用 GLES20 把 OES 纹理（视频帧）画满整个 surface；需在 context 当前的线程上使用
 */
public class EGLDraw {

    private static final String TAG = "EGLDraw";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    // 整个 surface 的两个三角形（TRIANGLE_STRIP）
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // 视频帧的 y 轴与 GL 相反，纹理坐标上下翻转
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Direct buffers in native byte order, as glVertexAttribPointer needs. The 8 floats are 4
     * vertices of 2 components each; for example, vertex 0 at (-1,-1) takes texture point (0,1).
     */
    private final FloatBuffer mVertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer mTexCoordBuffer = toBuffer(TEX_COORDS);
    private int mProgram;
    private final int mPositionHandle;
    private final int mTexCoordHandle;
    private final int mSamplerHandle;

    public EGLDraw() {
        // A failed compile or link is only logged, and the location lookups below then return -1.
        mProgram = createProgram();
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mSamplerHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Sampler value 0 matches the GL_TEXTURE0 unit chosen above.
        GLES20.glUniform1i(mSamplerHandle, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
        // The strip order (-1,-1), (1,-1), (-1,1), (1,1) forms two triangles that cover all of
        // clip space.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * 删除 program；可重复调用
     */
    public void release() {
        // mProgram 0 marks a released program, which makes a second call a no-op.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /**
     * GL never generates 0 as a texture name, so id 0 is skipped.
     */
    public static void deleteTex(int id) {
        if (id != 0) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
        }
    }

    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Errors are logged, not thrown, and the program id is returned either way.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program: " + GLES20.glGetProgramInfoLog(program));
        }
        // 链接后 shader 不再需要，随 program 一起释放
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // 4 bytes per float, so 8 values take 32 bytes. position(0) rewinds after put so GL reads
        // from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
