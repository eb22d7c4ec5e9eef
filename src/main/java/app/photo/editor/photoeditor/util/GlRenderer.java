/*
 * Draws one texture onto the window surface with a pass-through shader, shrinking the quad so the
 * picture keeps its aspect ratio inside the view. init must run first, on the GL thread, to build
 * the program and look up its handles. setImageSize and setViewSize may come in either order; each
 * rebuilds the quad once both sizes are known. drawTexture then binds the texture to unit 0 and
 * draws the four-vertex strip with the current positions.
 */
package app.photo.editor.photoeditor.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the current surface, fitted inside the view with the picture's aspect ratio.
 */
public class GlRenderer {
    /**
     * Passes the position and texture coordinate through unchanged; all fitting is done in the
     * vertex positions.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";
    /**
     * Samples the texture at the interpolated coordinate with no colour change.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";
    // The picture's first row is at the top of the quad.
    private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private int program;
    private int textureHandle;
    private int positionHandle;
    private int texCoordHandle;
    private final FloatBuffer texCoords = floatBuffer(TEXTURE_COORDS);
    /**
     * Full-view quad in strip order: bottom-left, bottom-right, top-left, top-right. It stays in
     * use until both sizes are nonzero.
     */
    private FloatBuffer positions = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private int viewWidth, viewHeight;
    private int imageWidth, imageHeight;

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from direct, native-order memory, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 because glVertexAttribPointer reads from the buffer's current position.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Must run on the GL thread with a current context.
     */
    public void init() {
        program = GlUtil.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        textureHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        positionHandle = GLES20.glGetAttribLocation(program, "a_position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        computeOutputVertices();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        computeOutputVertices();
    }

    public void drawTexture(int texture) {
        // Framebuffer 0 is the window surface, so output lands there even if an offscreen target
        // was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        // The viewport covers the whole view; the empty bars come from the smaller quad, not from
        // the viewport.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Points the sampler at unit 0, the unit made active just above.
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void computeOutputVertices() {
        // While any size is still zero, the previous quad is kept and division by zero is avoided.
        if (viewWidth == 0 || viewHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        float imageAspect = imageWidth / (float) imageHeight;
        float viewAspect = viewWidth / (float) viewHeight;
        float x = 1f;
        float y = 1f;
        // Example: an image of 4000x3000 (aspect 1.333) in a view of 1080x1920 (aspect 0.5625)
        // gives y = 0.5625 / 1.333 = 0.42, so full width and bars above and below. A view of
        // 1920x1080 (aspect 1.778) instead gives x = 0.75.
        if (imageAspect > viewAspect) {
            y = viewAspect / imageAspect;
        } else {
            x = imageAspect / viewAspect;
        }
        // A new buffer each time; drawTexture uses it from its next call.
        positions = floatBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
    }
}
