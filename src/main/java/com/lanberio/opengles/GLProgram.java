/*
 * Draws frames whose U and V planes are a quarter the size of Y, using OpenGL ES 2.0. It uploads
 * the three planes as luminance textures and converts to RGB in the fragment shader. The shader
 * sources and initShaderField serve GLProgramBase's program build. buildTextures then binds the
 * attribute arrays, uploads the planes and issues the draw call itself, which is why drawFrame is
 * empty. Textures are created on first use and recreated on a size change, and isNeedRelease
 * resets the Y id so that the next buildTextures creates them anew.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import com.lanberio.util.log.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GLProgram extends GLProgramBase {


    private int textureY = -1;
    private int textureU = -1;
    private int textureV = -1;

    private int textureShaderY = -1;
    private int textureShaderU = -1;
    private int textureShaderV = -1;


    /**
     * Chroma samples are stored offset by 0.5, so they are centred at zero first. mat3 is filled
     * column by column, so the product is R = Y + 1.13983 V, G = Y - 0.39465 U - 0.58060 V, B = Y
     * + 2.03211 U.
     */
    private String FRAGMENT_SHADER = "#ifdef GL_ES                                       \n" +
            "precision highp float;                             \n" +
            "#endif                                             \n" +
            "varying vec2 v_texCoord;                           \n" +
            "uniform sampler2D y_texture;                       \n" +
            "uniform sampler2D u_texture;                      \n" +
            "uniform sampler2D v_texture;                      \n" +
            "void main (void){                                  \n" +
            "vec3 yuv;" +
            "vec3 rgb;" +
            "yuv.r = texture2D(y_texture,v_texCoord).r;\n" +
            "yuv.g = texture2D(u_texture,v_texCoord).r - 0.5;" +
            "yuv.b = texture2D(v_texture,v_texCoord).r - 0.5; " +
            "rgb = mat3(1.0,     1.0,    1.0,0.0,-0.39465,2.03211,1.13983,-0.58060,0.0)*yuv;" +
            "gl_FragColor = vec4(rgb, 1.0);}                                                  \n";
    /**
     * Passes the 2D position straight through and forwards the texture coordinate for
     * interpolation.
     */
    private String VERTEX_SHADER = "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;                         \n" +
            "varying vec2 v_texCoord;                           \n" +
            "void main(){                                       \n" +
            "   gl_Position = vPosition;                       \n" +
            "   v_texCoord = a_texCoord;                        \n" +
            "}                                                  \n";


    public GLProgram(int position) {
        super();

        // Only 0 to 4 are accepted; the value itself is not kept.
        if (position < 0 || position > 4) {
            throw new RuntimeException("Index can only be 0 to 4");
        } else {
            setup();
        }
    }

    public void setup() {}

    @Override
    protected boolean isNeedRelease() {
        // Reports whether textures were generated and, if so, resets the Y id so that
        // buildTextures generates new ones; a second call returns false.
        boolean result = textureY != -1 ? true : false;
        if (result) {
            textureY = -1;
        }
        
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
        // get handle to vertex shader's vPosition member
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        LogUtils.d("TYPE_REMOTE_VIDEO : " , "_positionHandle = " + _positionHandle);
        checkGlError("glGetAttribLocation vPosition");
        // Only vPosition is checked here; the other locations are used as returned.
        if (_positionHandle == -1) {
            throw new RuntimeException("Could not get attribute location for vPosition");
        }

        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        LogUtils.d("TYPE_REMOTE_VIDEO : " , "_coordHandle = " + _coordHandle);
        checkGlError("glGetAttribLocation a_texCoord");

        textureShaderY = GLES20.glGetUniformLocation(_program, "y_texture");
        checkGlError("glGetUniformLocation");

        textureShaderU = GLES20.glGetUniformLocation(_program, "u_texture");
        checkGlError("glGetUniformLocation");

        textureShaderV = GLES20.glGetUniformLocation(_program, "v_texture");
        checkGlError("glGetUniformLocation");
    }

    /**
     * Empty because buildTextures already issues glDrawArrays for each frame.
     */
    @Override
    public void drawFrame() {
    }

    @Override
    public void buildTextures(ByteBuffer byteY, ByteBuffer byteU, ByteBuffer byteV, int width, int height) {

        // A zero or negative size skips the whole frame and draws nothing.
        if (width > 0 && height > 0) {
            GLES20.glUseProgram(_program);
            checkGlError("glUseProgram");

            // _video_width and _video_height hold the size the current textures were made for.
            boolean videoSizeChanged = (width != _video_width || height != _video_height);
            if (videoSizeChanged) {
                _video_width = width;
                _video_height = height;
                LogUtils.d("TYPE_REMOTE_VIDEO : " , "buildTextures videoSizeChanged: w=" + _video_width + " h=" + _video_height);
            }

            // (re)create the textures when missing or when the video size changed
            if (textureY < 0 || videoSizeChanged) {
                // Old texture ids are deleted before new ones are generated, so a size change
                // releases the previous three.
                if (textureY >= 0) {
                    LogUtils.d("TYPE_REMOTE_VIDEO : " , "glDeleteTextures YUV");
                    GLES20.glDeleteTextures(3, new int[]{this.textureY, this.textureU, this.textureV}, 0);
                    checkGlError("glDeleteTextures");
                }

                int[] textures = new int[3];
                GLES20.glGenTextures(3, textures, 0);
                checkGlError("glGenTextures");

                textureY = textures[0];
                LogUtils.d("TYPE_REMOTE_VIDEO : " , "glGenTextures Y = " + this.textureY);
                textureU = textures[1];
                LogUtils.d("TYPE_REMOTE_VIDEO : " , "glGenTextures U = " + this.textureU);
                textureV = textures[2];
                LogUtils.d("TYPE_REMOTE_VIDEO : " , "glGenTextures V = " + this.textureV);
            }

            // Prepare the vertex coordinate data
            GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer);
            checkGlError("glVertexAttribPointer _positionHandle");
            // Both attribute arrays hold two floats per vertex at an 8-byte stride, and
            // glDrawArrays below reads four vertices as one triangle-strip quad.
            GLES20.glEnableVertexAttribArray(_positionHandle);
            checkGlError("glEnableVertexAttribArray");

            // Prepare the texture coordinates
            GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _coord_buffer);
            checkGlError("glVertexAttribPointer _coordHandle");
            GLES20.glEnableVertexAttribArray(_coordHandle);
            checkGlError("glEnableVertexAttribArray");

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            // A plane is uploaded only when its byte count matches the frame size; e.g. for
            // 640x480, Y must hold 307200 bytes and U and V 76800 each, uploaded as 320x240. On a
            // mismatch, the texture keeps whatever it last held.
            if (byteY.limit() == width * height) {
                bindTexture(this.textureY, byteY, width, height);
            }
            // Each sampler uniform gets its texture unit number, 0, 1 and 2, matching the
            // glActiveTexture calls.
            GLES20.glUniform1i(textureShaderY, 0);
            checkGlError("textureShaderY");


            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            if (byteU.limit() == width * height / 4) {
                bindTexture(this.textureU, byteU, width / 2, height / 2);
            }
            GLES20.glUniform1i(textureShaderU, 1);
            checkGlError("textureShaderUV");

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            if (byteV.limit() == width * height / 4) {
                bindTexture(this.textureV, byteV, width / 2, height / 2);
            }
            GLES20.glUniform1i(textureShaderV, 2);
            checkGlError("textureShaderV");

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");

            // Blocks until GL has finished the draw before returning.
            GLES20.glFinish();


            GLES20.glDisableVertexAttribArray(_positionHandle);
            GLES20.glDisableVertexAttribArray(_coordHandle);

        }

    }

    @Override
    protected int[] getTextures() {
        // Ids in Y, U, V order; each is -1 until the first buildTextures.
        return new int[]{this.textureY, this.textureU, this.textureV};
    }

    @Override
    public void release() {
        super.release();
    }

    private void bindTexture(int texture, Buffer buffer, int w, int h) {
        // bind the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        checkGlError("glBindTexture");

        // Create the actual texture
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Rows are read tightly packed under the alignment of 1 set just before. A half-width row,
        // e.g. 159 bytes for a 318-wide frame, need not be a multiple of 4. The alignment goes
        // back to the default 4 right after.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("glTexImage2D");
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);

        // Linear filtering without mipmaps and clamping to edge are what ES 2.0 requires for
        // textures whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");

    }
}
