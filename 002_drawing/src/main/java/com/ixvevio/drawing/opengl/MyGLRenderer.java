/*
 * Renders 2D primitives with OpenGL ES 2.0: plain, anti-aliased and dashed lines and strips,
 * filled and outlined rectangles, triangle strips, ellipses, sprites, text, bitmaps and frames
 * from a SurfaceTexture. Each frame, renderFrame clears the surface, rebuilds a
 * pixel-to-clip-space matrix and calls the GlRenderable's performRendering. A draw method sets
 * color and shader uniforms once, then splits the caller's float array into batches. For each
 * batch, native helpers fill the shared buffers in vertexBuffers, and drawLinePrimitives or
 * drawVertices calls glDrawArrays. Any method that switches to another shader calls resetState
 * before returning, so the line shader is current again. Methods that borrow the blend mode or
 * texture unit 1 restore the previous mode and unit 0.
 */
package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.opengl.Matrix;

import com.ixvevio.core.utility.NativeLibraryHelper;
import com.ixvevio.core.utility.IxveVioDebugLogger;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.utility.ColorUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

/**
 * Implements the surface callbacks by forwarding them to initialize, renderFrame and
 * setViewportSize. All GL work must therefore run on the thread that owns the GL context.
 */
final class MyGLRenderer implements GlSurfaceRenderer {

    // maximum number of floats passed to native code per draw call
    private static final int MAX_BATCH_SIZE = 1048576;
    /**
     * Batch limits for the paths that expand input points into textured triangles. The loops
     * compare the caller's remaining float count against these, not against MAX_BATCH_SIZE.
     */
    private static final int MAX_AA_BATCH_SIZE = 174760;
    /**
     * The strip loops advance by two floats less than this limit, so each new batch starts again
     * at the previous batch's last point.
     */
    private static final int MAX_AA_BATCH_SIZE_STRIP = 58252;
    private static final int MAX_BATCH_SIZE_TEX = 524288;
    private static final int MAX_TEX_BATCH_SIZE = 87380;

    /**
     * Opaque white, passed as the color uniform by the textured, bitmap and surface-texture draws
     * in place of the pen color.
     */
    private static final float[] whiteColor;

    static {
        try {
            // Loads the native code behind every static native method below.
            NativeLibraryHelper.tryLoadLibrary("drawing");
        } catch (UnsatisfiedLinkError e) {
            // The error is logged and not rethrown, so the class still initializes. The first
            // native call then throws UnsatisfiedLinkError.
            IxveVioDebugLogger.instance().writeLine("MyGLRenderer", "Native library failed to load");
        }

        whiteColor = new float[]{1f, 1f, 1f, 1f};
    }
    private final GlRenderable renderable;
    private final Context context;
    /**
     * Column-major 4x4 matrix in android.opengl.Matrix layout. renderFrame rebuilds it and
     * translate, scale and rotate change it. Every draw sends it as the mvp uniform.
     */
    private final float[] projectionMatrix = new float[16];
    /**
     * Copy of the current GL scissor box as x, y, width, height. It lets pushState and popState
     * save and reapply the box.
     */
    private final int[] scissorRect = new int[4];
    /**
     * Running sum of the dx, dy passed to translate. It is in the caller's units and ignores any
     * scale or rotation applied to the matrix.
     */
    private final float[] translation = new float[2];
    /**
     * Accumulated rotation in radians, while rotate takes degrees.
     */
    private float rotation = 0f;
    /**
     * RGBA in the 0..1 range. Every draw that reads it first overwrites it through setColor, so
     * the initial values never reach a shader.
     */
    private final float[] penColor = new float[]{0.63671875f, 0.76953125f, 0.22265625f, 0.0f};
    /**
     * Read only in renderFrame, so a change shows from the next frame.
     */
    private final float[] clearColor = new float[]{1f, 1f, 1f, 1f};
    /**
     * Pixel size of the surface as floats. They feed the projection scale, the full-frame scissor
     * and the per-screen texture mapping.
     */
    public float viewportWidth;
    public float viewportHeight;
    /**
     * Stacks for pushState and popState. resetFrameState empties them at the start of each frame.
     */
    private final FloatStack matrixStack = new FloatStack(64);
    private final IntArrayStack scissorStack = new IntArrayStack(16);
    private final FloatStack translationStack = new FloatStack(8);
    private final FloatStack rotationStack = new FloatStack(4);
    /**
     * Shared by every draw. simpleVertices feeds the untextured line shader; vertices, texCoords
     * and pixels feed the other paths. Each batch overwrites them before drawing.
     */
    private final VertexBuffers vertexBuffers = new VertexBuffers(4 * 1024 * 1024);
    /**
     * Last mode applied by setBlendMode. The line and shape methods read it to decide what to
     * restore.
     */
    private BlendMode blendMode = BlendMode.Default;
    /**
     * Created in initialize. Every draw method uses these, so no draw may run before the surface
     * is created.
     */
    private ShaderProgram lineShader;
    private ShaderProgram textShader;
    private ShaderProgram texturedShader;
    private ShaderProgram aaLineShader;
    private DashLineShader dashLineShader;
    private DashGradientLineShader dashGradientShader;
    private EllipseShader ellipseShader;
    private EllipseTextureShader ellipseTextureShader;
    private ShaderProgram bitmapShader;
    private ShaderProgram surfaceTextureShader;
    /**
     * Loaded from assets in initialize. gradientTexture is sampled by the anti-aliased and
     * dashed-gradient line shaders, and circleTexture is bound to unit 1 for ellipses.
     */
    private GlTexture2D gradientTexture;
    private GlTexture2D circleTexture;

    /**
     * Only stores references and makes no GL call, because no context may exist yet. renderable
     * may be null, in which case renderFrame only clears.
     */
    public MyGLRenderer(GlRenderable renderable, Context context) {
        this.renderable = renderable;
        this.context = context;
    }

    /**
     * Each 0..255 channel is multiplied by 1/255, so 255 gives about 1.0 and 128 gives about
     * 0.502.
     */
    public void setColor(int color) {
        penColor[0] = ColorUtil.red(color) * 0.003921569f;
        penColor[1] = ColorUtil.green(color) * 0.003921569f;
        penColor[2] = ColorUtil.blue(color) * 0.003921569f;
        penColor[3] = ColorUtil.alpha(color) * 0.003921569f;
    }

    /**
     * Only stored here; renderFrame passes it to glClearColor on the next frame.
     */
    public void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /**
     * Issues GL calls immediately, so it must run with the GL context current.
     */
    public void setBlendMode(BlendMode blendMode) {
        switch (blendMode) {
            case Default:
                glEnable(GL_BLEND);
                glBlendEquation(GL_FUNC_ADD);
                // Color is weighted by source alpha, while alpha uses ONE_MINUS_DST_ALPHA and ONE.
                // Example: source alpha 0.5 over destination alpha 0.5 gives 0.5*0.5 + 0.5 = 0.75.
                glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE_MINUS_DST_ALPHA, GL_ONE);
                break;
            case AdditiveAlpha:
                glEnable(GL_BLEND);
                glBlendEquation(GL_FUNC_ADD);
                // Applies SRC_ALPHA and ONE_MINUS_SRC_ALPHA to all four channels, including alpha.
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                break;
            case AdditiveColor:
                glEnable(GL_BLEND);
                glBlendEquation(GL_FUNC_ADD);
                // Color channels add unweighted. For example, 0.6 + 0.6 saturates at 1.0 in a
                // normalized color buffer.
                glBlendFuncSeparate(GL_ONE, GL_ONE, GL_ONE_MINUS_DST_ALPHA, GL_ONE);
                break;
            case Disabled:
                glDisable(GL_BLEND);
                break;
        }

        // Recorded so the line methods can skip a redundant switch and restore the caller's mode
        // afterwards.
        this.blendMode = blendMode;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        initialize();
    }

    /**
     * Shaders must exist before resetState, which calls lineShader.useProgram. The textures are
     * loaded through the stored Context.
     */
    public void initialize() {
        lineShader = new ColorShaderProgram();
        texturedShader = new TexturedShader();
        textShader = new TextureShaderProgram();
        aaLineShader = new AALineShader();
        dashLineShader = new DashLineShader();
        dashGradientShader = new DashGradientLineShader();
        ellipseShader = new EllipseShader();
        ellipseTextureShader = new EllipseTextureShader();
        bitmapShader = new BitmapShader();
        surfaceTextureShader = new SurfaceTextureShader();

        // renderFrame replaces this with clearColor on every frame.
        glClearColor(1f, 1f, 1f, 1f);
        glDisable(GL_CULL_FACE);
        // With the scissor test on, setScissor and popState limit every later draw and clear to
        // scissorRect.
        glEnable(GL_SCISSOR_TEST);

        resetState();

        gradientTexture = GlTexture2D.loadFromAsset("AALineGradient.png", context);
        circleTexture = GlTexture2D.loadFromAsset("circle.png", context);
    }

    /**
     * Makes the line shader current. drawLinePrimitives never selects a program itself, so it
     * relies on every other path ending here.
     */
    public final void resetState() {
        // use shader program
        lineShader.useProgram();
    }

    @Override
    public final void onDrawFrame(GL10 gl10) {
        renderFrame();
    }

    /**
     * resetFrameState must run first, because it sets the full-viewport scissor and empties the
     * stacks that this frame's pushState and popState will use.
     */
    public void renderFrame() {
        resetFrameState();

        glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        // Clears under the full-viewport scissor just set, so the whole surface is cleared.
        glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT);

        // The matrix maps pixel coordinates to clip space. With an 800 by 600 viewport, x = 400
        // becomes 400 * 2/800 - 1 = 0 and y = 0 becomes -1. Before setViewportSize runs the sizes
        // are 0, and the scale becomes infinite.
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.translateM(projectionMatrix, 0, -1.0f, -1.0f, 0f);
        // The z factor of 0 flattens all depth to 0.
        Matrix.scaleM(projectionMatrix, 0, 2f / viewportWidth, 2f / viewportHeight, 0f);

        if (renderable != null) {
            // Every frame starts with the Default blend mode, whatever the previous frame left.
            setBlendMode(BlendMode.Default);
            renderable.performRendering();
        }
    }

    /**
     * Resets the per-frame transform and clip state. Stacks are emptied, so a push without a
     * matching pop in one frame does not carry into the next.
     */
    private void resetFrameState() {
        Arrays.fill(projectionMatrix, 0);
        Arrays.fill(translation, 0);
        // The float viewport size is truncated to int for the scissor box.
        setScissor(0, 0, (int) viewportWidth, (int) viewportHeight);
        rotation = 0f;

        matrixStack.clear();
        translationStack.clear();
        scissorStack.clear();
        rotationStack.clear();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        setViewportSize(width, height);
    }

    public void setViewportSize(int width, int height) {
        // The viewport changes now, but the projection built from viewportWidth and viewportHeight
        // changes only at the next renderFrame.
        glViewport(0, 0, width, height);

        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * data holds x, y pairs, two points per segment, and count is in floats. Example: 2,100,000
     * floats draw two batches of 1,048,576 and a last batch of 2,848. When count equals the limit
     * exactly, a single batch runs.
     */
    public void drawLines(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();

        while (count > MAX_BATCH_SIZE) {
            drawLinesBatch(data, startIndex, MAX_BATCH_SIZE, thickness);

            count -= MAX_BATCH_SIZE;
            startIndex += MAX_BATCH_SIZE;
        }

        drawLinesBatch(data, startIndex, count, thickness);
    }

    /**
     * Copies one batch into simpleVertices and draws count/2 vertices, one per x, y pair.
     */
    private void drawLinesBatch(float[] data, int startIndex, int count, float thickness) {
        final FloatBuffer buffer = vertexBuffers.simpleVertices;
        copyFloats(buffer, data, startIndex, count);
        drawLinePrimitives(thickness, GL_LINES, count / 2);
    }

    /**
     * Same data layout as drawLines, but consecutive points are joined.
     */
    public void drawLineStrips(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();

        while (count > MAX_BATCH_SIZE) {
            drawLineStripsBatch(data, startIndex, MAX_BATCH_SIZE, thickness);

            count -= MAX_BATCH_SIZE;
            startIndex += MAX_BATCH_SIZE;

            // Backing up by two floats makes the next batch start at the last point already drawn,
            // so the strip stays joined. Example: count MAX_BATCH_SIZE + 4 draws MAX_BATCH_SIZE
            // floats, then 6 floats starting at MAX_BATCH_SIZE - 2.
            count += 2;
            startIndex -= 2;
        }

        drawLineStripsBatch(data, startIndex, count, thickness);
    }

    private void drawLineStripsBatch(float[] data, int startIndex, int count, float thickness) {
        final FloatBuffer buffer = vertexBuffers.simpleVertices;
        copyFloats(buffer, data, startIndex, count);
        drawLinePrimitives(thickness, GL_LINE_STRIP, count / 2);
    }

    private static native void copyFloats(FloatBuffer buffer, float[] data, int startIndex, int count);

    private static native void copyIntegers(IntBuffer buffer, int[] data, int startIndex, int count);

    /**
     * Uses the line shader without calling useProgram, so it depends on resetState having run
     * last. Stride 8 means tightly packed pairs of floats.
     */
    private void drawLinePrimitives(float lineWidth, int drawMode, int vertexCount) {
        glUniform4fv(lineShader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(lineShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        glEnableVertexAttribArray(lineShader.positionLocation);
        glVertexAttribPointer(lineShader.positionLocation, 2, GL_FLOAT, false, 8, vertexBuffers.simpleVertices);

        // GL may clamp the width to the range the implementation supports. Triangle draws ignore
        // the width.
        glLineWidth(lineWidth);
        glDrawArrays(drawMode, 0, vertexCount);
        // Disabling the array afterwards keeps the next program from inheriting an enabled
        // attribute that points into this buffer.
        glDisableVertexAttribArray(lineShader.positionLocation);
    }

    /**
     * Expands each segment into textured triangles shaded with gradientTexture. Uniforms and
     * texture are set once, because they persist on the program across all batches below.
     */
    public void drawAntialiasedLines(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();
        // The caller's mode is saved before the switch so it can be put back at the end.
        final BlendMode blendMode = this.blendMode;

        aaLineShader.useProgram();

        // The switch is skipped when the mode is already AdditiveAlpha. The matching restore below
        // is skipped in the same case.
        if (this.blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(BlendMode.AdditiveAlpha);
        }

        glUniform4fv(aaLineShader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(aaLineShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);
        // Binds to the active unit, which the other methods leave at unit 0, matching the sampler
        // value 0.
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glUniform1i(aaLineShader.textureLocation, 0);

        while (count > MAX_AA_BATCH_SIZE) {
            drawAntialiasedLinesBatch(data, startIndex, MAX_AA_BATCH_SIZE, thickness);

            count -= MAX_AA_BATCH_SIZE;
            startIndex += MAX_AA_BATCH_SIZE;
        }

        drawAntialiasedLinesBatch(data, startIndex, count, thickness);

        // resetState must follow the last batch, so later plain line draws find the line shader
        // current.
        resetState();

        if (blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(blendMode);
        }
    }

    /**
     * The pen must be a GlPen2D, or the casts throw ClassCastException. Its dash texture and dash
     * length drive the pattern.
     */
    public void drawDashedLines(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();
        final float dashLength = ((GlPen2D) pen).dashLength;
        final BlendMode blendMode = this.blendMode;
        final DashLineShader shader = dashLineShader;

        shader.useProgram();

        if (this.blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(BlendMode.AdditiveAlpha);
        }

        glUniform4fv(shader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, ((GlPen2D) pen).dashTexture.textureId);
        glUniform1i(shader.textureLocation, 0);

        while (count > MAX_AA_BATCH_SIZE) {
            drawDashedLinesBatch(data, startIndex, MAX_AA_BATCH_SIZE, thickness, dashLength, shader);

            count -= MAX_AA_BATCH_SIZE;
            startIndex += MAX_AA_BATCH_SIZE;
        }

        drawDashedLinesBatch(data, startIndex, count, thickness, dashLength, shader);

        resetState();

        if (blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(blendMode);
        }
    }

    /**
     * Like drawDashedLines, but the shader samples two textures: the gradient on unit 0 and the
     * pen's dash texture on unit 1.
     */
    public void drawDashedGradientLines(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();
        final float dashLength = ((GlPen2D) pen).dashLength;
        final BlendMode blendMode = this.blendMode;
        final DashGradientLineShader shader = dashGradientShader;

        shader.useProgram();

        if (this.blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(BlendMode.AdditiveAlpha);
        }

        // set shader's uniforms
        glUniform4fv(shader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        // bind gradient texture in texture unit 0
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);

        // switch to texture unit 1
        glActiveTexture(GL_TEXTURE1);

        // bind dash texture
        glBindTexture(GL_TEXTURE_2D, ((GlPen2D) pen).dashTexture.textureId);

        // switch to texture unit 0
        glActiveTexture(GL_TEXTURE0);

        // set samplers units
        glUniform1i(shader.textureLocation, 0);
        glUniform1i(shader.secondTextureLocation, 1);

        while (count > MAX_AA_BATCH_SIZE) {
            drawDashedLinesBatch(data, startIndex, MAX_AA_BATCH_SIZE, thickness, dashLength, shader);

            count -= MAX_AA_BATCH_SIZE;
            startIndex += MAX_AA_BATCH_SIZE;
        }

        drawDashedLinesBatch(data, startIndex, count, thickness, dashLength, shader);

        resetState();

        if (blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(blendMode);
        }
    }

    /**
     * The native helper builds triangles and texture coordinates for a batch and returns how many
     * vertices it wrote. That count, not count/2, is what is drawn.
     */
    private void drawAntialiasedLinesBatch(float[] data, int startIndex, int count, float thickness) {
        final FloatBuffer buffer = vertexBuffers.vertices;
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        int vertexCount = setAALinesVertices(buffer, texCoords, data, startIndex, count, thickness);
        drawVertices(vertexCount, GL_TRIANGLES, aaLineShader);
    }

    /**
     * Takes the shader as a parameter, so the dashed and dashed-gradient paths share the same
     * geometry.
     */
    private void drawDashedLinesBatch(float[] data, int startIndex, int count, float thickness, float dashLength, ShaderProgram shader) {
        final FloatBuffer buffer = vertexBuffers.vertices;
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        int vertexCount = setDashLinesVertices(buffer, texCoords, data, startIndex, count, thickness, dashLength);
        drawVertices(vertexCount, GL_TRIANGLES, shader);
    }

    private static native int setDashLinesVertices(FloatBuffer buffer, FloatBuffer texCoords, float[] data, int startIndex, int count, float thickness, float dashLength);

    private static native int setAALinesVertices(FloatBuffer buffer, FloatBuffer texCoords, float[] data, int startIndex, int count, float lineWidth);

    /**
     * Strip version of drawAntialiasedLines. Each batch after the first reuses the previous
     * batch's last point.
     */
    public void drawAntialiasedLineStrips(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();
        final BlendMode blendMode = this.blendMode;

        aaLineShader.useProgram();

        if (this.blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(BlendMode.AdditiveAlpha);
        }

        glUniform4fv(aaLineShader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(aaLineShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glUniform1i(aaLineShader.textureLocation, 0);

        while (count > MAX_AA_BATCH_SIZE_STRIP) {
            drawAntialiasedLineStripsBatch(data, startIndex, MAX_AA_BATCH_SIZE_STRIP, thickness);

            // Example: count MAX_AA_BATCH_SIZE_STRIP + 10 draws one full batch, then a batch of 12
            // floats starting two floats before the first batch's end.
            count -= MAX_AA_BATCH_SIZE_STRIP - 2;
            startIndex += MAX_AA_BATCH_SIZE_STRIP - 2;
        }

        drawAntialiasedLineStripsBatch(data, startIndex, count, thickness);

        resetState();

        if (blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(blendMode);
        }
    }

    /**
     * Only the dash texture is bound, on unit 0; this shader has no second sampler.
     */
    public void drawDashedLineStrips(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();
        final float dashLength = ((GlPen2D) pen).dashLength;
        final BlendMode blendMode = this.blendMode;
        final DashLineShader shader = dashLineShader;

        shader.useProgram();

        if (this.blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(BlendMode.AdditiveAlpha);
        }

        // set shader's uniforms
        glUniform4fv(shader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, ((GlPen2D) pen).dashTexture.textureId);

        // set samplers 0
        glUniform1i(shader.textureLocation, 0);

        while (count > MAX_AA_BATCH_SIZE_STRIP) {
            drawDashedLineStripsBatch(data, startIndex, MAX_AA_BATCH_SIZE_STRIP, thickness, dashLength);

            count -= MAX_AA_BATCH_SIZE_STRIP - 2;
            startIndex += MAX_AA_BATCH_SIZE_STRIP - 2;
        }

        drawDashedLineStripsBatch(data, startIndex, count, thickness, dashLength);

        resetState();

        if (blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(blendMode);
        }
    }

    /**
     * Strip version of drawDashedGradientLines, with the gradient on unit 0 and the dash texture
     * on unit 1.
     */
    public void drawDashedGradientLineStrips(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();
        final float dashLength = ((GlPen2D) pen).dashLength;
        final BlendMode blendMode = this.blendMode;
        final DashGradientLineShader shader = dashGradientShader;

        shader.useProgram();

        if (this.blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(BlendMode.AdditiveAlpha);
        }

        // set shader's uniforms
        glUniform4fv(shader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        // bind gradient texture in texture unit 0
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);

        // switch to texture unit 1
        glActiveTexture(GL_TEXTURE1);

        // bind dash texture
        glBindTexture(GL_TEXTURE_2D, ((GlPen2D) pen).dashTexture.textureId);

        // switch to texture unit 0
        glActiveTexture(GL_TEXTURE0);

        // set samplers units
        glUniform1i(shader.textureLocation, 0);
        glUniform1i(shader.secondTextureLocation, 1);

        while (count > MAX_AA_BATCH_SIZE_STRIP) {
            drawDashedGradientLineStripsBatch(data, startIndex, MAX_AA_BATCH_SIZE_STRIP, thickness, dashLength);

            count -= MAX_AA_BATCH_SIZE_STRIP - 2;
            startIndex += MAX_AA_BATCH_SIZE_STRIP - 2;
        }

        drawDashedGradientLineStripsBatch(data, startIndex, count, thickness, dashLength);

        resetState();

        if (blendMode != BlendMode.AdditiveAlpha) {
            setBlendMode(blendMode);
        }
    }

    private void drawAntialiasedLineStripsBatch(float[] data, int startIndex, int count, float thickness) {
        final FloatBuffer buffer = vertexBuffers.vertices;
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        int vertexCount = setAALinesStripVertices(buffer, texCoords, data, startIndex, count, thickness);
        drawVertices(vertexCount, GL_TRIANGLES, aaLineShader);
    }

    private void drawDashedLineStripsBatch(float[] data, int startIndex, int count, float thickness, float dashLength) {
        final FloatBuffer buffer = vertexBuffers.vertices;
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        int vertexCount = setDashLinesStripVertices(buffer, texCoords, data, startIndex, count, thickness, dashLength);
        drawVertices(vertexCount, GL_TRIANGLES, dashLineShader);
    }

    /**
     * Builds the same geometry as drawDashedLineStripsBatch, and only the shader differs.
     */
    private void drawDashedGradientLineStripsBatch(float[] data, int startIndex, int count, float thickness, float dashLength) {
        final FloatBuffer buffer = vertexBuffers.vertices;
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        int vertexCount = setDashLinesStripVertices(buffer, texCoords, data, startIndex, count, thickness, dashLength);
        drawVertices(vertexCount, GL_TRIANGLES, dashGradientShader);
    }

    private static native int setAALinesStripVertices(FloatBuffer buffer, FloatBuffer texCoords, float[] data, int startIndex,
                                                      int count, float lineWidth);

    private static native int setDashLinesStripVertices(FloatBuffer buffer, FloatBuffer texCoords, float[] data, int startIndex,
                                                        int count, float lineWidth, float dashLength);

    /**
     * Positions come from vertices and texture coordinates from texCoords, each tightly packed in
     * pairs. Both arrays are disabled afterwards for the same reason as in drawLinePrimitives.
     */
    private void drawVertices(int vertexCount, int drawMode, ShaderProgram shader) {
        glEnableVertexAttribArray(shader.positionLocation);
        glEnableVertexAttribArray(shader.texCoordLocation);
        glVertexAttribPointer(shader.positionLocation, 2, GL_FLOAT, false, 8, vertexBuffers.vertices);
        glVertexAttribPointer(shader.texCoordLocation, 2, GL_FLOAT, false, 8, vertexBuffers.texCoords);
        glDrawArrays(drawMode, 0, vertexCount);
        glDisableVertexAttribArray(shader.positionLocation);
        glDisableVertexAttribArray(shader.texCoordLocation);
    }

    /**
     * Filled strips in the brush color. Each later batch backs up four floats, two vertices, so
     * the new strip begins on the previous strip's last edge. Face culling is off, so the winding
     * of the restarted strip hides nothing.
     */
    public void drawTriangleStrips(float[] data, int startIndex, int count, IBrush2D brush) {
        setColor(brush.getColorCode());

        while (count > MAX_BATCH_SIZE) {
            drawTriangleStripsBatch(data, startIndex, MAX_BATCH_SIZE);

            count -= MAX_BATCH_SIZE - 4;
            startIndex += MAX_BATCH_SIZE - 4;
        }

        drawTriangleStripsBatch(data, startIndex, count);
    }

    private void drawTriangleStripsBatch(float[] data, int startIndex, int count) {
        final FloatBuffer buffer = vertexBuffers.simpleVertices;
        copyFloats(buffer, data, startIndex, count);
        // The width argument has no effect on triangle drawing.
        drawLinePrimitives(1f, GL_TRIANGLE_STRIP, count / 2);
    }

    public void drawTexturedTriangleStrips(float[] data, int startIndex, int count, GlTextureBrush brush) {
        // -1 has every bit set. penColor changes, but the textured shader receives whiteColor
        // below.
        setColor(-1);

        // bind brush texture
        glBindTexture(GL_TEXTURE_2D, brush.texture.textureId);

        // set program
        texturedShader.useProgram();
        glUniform1i(texturedShader.textureLocation, 0);
        glUniform4fv(texturedShader.colorLocation, 1, whiteColor, 0);
        glUniformMatrix4fv(texturedShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        while (count > MAX_BATCH_SIZE_TEX) {
            drawTexturedTriangleStripsBatch(data, startIndex, MAX_BATCH_SIZE_TEX);

            count -= MAX_BATCH_SIZE_TEX - 4;
            startIndex += MAX_BATCH_SIZE_TEX - 4;
        }

        drawTexturedTriangleStripsBatch(data, startIndex, count);

        resetState();
    }

    /**
     * Positions go into vertices rather than simpleVertices, because drawVertices reads vertices.
     */
    private void drawTexturedTriangleStripsBatch(float[] data, int startIndex, int count) {
        final FloatBuffer vertices = vertexBuffers.vertices;
        copyFloats(vertices, data, startIndex, count);

        final FloatBuffer texCoords = vertexBuffers.texCoords;
        // Texture coordinates are computed natively from the same positions and the viewport size.
        setTriangleStripsTexCoordsPerScreen(texCoords, data, startIndex, count, viewportWidth, viewportHeight);

        drawVertices(count / 2, GL_TRIANGLE_STRIP, texturedShader);
    }

    private static native void setTriangleStripsTexCoordsPerScreen(FloatBuffer buffer, float[] data, int startIndex, int count, float width, float height);

    /**
     * Four floats per rectangle. The brush's mappingMode selects the helper, PerScreen or any
     * other mode, and each uses the MAX_AA_BATCH_SIZE limit.
     */
    public void drawTexturedRectangles(float[] data, int startIndex, int count, GlTextureBrush brush) {
        // switch to texture unit 0
        glActiveTexture(GL_TEXTURE0);

        // bind the brush texture in texture unit 0
        glBindTexture(GL_TEXTURE_2D, brush.texture.textureId);

        // set shader program
        texturedShader.useProgram();

        // set samplers units
        glUniform1i(texturedShader.textureLocation, 0);
        glUniform4fv(texturedShader.colorLocation, 1, whiteColor, 0);
        glUniformMatrix4fv(texturedShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        switch (brush.mappingMode) {
            case PerScreen:
                while (count > MAX_AA_BATCH_SIZE) {
                    drawRectanglesPerScreen(data, startIndex, MAX_AA_BATCH_SIZE);

                    count -= MAX_AA_BATCH_SIZE;
                    startIndex += MAX_AA_BATCH_SIZE;
                }

                drawRectanglesPerScreen(data, startIndex, count);
                break;
            default:
                while (count > MAX_AA_BATCH_SIZE) {
                    drawRectanglesPerPrimitive(data, startIndex, MAX_AA_BATCH_SIZE);

                    count -= MAX_AA_BATCH_SIZE;
                    startIndex += MAX_AA_BATCH_SIZE;
                }

                drawRectanglesPerPrimitive(data, startIndex, count);
                break;
        }

        resetState();
    }

    private void drawRectanglesPerScreen(float[] data, int startIndex, int count) {
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        setRectTexCoordPerPrimitive(texCoords, count);

        final FloatBuffer vertices = vertexBuffers.vertices;
        setRectVertices(vertices, data, startIndex, count);

        // Each 4-float rectangle becomes two triangles, 6 vertices. Example: count 8 gives 2
        // rectangles and 12 vertices.
        int vertexCount = count / 4 * 6;
        drawVertices(vertexCount, GL_TRIANGLES, texturedShader);
    }

    private void drawRectanglesPerPrimitive(float[] data, int startIndex, int count) {
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        setRectTexCoordPerPrimitive(texCoords, count);

        final FloatBuffer vertices = vertexBuffers.vertices;
        setRectVertices(vertices, data, startIndex, count);

        int vertexCount = count / 4 * 6;
        drawVertices(vertexCount, GL_TRIANGLES, texturedShader);
    }

    /**
     * Same rectangle layout and batching as drawTexturedRectangles, but drawn with bitmapShader
     * and the given texture.
     */
    public void drawBitmap(float[] data, int startIndex, int count, GlTexture2D texture) {
        // switch to texture unit 0
        glActiveTexture(GL_TEXTURE0);

        // bind the texture in texture unit 0
        glBindTexture(GL_TEXTURE_2D, texture.textureId);

        // set shader program
        bitmapShader.useProgram();

        // set samplers units
        glUniform1i(bitmapShader.textureLocation, 0);
        glUniform4fv(bitmapShader.colorLocation, 1, whiteColor, 0);
        glUniformMatrix4fv(bitmapShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        while (count > MAX_AA_BATCH_SIZE) {
            drawBitmapBatch(data, startIndex, MAX_AA_BATCH_SIZE);

            count -= MAX_AA_BATCH_SIZE;
            startIndex += MAX_AA_BATCH_SIZE;
        }

        drawBitmapBatch(data, startIndex, count);

        resetState();
    }

    private void drawBitmapBatch(float[] data, int startIndex, int count) {
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        setRectTexCoordPerPrimitive(texCoords, count);

        final FloatBuffer vertices = vertexBuffers.vertices;
        setRectVertices(vertices, data, startIndex, count);

        drawVertices(count / 4 * 6, GL_TRIANGLES, bitmapShader);
    }

    /**
     * Filled rectangles in the brush color, drawn with the line shader as plain triangles.
     */
    public void drawRectangles(float[] data, int startIndex, int count, IBrush2D brush) {
        setColor(brush.getColorCode());

        while (count > MAX_BATCH_SIZE) {
            drawRectanglesBatch(data, startIndex, MAX_BATCH_SIZE);

            count -= MAX_BATCH_SIZE;
            startIndex += MAX_BATCH_SIZE;
        }

        drawRectanglesBatch(data, startIndex, count);
    }

    private void drawRectanglesBatch(float[] data, int startIndex, int count) {
        final FloatBuffer buffer = vertexBuffers.simpleVertices;
        setRectVertices(buffer, data, startIndex, count);
        // Example: count 12 gives 3 rectangles and 18 vertices.
        drawLinePrimitives(1f, GL_TRIANGLES, count / 4 * 6);
    }

    /**
     * Four floats per rectangle, drawn as line outlines with the pen's thickness.
     */
    public void drawRectangleOutlines(float[] data, int startIndex, int count, IPen2D pen) {
        setColor(pen.getColorCode());

        final float thickness = pen.getThickness();

        while (count > MAX_BATCH_SIZE) {
            drawRectangleOutlinesBatch(data, startIndex, MAX_BATCH_SIZE, thickness);

            count -= MAX_BATCH_SIZE;
            startIndex += MAX_BATCH_SIZE;
        }

        drawRectangleOutlinesBatch(data, startIndex, count, thickness);
    }

    private void drawRectangleOutlinesBatch(float[] data, int startIndex, int count, float thickness) {
        final FloatBuffer buffer = vertexBuffers.simpleVertices;
        setRectLines(buffer, data, startIndex, count);
        // Each 4-float rectangle becomes 4 edges of 2 vertices, so count floats give count*2
        // vertices. For example, 4 floats give 8 vertices.
        drawLinePrimitives(thickness, GL_LINES, count * 2);
    }

    private static native void setRectVertices(FloatBuffer buffer, float[] data, int startIndex, int count);

    private static native void setRectTexCoordPerPrimitive(FloatBuffer buffer, int count);

    private static native void setRectLines(FloatBuffer buffer, float[] data, int startIndex, int count);

    /**
     * Each x, y center becomes a 6-vertex quad sized by halfWidth and halfHeight. Example: count
     * 10 gives 5 ellipses and 30 vertices. All centers go through one native call and one draw.
     */
    public void drawEllipses(float[] data, int startIndex, int count, float halfWidth, float halfHeight, int color) {
        final EllipseShader shader = ellipseShader;
        shader.useProgram();

        // circleTexture goes on unit 1, and the active unit is then set back to 0.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, circleTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        // set samplers units
        glUniform1i(shader.secondTextureLocation, 1);

        setColor(color);

        glUniform4fv(shader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        final FloatBuffer vertices = vertexBuffers.vertices, texCoords = vertexBuffers.texCoords;
        setEllipsesPerPrimitive(vertices, texCoords, data, startIndex, count, halfWidth, halfHeight);
        drawVertices(count / 2 * 6, GL_TRIANGLES, shader);
        resetState();
    }

    private static native void setEllipsesPerScreen(FloatBuffer vertices, FloatBuffer texCoords, float[] data, int startIndex, int count, float halfWidth, float halfHeight, float width, float height);

    private static native void setEllipsesPerPrimitive(FloatBuffer vertices, FloatBuffer texCoords, float[] data, int startIndex, int count, float halfWidth, float halfHeight);

    /**
     * Geometry is written first; it only fills buffers and needs no program. PerScreen mapping
     * also receives the viewport size, while other modes map the texture per ellipse.
     */
    public void drawTexturedEllipses(float[] data, int startIndex, int count, float halfWidth, float halfHeight, GlTextureBrush brush, float dummy) {
        final FloatBuffer vertices = vertexBuffers.vertices, texCoords = vertexBuffers.texCoords;

        switch (brush.mappingMode) {
            case PerScreen:
                setEllipsesPerScreen(vertices, texCoords, data, startIndex, count, halfWidth, halfHeight, viewportWidth, viewportHeight);
                break;
            default:
                setEllipsesPerPrimitive(vertices, texCoords, data, startIndex, count, halfWidth, halfHeight);
                break;
        }

        // bind multiplier texture
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, circleTexture.textureId);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, brush.texture.textureId);

        final EllipseTextureShader shader = ellipseTextureShader;
        shader.useProgram();
        // set samplers units
        glUniform1i(shader.secondTextureLocation, 1);
        glUniform1i(shader.textureLocation, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        drawVertices(count / 2 * 6, GL_TRIANGLES, shader);
        resetState();
    }

    /**
     * Each x, y position becomes a 6-vertex quad. The native helper uses the sprite's size and
     * bounds to compute positions and texture coordinates.
     */
    public void drawSprites(GlSprite2D sprite, float[] data, int startIndex, int count) {
        GlTexture2D texture = sprite.texture;

        // switch to texture unit 0
        glActiveTexture(GL_TEXTURE0);

        // bind the sprite texture in texture unit 0
        glBindTexture(GL_TEXTURE_2D, texture.textureId);

        // set shader program
        texturedShader.useProgram();

        // set samplers units
        glUniform1i(texturedShader.textureLocation, 0);
        glUniform4fv(texturedShader.colorLocation, 1, whiteColor, 0);
        glUniformMatrix4fv(texturedShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        while (count > MAX_TEX_BATCH_SIZE) {
            drawSpritesBatch(sprite, data, startIndex, MAX_TEX_BATCH_SIZE);

            count -= MAX_TEX_BATCH_SIZE;
            startIndex += MAX_TEX_BATCH_SIZE;
        }

        drawSpritesBatch(sprite, data, startIndex, count);

        resetState();
    }

    private void drawSpritesBatch(GlSprite2D sprite, float[] data, int startIndex, int count) {
        final FloatBuffer buffer = vertexBuffers.vertices, texCoords = vertexBuffers.texCoords;

        setSpritesVertices(buffer, texCoords, data, startIndex, count, sprite.getWidth(), sprite.getHeight(), sprite.bounds);

        // Example: count 4 gives 2 sprites and 12 vertices.
        int vertexCount = count / 2 * 6;
        drawVertices(vertexCount, GL_TRIANGLES, texturedShader);
    }

    private static native void setSpritesVertices(FloatBuffer vertices, FloatBuffer texCoords, float[] data, int startIndex, int count, int width, int height, float[] bounds);

    /**
     * The native helper builds glyph quads from the strings, their x positions and the layout's
     * glyph positions and offsets, and returns the vertex count. It only fills buffers, so it can
     * run before the program switch.
     */
    public void drawText(GlTextBlock text, int color, String[] data, float[] xs, int length) {
        setColor(color);

        TextLayout layout = text.layout;
        int vertexCount = setTextVertices(vertexBuffers.vertices, vertexBuffers.texCoords, data, xs, length, layout.text, layout.text.length(), layout.positions, layout.rectOffsets, text.lineHeight);

        final ShaderProgram shader = textShader;
        shader.useProgram();

        // Binds to the active unit, expected to be 0, matching the sampler value set next.
        glBindTexture(GL_TEXTURE_2D, layout.texture.textureId);
        glUniform1i(shader.textureLocation, 0);
        glUniform4fv(shader.colorLocation, 1, penColor, 0);
        glUniformMatrix4fv(shader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        drawVertices(vertexCount, GL_TRIANGLES, shader);

        resetState();
    }

    private static native int setTextVertices(FloatBuffer vertices, FloatBuffer texCoords, String[] data, float[] xs, int length, String layoutText, int layoutLength, float[] positions, int[] rectOffsets, float lineHeight);

    /**
     * One int per pixel is copied into the pixels buffer and sent as RGBA bytes. The region must
     * lie inside the texture's existing storage, or GL reports an error and draws nothing new.
     */
    public void updateTextureRegion(GlTexture2D texture, int xOffset, int yOffset, int width, int height, int[] data, int offset) {
        copyIntegers(vertexBuffers.pixels, data, offset, width * height);
        glBindTexture(GL_TEXTURE_2D, texture.textureId);
        glTexSubImage2D(GL_TEXTURE_2D, 0, xOffset, yOffset, width, height, GL_RGBA, GL_UNSIGNED_BYTE, vertexBuffers.pixels);
    }

    /**
     * Same rectangle layout and batching as drawBitmap, but sampled from the source's
     * SurfaceTexture.
     */
    public void drawSurfaceTexture(float[] data, int startIndex, int count, SurfaceTextureSource source) {
        // switch to texture unit 0
        glActiveTexture(GL_TEXTURE0);

        // update texture
        source.surfaceTexture.updateTexImage();

        // set shader program
        surfaceTextureShader.useProgram();

        // set samplers units
        glUniform1i(surfaceTextureShader.textureLocation, 0);
        glUniform4fv(surfaceTextureShader.colorLocation, 1, whiteColor, 0);
        glUniformMatrix4fv(surfaceTextureShader.mvpMatrixLocation, 1, false, projectionMatrix, 0);

        while (count > MAX_AA_BATCH_SIZE) {
            drawSurfaceTextureBatch(data, startIndex, MAX_AA_BATCH_SIZE);

            count -= MAX_AA_BATCH_SIZE;
            startIndex += MAX_AA_BATCH_SIZE;
        }

        drawSurfaceTextureBatch(data, startIndex, count);

        resetState();
    }

    private void drawSurfaceTextureBatch(float[] data, int startIndex, int count) {
        final FloatBuffer texCoords = vertexBuffers.texCoords;
        setRectTexCoordPerPrimitive(texCoords, count);

        final FloatBuffer vertices = vertexBuffers.vertices;
        setRectVertices(vertices, data, startIndex, count);

        int vertexCount = count / 4 * 6;
        drawVertices(vertexCount, GL_TRIANGLES, surfaceTextureShader);
    }

    /**
     * Allocates texture storage of width by height and fills it. updateTextureRegion can later
     * change parts of it.
     */
    public void uploadTexture(GlTexture2D texture, int width, int height, int[] data, int offset) {
        copyIntegers(vertexBuffers.pixels, data, offset, width * height);
        glBindTexture(GL_TEXTURE_2D, texture.textureId);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, vertexBuffers.pixels);
    }

    /**
     * Each stack is separate, so each push must be matched by exactly one popState in the same
     * frame.
     */
    public void pushState() {
        matrixStack.push(projectionMatrix);
        scissorStack.push(scissorRect);
        translationStack.push(translation);
        rotationStack.push(rotation);
    }

    public void popState() {
        matrixStack.pop(projectionMatrix);
        scissorStack.pop(scissorRect);
        translationStack.pop(translation);

        // Rotation is a scalar, so pop returns it instead of copying into an array.
        rotation = rotationStack.pop();

        // The matrix and translation are only read at draw time, but the scissor is live GL state
        // and must be reapplied.
        glScissor(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
    }

    /**
     * Post-multiplies the matrix, so dx, dy are in the current transformed space, while
     * translation sums the raw values. Example: after scale(2, 2), translate(10, 0) shifts drawing
     * by 20 pixels but adds only 10 to translation[0].
     */
    public void translate(float dx, float dy) {
        Matrix.translateM(projectionMatrix, 0, dx, dy, 0f);

        translation[0] += dx;
        translation[1] += dy;
    }

    public void scale(float dx, float dy) {
        // translation is not updated, so getTranslation ignores scaling. The z factor 0 matches
        // the flattened projection.
        Matrix.scaleM(projectionMatrix, 0, dx, dy, 0f);
    }

    /**
     * Window coordinates with the origin at the bottom left, as GL defines them. The box is not
     * transformed by the matrix.
     */
    public void setScissor(int x, int y, int width, int height) {
        scissorRect[0] = x;
        scissorRect[1] = y;
        scissorRect[2] = width;
        scissorRect[3] = height;

        glScissor(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
    }

    public void rotate(float degrees) {
        // Rotates about the z axis. rotation stores radians, so 90 degrees adds about 1.5708.
        Matrix.rotateM(projectionMatrix, 0, degrees, 0, 0, 1f);

        rotation += degrees * (float) Math.PI / 180f;
    }

    /**
     * Returns the live array, so changes made by the caller alter the renderer's state.
     */
    public float[] getTranslation() {
        return translation;
    }
}
