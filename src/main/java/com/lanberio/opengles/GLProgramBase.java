package com.lanberio.opengles;

import android.opengl.GLES20;

import com.lanberio.callback.OpenglSupport;
import com.lanberio.util.log.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Common part of the video programs: builds the shader program and the full-screen quad the frame
 * textures are drawn on.
 */
public abstract class GLProgramBase {

    protected int _program = 0;
    protected int _positionHandle = -1;
    protected int _coordHandle = -1;
    protected int _video_width = -1;
    protected int _video_height = -1;

    protected Buffer _vertice_buffer;
    protected Buffer _coord_buffer;

    protected OpenglSupport mOpenglSupport;

    private boolean initSuccess = false;

    private static final float[] SQUARE_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    private static final float[] COORD_VERTICES = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    protected abstract boolean isNeedRelease();

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    public abstract void initShaderField();

    public abstract void drawFrame();

    protected abstract int[] getTextures();

    public void buildTextures(ByteBuffer byteY, ByteBuffer byteU, ByteBuffer byteV, int width, int height) {
    }

    public void buildTextures(ByteBuffer rgb, int width, int height) {
    }

    public void setOpenglSupport(OpenglSupport openglSupport) {
        this.mOpenglSupport = openglSupport;
    }

    public boolean initScuuesss() {
        return initSuccess;
    }

    /**
     * Compiles and links the shaders, then looks up their fields. A failure leaves the program
     * unbuilt, so no frame is queued for it.
     */
    public void buildProgram() {
        createBuffers();
        if (_program <= 0) {
            _program = createProgram(getVertexShader(), getFragmentShader());
        }
        if (_program <= 0) {
            initSuccess = false;
            LogUtils.e("TYPE_REMOTE_VIDEO : ", "buildProgram failed");
            return;
        }
        try {
            initShaderField();
            initSuccess = true;
        } catch (RuntimeException e) {
            initSuccess = false;
            LogUtils.e("TYPE_REMOTE_VIDEO : ", "initShaderField " + e);
        }
    }

    public void createBuffers() {
        _vertice_buffer = floatBuffer(SQUARE_VERTICES);
        _coord_buffer = floatBuffer(COORD_VERTICES);
    }

    private static Buffer floatBuffer(float[] values) {
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        bb.asFloatBuffer().put(values);
        bb.position(0);
        return bb;
    }

    public void release() {
        if (isNeedRelease()) {
            int[] textures = getTextures();
            if (textures != null && textures.length > 0) {
                GLES20.glDeleteTextures(textures.length, textures, 0);
            }
        }
        if (_program > 0) {
            GLES20.glDeleteProgram(_program);
        }
        _program = 0;
        _video_width = -1;
        _video_height = -1;
        initSuccess = false;
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                LogUtils.e("TYPE_REMOTE_VIDEO : ", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return program;
    }

    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                LogUtils.e("TYPE_REMOTE_VIDEO : ", "Could not compile shader " + shaderType + ":" + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    protected void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            LogUtils.e("TYPE_REMOTE_VIDEO : ", op + ": glError " + error);
        }
    }
}
