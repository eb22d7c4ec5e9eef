/*
 * Static OpenGL ES 2 helpers: one sets filtering and edge wrapping on the bound texture, the other
 * compiles a vertex and a fragment shader and links them into a program.
 */
package app.photo.editor.photoeditor.util;

import android.opengl.GLES20;

/**
 * Small OpenGL ES 2 helpers.
 */
public class GlUtil {

    /**
     * For the texture bound to GL_TEXTURE_2D: linear filtering, edges clamped.
     */
    public static void setupTextureParameters() {
        // Linear filtering for both magnifying and minifying needs no mipmaps. Clamping keeps
        // samples at an edge from wrapping to the opposite side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Needs a current GL context; the returned handle is the program that GlRenderer later uses
     * for drawing.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
