package com.lanberio.opengles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Draws packed RGB frames (3 bytes a pixel) as one texture.
 */
public class GLprogramRGB extends GLProgramBase {

    private int textureRGB = -1;
    private int textureShaderRGB = -1;

    private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main(){\n" +
            "   gl_Position = vPosition;\n" +
            "   v_texCoord = a_texCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform sampler2D rgb_texture;\n" +
            "void main(){\n" +
            "   gl_FragColor = vec4(texture2D(rgb_texture, v_texCoord).rgb, 1.0);\n" +
            "}\n";

    public GLprogramRGB(int position) {
        if (position < 0 || position > 4) {
            throw new RuntimeException("Index can only be 0 to 4");
        }
    }

    @Override
    protected boolean isNeedRelease() {
        boolean result = textureRGB != -1;
        return result;
    }

    @Override
    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void initShaderField() {
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        if (_positionHandle == -1) {
            throw new RuntimeException("Could not get attribute location for vPosition");
        }
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        textureShaderRGB = GLES20.glGetUniformLocation(_program, "rgb_texture");
    }

    @Override
    public void drawFrame() {
    }

    @Override
    public void buildTextures(ByteBuffer rgb, int width, int height) {
        if (width <= 0 || height <= 0 || rgb == null) {
            return;
        }
        GLES20.glUseProgram(_program);
        if (textureRGB < 0 || width != _video_width || height != _video_height) {
            if (textureRGB >= 0) {
                GLES20.glDeleteTextures(1, new int[]{textureRGB}, 0);
            }
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureRGB = textures[0];
            _video_width = width;
            _video_height = height;
        }
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 8, _vertice_buffer);
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 8, _coord_buffer);
        GLES20.glEnableVertexAttribArray(_coordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureRGB);
        if (rgb.limit() == width * height * 3) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, rgb);
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glUniform1i(textureShaderRGB, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    @Override
    protected int[] getTextures() {
        int[] textures = new int[]{textureRGB};
        textureRGB = -1;
        return textures;
    }
}
