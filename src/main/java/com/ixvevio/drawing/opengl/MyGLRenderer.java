/*
 * Renders 2D drawing commands with OpenGL ES 2.0 for an Android GL surface. onSurfaceCreated
 * builds the shader programs, a 4 MiB vertex buffer set and two asset textures, and
 * onSurfaceChanged records the viewport. onDrawFrame clears the frame, builds a
 * pixel-to-clip-space matrix and hands a render context to the drawable, whose calls come back
 * into the public draw methods. Those methods set a color or texture, pick a shader program, fill
 * vertex buffer slices through native helpers in fixed-size chunks and issue glDrawArrays. All
 * paths share the current matrix, color, blend mode, scissor and vertex buffers, and every path
 * that switches program reselects the plain-color program before returning, which the untextured
 * paths expect. pushState and popState save and restore the matrix, scissor, translation and
 * rotation as a pair.
 */
package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.opengl.Matrix;
import android.support.annotation.NonNull;

import com.ixvevio.core.utility.NativeLibraryHelper;
import com.ixvevio.core.utility.IxveVioDebugLogger;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.IDrawable;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.utility.ColorUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

final class MyGLRenderer implements GLRenderer {

    /**
     * Used as the color uniform for texture-only draws in place of a pen or brush color.
     */
    private static final float[] white = {1f,1f,1f,1f};
    /**
     * Current model-view-projection matrix in the column-major layout android.opengl.Matrix uses.
     * draw() rebuilds it each frame, and translate, scale, rotate and popState change it in place,
     * so every uniform upload reads the latest transform.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * Copy of the last rectangle sent to glScissor as x, y, width, height, kept so pushState can
     * save it and popState can reapply it.
     */
    private final int[] scissorRect = new int[4];
    /**
     * Running sum of translate() offsets in the units they were passed. scale and rotate do not
     * change it, so after scale(2, 2) a translate(10, 0) adds 10 here while moving content 20
     * pixels.
     */
    private final float[] translation = new float[2];
    /**
     * Running rotation in radians, accumulated by rotate() from degrees and reset to 0 by
     * beginFrame.
     */
    private float rotation = 0;
    /**
     * Viewport size in pixels as last passed to setViewport. draw() uses it to map pixel
     * coordinates to clip space, and several native helpers receive it for per-screen texture
     * coordinates.
     */
    public float viewportWidth;
    public float viewportHeight;
    /**
     * Normalized RGBA color for the next draw. Every shown path that uploads it calls setColor
     * first, so the initial values are replaced before use.
     */
    private final float[] colorComponents = new float[]{0.63671875f, 0.76953125f, 0.22265625f, 0.0f};
    /**
     * Passed to glClearColor at the start of each frame; the constructor sets it to fully
     * transparent black.
     */
    private final float[] clearColor = new float[]{1f, 1f, 1f, 1f};
    /**
     * Save stacks filled by pushState and drained by popState in the same order. beginFrame
     * empties them, so unbalanced pushes do not carry over into the next frame.
     */
    private final FloatStack matrixStack = new FloatStack(64);
    private final IntStack scissorStack = new IntStack(16);
    private final FloatStack offsetStack = new FloatStack(8);
    private final FloatStack rotationStack = new FloatStack(4);
    /**
     * Set once initialize has run, even if creation threw. releaseResources disposes only when it
     * is set and clears it afterwards, so a second release does nothing.
     */
    private boolean resourcesCreated = false;
    /**
     * Shared client-side vertex storage. floatView feeds the plain-color path, slice0 and slice1
     * hold positions and texture coordinates, slice2 to slice4 hold the three attribute streams of
     * the fill programs, and intView stages pixel uploads.
     */
    private VertexBufferSet vertexBuffers;
    /**
     * Last mode applied through setBlendMode. The stroke paths compare against it to skip a
     * redundant switch and to restore the previous mode afterwards.
     */
    private BlendMode blendMode = BlendMode.Default;
    private ShaderProgram plainColorProgram;
    private ShaderProgram tintedTextureProgram;
    private ShaderProgram textureProgram;
    private ShaderProgram coverageProgram;
    private DashPatternProgram dashPatternProgram;
    private DashedLineProgram dashedLineProgram;
    private CircleProgram circleProgram;
    private CircleTextureProgram circleTextureProgram;
    private ShaderProgram bgraTextureProgram;
    private ShaderProgram externalTextureProgram;
    private TextureFillProgram textureFillProgram;
    private StrokeTextureProgram strokeTextureProgram;
    private DashedTextureProgram dashedTextureProgram;
    private PixelTexture2D gradientTexture;
    private PixelTexture2D circleTexture;
    /**
     * Passed to the drawable in every draw() call; it is constructed with this renderer.
     */
    private final GLRenderContext2D renderContext = new GLRenderContext2D(this);
    /**
     * Handed to the drawable alongside the render context and disposed together with the other GL
     * resources.
     */
    private final OpenGLResourceManager resourceManager = new OpenGLResourceManager();

    @NonNull
    private final IDrawable drawable;
    private final Context context;

    static {
        // Loads the native helpers used by the copy and vertex-building methods. A load failure is
        // only logged, so class initialization itself does not fail.
        try {
            NativeLibraryHelper.tryLoadLibrary("drawing");
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            IxveVioDebugLogger.instance().writeLine("MyGLRenderer", "Native library failed to load");
        }
    }

    public MyGLRenderer(@NonNull IDrawable drawable, Context context) {
        this.drawable = drawable;
        this.context = context;
        // The blend mode is applied again at the start of every draw(), so frames do not depend on
        // the GL calls made here from the constructing thread.
        setClearColor(0, 0, 0, 0);
        setBlendMode(BlendMode.Default);
    }

    private void setColor(int colorCode) {
        // A channel of 255 maps to 1.0 and 128 to about 0.502.
        colorComponents[0] = ColorUtil.red(colorCode) * (1 / 255f);
        colorComponents[1] = ColorUtil.green(colorCode) * (1 / 255f);
        colorComponents[2] = ColorUtil.blue(colorCode) * (1 / 255f);
        colorComponents[3] = ColorUtil.alpha(colorCode) * (1 / 255f);
    }

    private void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /**
     * Issues the GL calls for one of four blend configurations, then records the mode so later
     * draws can compare against blendMode instead of querying GL.
     */
    private void setBlendMode(BlendMode blendMode) {
        switch (blendMode) {
            case Default:
                glEnable(GL_BLEND);
                glBlendEquation(GL_FUNC_ADD);
                // Color uses source-over. Alpha becomes srcA*(1-dstA)+dstA, so a 0.5-alpha draw
                // onto 0.5-alpha content leaves alpha 0.75 in the target.
                glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE_MINUS_DST_ALPHA, GL_ONE);
                break;
            case AdditiveAlpha:
                glEnable(GL_BLEND);
                glBlendEquation(GL_FUNC_ADD);
                // Plain source-over for all four channels, so the stored alpha becomes
                // srcA*srcA+dstA*(1-srcA). The line and brush stroke paths switch to this mode
                // while they draw.
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                break;
            case AdditiveColor:
                glEnable(GL_BLEND);
                glBlendEquation(GL_FUNC_ADD);
                // Colors are added, so 0.6 red over 0.5 red saturates at 1.0; alpha is combined as
                // in Default.
                glBlendFuncSeparate(GL_ONE, GL_ONE, GL_ONE_MINUS_DST_ALPHA, GL_ONE);
                break;
            case Disabled:
                glDisable(GL_BLEND);
                break;
        }
        this.blendMode = blendMode;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Delegates to initialize, which rebuilds all programs, buffers and textures for the new
        // surface.
        initialize();
    }

    /**
     * Also callable directly. It disposes any earlier set first, then builds a new one.
     */
    public void initialize() {
        //create resources
        releaseResources();
        try {
            createResources();
        }
        finally {
            // Set in finally so that a partial creation is still disposed by the next release or
            // initialize.
            resourcesCreated = true;
        }
    }

    private void createResources() {
        // 4 MiB holds 1048576 floats at 4 bytes each, which is the chunk size the plain line and
        // triangle-strip paths use.
        vertexBuffers = new VertexBufferSet(4 * 1024 * 1024);//4Mb in bytes
        plainColorProgram = new PlainColorProgram();
        textureProgram = new TextureProgram();
        tintedTextureProgram = new TintedTextureProgram();
        coverageProgram = new CoverageProgram();
        dashPatternProgram = new DashPatternProgram();
        dashedLineProgram = new DashedLineProgram();
        circleProgram = new CircleProgram();
        circleTextureProgram = new CircleTextureProgram();
        bgraTextureProgram = new BgraTextureProgram();
        externalTextureProgram = new ExternalTextureProgram();
        textureFillProgram = new TextureFillProgram();
        strokeTextureProgram = new StrokeTextureProgram();
        dashedTextureProgram = new DashedTextureProgram();

        // With culling off, the triangles built by the native helpers are drawn whatever their
        // winding order.
        glDisable(GL_CULL_FACE);
        // Scissor testing stays on for the whole surface lifetime, so every draw is clipped by the
        // rectangle held in scissorRect.
        glEnable(GL_SCISSOR_TEST);
        // Leaves the plain-color program current, which drawArrays relies on.
        resetProgram();
        // The gradient texture is bound for every antialiased stroke and the circle texture for
        // every ellipse draw.
        gradientTexture = PixelTexture2D.fromAsset("AALineGradient.png", context);
        circleTexture = PixelTexture2D.fromAsset("circle.png", context);
    }

    /**
     * Reselects the plain-color program. Every method that switches to another program calls this
     * before returning, because drawArrays sets uniforms and attributes on plainColorProgram's
     * locations without selecting it.
     */
    private void resetProgram() {
        plainColorProgram.useProgram();
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        draw();
    }

    /**
     * One frame: reset per-frame state, clear, rebuild the base matrix, restore default blending,
     * then let the drawable issue its draw calls, which all read the state set here.
     */
    public void draw() {
        beginFrame();
        //configure perspective matrix
        glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        // translateM and scaleM post-multiply, so a point is scaled first and then shifted: x' =
        // 2x/w - 1, y' = 2y/h - 1. With an 800 by 600 viewport, (0,0) maps to (-1,-1), (400,300)
        // to (0,0) and (800,600) to (1,1). y = 0 is the bottom edge and z is scaled to 0.
        // setViewport must have supplied a nonzero size.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.translateM(mvpMatrix, 0, -1f, -1f, 0f);
        Matrix.scaleM(mvpMatrix, 0, 2f/ viewportWidth, 2f/ viewportHeight, 0f);

        // The previous frame may have ended in any mode, so default blending is reapplied before
        // the drawable runs.
        setBlendMode(BlendMode.Default);
        //do draw
        drawable.onDraw(renderContext, resourceManager);
    }

    /**
     * Per-frame reset. The zeroed matrix is overwritten by setIdentityM in draw(), the scissor is
     * widened to the full viewport, and the save stacks are emptied so state from the previous
     * frame cannot leak in.
     */
    private void beginFrame() {
        Arrays.fill(mvpMatrix, 0f);
        Arrays.fill(translation, 0f);
        setScissor(0, 0, (int) viewportWidth, (int) viewportHeight);
        rotation = 0;
        matrixStack.clear();
        offsetStack.clear();
        scissorStack.clear();

        rotationStack.clear();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        setViewport(width, height);
    }

    /**
     * Called from onSurfaceChanged. The stored sizes feed the next frame's matrix and scissor and
     * the per-screen texture coordinate helpers.
     */
    public void setViewport(int width, int height) {
        glViewport(0, 0, width, height);
        viewportWidth = width;
        viewportHeight = height;
    }

    public void release() {
        releaseResources();
    }

    /**
     * Disposal runs only after a creation attempt. The flag is cleared in finally so that a
     * failing dispose is not retried on every call.
     */
    private void releaseResources() {
        if (resourcesCreated) {
            try {
                disposeResources();
            } finally {
                resourcesCreated = false;
            }
        }
    }

    /**
     * Disposes the render context, resource manager and both asset textures, then drops the vertex
     * buffers. Draw and upload calls need initialize to run again after this, since they all read
     * vertexBuffers.
     */
    private void disposeResources() {
        renderContext.dispose();
        resourceManager.dispose();
        gradientTexture.dispose();
        circleTexture.dispose();
        vertexBuffers = null;
    }

    /**
     * Draws independent segments of four floats (x1, y1, x2, y2) each from array[offset,
     * offset+length). Dashes and antialiasing select one of three textured triangle paths; only
     * the plain case uses GL_LINES with glLineWidth.
     */
    public final void drawLines(float[] array, int offset, int length, SolidPen pen) {
        setColor(pen.getColorCode());
        float thickness = pen.getThickness();
        if(pen.hasDashes()) {
            PixelTexture2D dashTexture = pen.dashTexture;
            float dashPeriod = pen.dashPeriod;
            if(pen.getAntialised()) {
                drawDashedAALines(array, offset, length, thickness, dashTexture, dashPeriod);
            }
            else {
                drawDashedLines(array, offset, length, thickness, dashTexture, dashPeriod);
            }
        } else if(pen.getAntialised()) {
            drawAALines(array, offset, length, thickness);
        }
        else
            drawLineChunks(array, offset, length, thickness);
    }

    private void drawLineChunks(float[] array, int offset, int length, float thickness) {
        // 1048576 floats is 262144 whole segments, so no segment is split across chunks. For
        // length 2097160 this draws two full chunks and then 8 floats.
        while (length > 1048576)//process by portion
        {
            drawLineChunk(array, offset, 1048576, thickness);
            length -= 1048576; offset += 1048576;
        }
        drawLineChunk(array, offset, length, thickness);
    }

    private void drawLineChunk(float[] array, int offset, int length, float thickness) {
        copyFloats(vertexBuffers.floatView, array, offset, length);
        // Two floats per vertex, so 8 floats give 4 vertices, which GL_LINES pairs into 2
        // segments.
        drawArrays(thickness, GL_LINES, length /2);
    }

    /**
     * Connected polyline counterpart of drawLines with the same four-way choice by pen.
     */
    public final void drawLineStrip(float[] array, int offset, int length, SolidPen pen) {
        setColor(pen.getColorCode());
        float thickness = pen.getThickness();
        if(pen.hasDashes()) {
            PixelTexture2D dashTexture = pen.dashTexture;
            float dashPeriod = pen.dashPeriod;
            if(pen.getAntialised()) {
                drawDashedAALineStrips(array, offset, length, thickness, dashTexture, dashPeriod);
            }
            else {
                drawDashedLineStrips(array, offset, length, thickness, dashTexture, dashPeriod);
            }
        } else if(pen.getAntialised()) {
            drawAALineStrips(array, offset, length, thickness);
        }
        else
        {
            drawLineStripChunks(array, offset, length, thickness);
        }
    }

    private void drawLineStripChunks(float[] array, int offset, int length, float thickness) {
        // Each strip chunk overlaps the next by one point: it draws 1048576 floats but advances
        // 1048574, so the last point of one chunk starts the next and the strip has no gap. For
        // length 1048580 the second call draws floats 1048574 to 1048579, three points.
        while (length > 1048576)//process by portion
        {
            drawLineStripChunk(array, offset, 1048576, thickness);
            length -= 1048574;
            offset += 1048574;
        }
        drawLineStripChunk(array, offset, length, thickness);
    }

    private void drawLineStripChunk(float[] array, int offset, int length, float thickness) {
        copyFloats(vertexBuffers.floatView, array, offset, length);
        drawArrays(thickness, GL_LINE_STRIP, length /2);
    }

    /**
     * Native copies from a Java array into the shared buffer views; the draw and upload paths call
     * them before each GL call that reads those buffers.
     */
    private static native void copyFloats(FloatBuffer floatView, float[] array, int offset, int length);
    private static native void copyIntegers(IntBuffer intView, int[] array, int offset, int length);

    /**
     * Plain-color draw from floatView. It assumes plainColorProgram is current, which resetProgram
     * guarantees after every other path.
     */
    private void drawArrays(float thickness, int primitive, int length) {
        glUniform4fv(plainColorProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(plainColorProgram.mvpLocation, 1, false, mvpMatrix, 0);

        glEnableVertexAttribArray(plainColorProgram.positionLocation);

        // Stride 8 bytes is two packed floats per vertex, read straight from the client-side
        // buffer.
        glVertexAttribPointer(plainColorProgram.positionLocation, 2, GL_FLOAT, false, 8, vertexBuffers.floatView);

        // Only line primitives use the width; triangle callers pass 1.
        glLineWidth(thickness);
        glDrawArrays(primitive, 0, length);
        // Disabled again so the next program starts with this attribute index off.
        glDisableVertexAttribArray(plainColorProgram.positionLocation);
    }

    /**
     * Antialiased solid segments. The native helper expands each segment into triangles with
     * coverage coordinates, shaded by coverageProgram with the gradient texture on the current
     * unit, which every method leaves at unit 0.
     */
    private void drawAALines(float[] array, int offset, int length, float thickness) {
        coverageProgram.useProgram();
        // Strokes switch to AdditiveAlpha only when needed and put back whatever mode was active,
        // so a caller's Disabled or AdditiveColor mode survives the call.
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniform4fv(coverageProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(coverageProgram.mvpLocation, 1, false, mvpMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glUniform1i(coverageProgram.textureLocation, 0);

        // 174760 is a multiple of 4 (43690 segments), so chunks split only between segments.
        while (length > 174760)//process by portion
        {
            drawAALinesChunk(array, offset, 174760, thickness);
            length -= 174760; offset += 174760;
        }
        drawAALinesChunk(array, offset, length, thickness);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    /**
     * Dashed segments without antialiasing: dashPatternProgram samples the pen's dash texture on
     * unit 0, and the native helper receives dashPeriod with each chunk.
     */
    private void drawDashedLines(float[] array, int offset, int length, float thickness, PixelTexture2D dashTexture, float dashPeriod) {
        dashPatternProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniform4fv(dashPatternProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(dashPatternProgram.mvpLocation, 1, false, mvpMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, dashTexture.textureId);
        glUniform1i(dashPatternProgram.textureLocation, 0);

        while (length > 174760)//process by portion
        {
            drawDashedLinesChunk(array, offset, 174760, thickness, dashPeriod, dashPatternProgram);
            length -= 174760; offset += 174760;
        }
        drawDashedLinesChunk(array, offset, length, thickness, dashPeriod, dashPatternProgram);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    /**
     * Dashed and antialiased: the dash texture goes on unit 1 and the gradient on unit 0, and the
     * program's two samplers are pointed at those units.
     */
    private void drawDashedAALines(float[] array, int offset, int length, float thickness, PixelTexture2D dashTexture, float dashPeriod) {
        dashedLineProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniform4fv(dashedLineProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(dashedLineProgram.mvpLocation, 1, false, mvpMatrix, 0);
        // Unit 1 is bound first and unit 0 is reselected last, so later methods that bind without
        // glActiveTexture still target unit 0.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, dashTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glUniform1i(dashedLineProgram.textureLocation, 0);
        glUniform1i(dashedLineProgram.dashTextureLocation, 1);

        while (length > 174760)//process by portion
        {
            drawDashedLinesChunk(array, offset, 174760, thickness, dashPeriod, dashedLineProgram);
            length -= 174760; offset += 174760;
        }
        drawDashedLinesChunk(array, offset, length, thickness, dashPeriod, dashedLineProgram);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    /**
     * The native helper writes positions to slice0 and coverage coordinates to slice1 and returns
     * the vertex count that is then drawn.
     */
    private void drawAALinesChunk(float[] array, int offset, int length, float thickness) {
        int count = setAALinesVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness);
        drawWithProgram(count, GL_TRIANGLES, coverageProgram);
    }

    /**
     * Shared by both dashed segment paths; the program argument decides which shader consumes the
     * same vertex layout.
     */
    private void drawDashedLinesChunk(float[] array, int offset, int length, float thickness, float dashPeriod, ShaderProgram program) {
        int count = setDashLinesVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness, dashPeriod);
        drawWithProgram(count, GL_TRIANGLES, program);
    }

    private static native int setDashLinesVertices(FloatBuffer buffer, FloatBuffer texCoord, float[] array, int offset, int length, float thickness, float dashPeriod);
    private static native int setAALinesVertices(FloatBuffer buffer, FloatBuffer texCoord, float[] array, int offset, int length, float thickness);

    /**
     * Antialiased solid strips, chunked like drawLineStripChunks but in smaller pieces.
     */
    private void drawAALineStrips(float[] array, int offset, int length, float thickness) {
        coverageProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniform4fv(coverageProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(coverageProgram.mvpLocation, 1, false, mvpMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glUniform1i(coverageProgram.textureLocation, 0);

        // Chunks of 58252 floats advance by 58250, repeating one point so consecutive chunks join.
        // For length 58260 the second chunk starts at offset 58250 and covers 10 floats, five
        // points.
        while (length > 58252)//process by portion
        {
            drawAALineStripChunk(array, offset, 58252, thickness);
            length -= 58250; offset += 58250;
        }
        drawAALineStripChunk(array, offset, length, thickness);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    /**
     * Same chunking as drawAALineStrips, with the dash texture on unit 0 and dashPatternProgram.
     */
    private void drawDashedLineStrips(float[] array, int offset, int length, float thickness, PixelTexture2D dashTexture, float dashPeriod) {
        dashPatternProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniform4fv(dashPatternProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(dashPatternProgram.mvpLocation, 1, false, mvpMatrix, 0);
        glBindTexture(GL_TEXTURE_2D, dashTexture.textureId);
        glUniform1i(dashPatternProgram.textureLocation, 0);

        while (length > 58252)//process by portion
        {
            drawDashedLineStripChunk(array, offset, 58252, thickness, dashPeriod);
            length -= 58250; offset += 58250;
        }
        drawDashedLineStripChunk(array, offset, length, thickness, dashPeriod);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    /**
     * Strip form of drawDashedAALines: dash texture on unit 1, gradient on unit 0, same one-point
     * overlap between chunks.
     */
    private void drawDashedAALineStrips(float[] array, int offset, int length, float thickness, PixelTexture2D dashTexture, float dashPeriod) {
        dashedLineProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniform4fv(dashedLineProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(dashedLineProgram.mvpLocation, 1, false, mvpMatrix, 0);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, dashTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glUniform1i(dashedLineProgram.textureLocation, 0);
        glUniform1i(dashedLineProgram.dashTextureLocation, 1);

        while (length > 58252)//process by portion
        {
            drawDashedAALineStripChunk(array, offset, 58252, thickness, dashPeriod);
            length -= 58250; offset += 58250;
        }
        drawDashedAALineStripChunk(array, offset, length, thickness, dashPeriod);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }


    private void drawAALineStripChunk(float[] array, int offset, int length, float thickness) {
        int count = setAALinesStripVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness);
        drawWithProgram(count, GL_TRIANGLES, coverageProgram);
    }

    private void drawDashedLineStripChunk(float[] array, int offset, int length, float thickness, float dashPeriod) {
        int count = setDashLinesStripVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness, dashPeriod);
        drawWithProgram(count, GL_TRIANGLES, dashPatternProgram);
    }

    /**
     * Uses the same vertex builder as the non-antialiased dashed strips; only the shader program
     * differs.
     */
    private void drawDashedAALineStripChunk(float[] array, int offset, int length, float thickness, float dashPeriod) {
        int count = setDashLinesStripVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness, dashPeriod);
        drawWithProgram(count, GL_TRIANGLES, dashedLineProgram);
    }

    private static native int setAALinesStripVertices(FloatBuffer buffer, FloatBuffer texCoord, float[] array, int offset, int length, float thickness);
    private static native int setDashLinesStripVertices(FloatBuffer buffer, FloatBuffer texCoord, float[] array, int offset, int length, float thickness, float dashPeriod);

    /**
     * Draws from slice0 (positions) and slice1 (texture coordinates), two packed floats each, with
     * whichever program the caller has already selected and configured.
     */
    private void drawWithProgram(int length, int primitive, ShaderProgram program) {
        glEnableVertexAttribArray(program.positionLocation);
        glEnableVertexAttribArray(program.texCoordLocation);

        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, 8, vertexBuffers.slice0);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 8, vertexBuffers.slice1);

        glDrawArrays(primitive, 0, length);
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);
    }

    /**
     * Fills triangle strips with the brush color through the plain-color path. Chunks advance by
     * 1048572 rather than 1048576 and repeat the last two vertices, since each strip triangle uses
     * the two vertices before it, so no triangle is lost at a boundary.
     */
    public void fillTriangleStrips(float[] array, int offset, int length, IBrush2D brush) {
        setColor(brush.getColorCode());
        while (length > 1048576)//process by portion
        {
            drawTriangleStripChunk(array, offset, 1048576);
            length -= 1048572; offset += 1048572;
        }
        drawTriangleStripChunk(array, offset, length);
    }

    private void drawTriangleStripChunk(float[] array, int offset, int length) {
        copyFloats(vertexBuffers.floatView, array, offset, length);
        // Thickness 1 is passed because glLineWidth does not affect triangles.
        drawArrays(1, GL_TRIANGLE_STRIP, length / 2);
    }

    /**
     * Textured strips: the brush texture is bound to unit 0 and textureProgram gets the white
     * tint. Texture coordinates are computed by the native helper from the vertex positions and
     * the viewport size.
     */
    public void fillTexturedTriangleStrips(float[] array, int offset, int length, TextureBrush brush) {
        setColor(ColorUtil.White);
        glBindTexture(GL_TEXTURE_2D, brush.texture.textureId);

        textureProgram.useProgram();
        glUniform1i(textureProgram.textureLocation, 0);
        glUniform4fv(textureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(textureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        // Chunks of 524288 floats advance by 524284, so two vertices repeat at each boundary and
        // the strip stays connected, the same overlap rule as fillTriangleStrips.
        while (length > 524288)//process by portion
        {
            drawTexturedTriangleStripChunk(array, offset, 524288);
            length -= 524284; offset += 524284;
        }
        drawTexturedTriangleStripChunk(array, offset, length);
        resetProgram();
    }

    private void drawTexturedTriangleStripChunk(float[] array, int offset, int length) {
        copyFloats(vertexBuffers.slice0, array, offset, length);
        setTriangleStripsTexCoordsPerScreen(vertexBuffers.slice1, array, offset, length, viewportWidth, viewportHeight);
        drawWithProgram(length/2, GL_TRIANGLE_STRIP, textureProgram);
    }

    private static native void setTriangleStripsTexCoordsPerScreen(FloatBuffer texCoords, float[] array, int offset, int length, float viewportWidth, float viewportHeight);

    /**
     * Rects are four floats each; each becomes two triangles, six vertices, with texture
     * coordinates generated per rect. Both mapping-mode branches use chunks of 174760 floats,
     * 43690 rects.
     */
    public void fillTexturedRects(float[] array, int offset, int length, TextureBrush brush) {
        textureProgram.useProgram();
        glBindTexture(GL_TEXTURE_2D, brush.texture.textureId);
        glUniform1i(textureProgram.textureLocation, 0);
        glUniform4fv(textureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(textureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        switch (brush.mappingMode) {
            case PerScreen:
                while (length > 174760)//process by portion
                {
                    drawRectChunkPerScreen(array, offset, 174760);
                    length -= 174760; offset += 174760;
                }
                drawRectChunkPerScreen(array, offset, length);
                break;
            default:
                while (length > 174760)//process by portion
                {
                    drawRectChunkPerPrimitive(array, offset, 174760);
                    length -= 174760; offset += 174760;
                }
                drawRectChunkPerPrimitive(array, offset, length);
                break;
        }
        resetProgram();
    }

    private void drawRectChunkPerScreen(float[] array, int offset, int length) {
        setRectTexCoordPerPrimitive(vertexBuffers.slice1, length);
        setRectVertices(vertexBuffers.slice0, array, offset, length);
        // length/4*6 converts floats to vertices: 8 floats, two rects, give 12 vertices.
        drawWithProgram(length/4*6, GL_TRIANGLES, textureProgram);
    }

    private void drawRectChunkPerPrimitive(float[] array, int offset, int length) {
        setRectTexCoordPerPrimitive(vertexBuffers.slice1, length);
        setRectVertices(vertexBuffers.slice0, array, offset, length);
        drawWithProgram(length/4*6, GL_TRIANGLES, textureProgram);
    }

    /**
     * Draws a PixelTexture2D over rects with bgraTextureProgram, with the same rect layout and
     * chunking as fillTexturedRects.
     */
    public void drawTextureRects(float[] array, int offset, int length, PixelTexture2D texture) {
        bgraTextureProgram.useProgram();
        glBindTexture(GL_TEXTURE_2D, texture.textureId);
        glUniform1i(bgraTextureProgram.textureLocation, 0);
        glUniform4fv(bgraTextureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(bgraTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);
        while (length > 174760)//process by portion
        {
            drawBgraRectChunk(array, offset, 174760);
            length -= 174760; offset += 174760;
        }
        drawBgraRectChunk(array, offset, length);
        resetProgram();
    }

    private void drawBgraRectChunk(float[] array, int offset, int length) {
        setRectTexCoordPerPrimitive(vertexBuffers.slice1, length);
        setRectVertices(vertexBuffers.slice0, array, offset, length);
        drawWithProgram(length/4*6, GL_TRIANGLES, bgraTextureProgram);
    }

    private static native void setRectVertices(FloatBuffer buffer, float[] array, int offset, int length);
    private static native void setRectTexCoordPerPrimitive(FloatBuffer texCoord, int length);

    /**
     * Solid rects through the plain-color path; 349524 floats is 87381 rects, which one chunk
     * turns into 524286 vertices.
     */
    public void fillRects(float[] array, int offset, int length, IBrush2D brush) {
        setColor(brush.getColorCode());
        while (length > 349524)//process by portion
        {
            fillRectChunk(array, offset, 349524);
            length -= 349524; offset += 349524;
        }
        fillRectChunk(array, offset, length);
    }

    private void fillRectChunk(float[] array, int offset, int length) {
        setRectVertices(vertexBuffers.floatView, array, offset, length);
        drawArrays(1, GL_TRIANGLES, length/4*6);
    }

    /**
     * Outlines rects with GL_LINES; 262144 floats is 65536 rects per chunk.
     */
    public void drawRectLines(float[] array, int offset, int length, IPen2D pen) {
        setColor(pen.getColorCode());
        float thickness = pen.getThickness();
        while (length > 262144)//process by portion
        {
            drawRectLineChunk(array, offset, 262144, thickness);
            length -= 262144; offset += 262144;
        }
        drawRectLineChunk(array, offset, length, thickness);
    }

    private void drawRectLineChunk(float[] array, int offset, int length, float thickness) {
        setRectLines(vertexBuffers.floatView, array, offset, length, thickness);
        // Each rect of four floats becomes four edges of two vertices, so the vertex count is
        // length*2: 4 floats give 8 vertices.
        drawArrays(thickness, GL_LINES, length*2);
    }

    private static native void setRectLines(FloatBuffer buffer, float[] array, int offset, int length, float thickness);

    /**
     * One ellipse per two-float point, sized by sizeX and sizeY, each a six-vertex quad sampling
     * circleTexture. Nothing is chunked here, so the whole point list goes into slice0 and slice1
     * in one call.
     */
    public void drawEllipses(float[] points, int offset, int length, float sizeX, float sizeY, int color) {
        circleProgram.useProgram();
        // Bound on the current unit, which is unit 0 because every method that changes units ends
        // on unit 0.
        glBindTexture(GL_TEXTURE_2D, circleTexture.textureId);
        glUniform1i(circleProgram.circleTextureLocation, 0);
        setColor(color);
        glUniform4fv(circleProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(circleProgram.mvpLocation, 1, false, mvpMatrix, 0);
        setEllipsesPerPrimitive(vertexBuffers.slice0, vertexBuffers.slice1, points, offset, length, sizeX, sizeY);
        // length/2*6: 4 floats, two points, give 12 vertices.
        drawWithProgram(length/2*6, GL_TRIANGLES, circleProgram);
        resetProgram();
    }

    private static native void setEllipsesPerScreen(FloatBuffer buffer, FloatBuffer texCoords, float[] points, int offset, int length, float sizeX, float sizeY, float viewportWidth, float viewportHeight);
    private static native void setEllipsesPerPrimitive(FloatBuffer buffer, FloatBuffer texCoords, float[] points, int offset, int length, float sizeX, float sizeY);

    /**
     * Vertices are built before the program switch. PerScreen passes the viewport size to the
     * native helper; any other mapping mode uses per-primitive coordinates. The circle texture
     * sits on unit 1 and the brush texture on unit 0.
     */
    public void drawTexturedEllipses(float[] points, int offset, int length, float sizeX, float sizeY, TextureBrush brush, float opacity) {
        switch (brush.mappingMode) {
            case PerScreen:
                setEllipsesPerScreen(vertexBuffers.slice0, vertexBuffers.slice1, points, offset, length, sizeX, sizeY, viewportWidth, viewportHeight);
                break;
            default:
                setEllipsesPerPrimitive(vertexBuffers.slice0, vertexBuffers.slice1, points, offset, length, sizeX, sizeY);
                break;
        }

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, circleTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, brush.texture.textureId);

        circleTextureProgram.useProgram();
        glUniform1i(circleTextureProgram.circleTextureLocation, 1);
        glUniform1i(circleTextureProgram.textureLocation, 0);
        glUniformMatrix4fv(circleTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        drawWithProgram(length/2*6, GL_TRIANGLES, circleTextureProgram);
        resetProgram();
    }

    /**
     * Sprites are two floats each. The texture's width and height go to the native helper with
     * each chunk of 87380 floats (43690 sprites).
     */
    public void drawSprites(PixelTexture2D texture2D, float[] array, int offset, int length) {
        textureProgram.useProgram();
        glBindTexture(GL_TEXTURE_2D, texture2D.textureId);
        glUniform1i(textureProgram.textureLocation, 0);
        glUniform4fv(textureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(textureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        while (length > 87380)//process by portion
        {
            drawSpriteChunk(texture2D, array, offset, 87380);
            length -= 87380; offset += 87380;
        }
        drawSpriteChunk(texture2D, array, offset, length);
        resetProgram();
    }

    private void drawSpriteChunk(PixelTexture2D texture2D, float[] array, int offset, int length) {
        setSpritesVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, texture2D.getWidth(), texture2D.getHeight());
        // Each sprite becomes six vertices: 4 floats give 12.
        drawWithProgram(length/2*6, GL_TRIANGLES, textureProgram);
    }

    /**
     * Like drawSprites, but sampling a CanvasTexture2D's SurfaceTexture through the
     * external-texture program.
     */
    public void drawSurfaceSprites(CanvasTexture2D texture2D, float[] array, int offset, int length) {
        externalTextureProgram.useProgram();
        // updateTexImage latches the newest frame and binds it to the external texture target,
        // which is why no glBindTexture follows. It must run on the thread that owns the GL
        // context.
        texture2D.surfaceTexture.updateTexImage();
        glUniform1i(externalTextureProgram.textureLocation, 0);
        glUniform4fv(externalTextureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(externalTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        while (length > 87380)//process by portion
        {
            drawSurfaceSpriteChunk(texture2D, array, offset, 87380);
            length -= 87380; offset += 87380;
        }
        drawSurfaceSpriteChunk(texture2D, array, offset, length);
        resetProgram();
    }

    private void drawSurfaceSpriteChunk(CanvasTexture2D texture2D, float[] array, int offset, int length) {
        setSpritesVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, texture2D.getWidth(), texture2D.getHeight());
        drawWithProgram(length/2*6, GL_TRIANGLES, externalTextureProgram);
    }

    private static native void setSpritesVertices(FloatBuffer buffer, FloatBuffer texCoords, float[] array, int offset, int length, int textureWidth, int textureHeight);

    /**
     * Draws text in one batch. The native helper turns the lines and the float array into glyph
     * quads using the atlas characters, glyph UVs, atlas size and font scale, and returns the
     * vertex count. The color reaches the shader through tintedTextureProgram's color uniform.
     */
    public void drawText(OpenGLFont font, int color, String[] lines, float[] array, int length) {
        setColor(color);
        GlyphAtlas atlas = font.atlas;
        int count = setTextVertices(vertexBuffers.slice0, vertexBuffers.slice1, lines, array, length, atlas.characters, atlas.characters.length(), atlas.glyphUvs, atlas.atlasSize, font.scale);
        tintedTextureProgram.useProgram();
        glBindTexture(GL_TEXTURE_2D, atlas.texture.textureId);
        glUniform1i(tintedTextureProgram.textureLocation, 0);
        glUniform4fv(tintedTextureProgram.colorLocation, 1, colorComponents, 0);
        glUniformMatrix4fv(tintedTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);
        drawWithProgram(count, GL_TRIANGLES, tintedTextureProgram);
        resetProgram();
    }

    private static native int setTextVertices(FloatBuffer buffer, FloatBuffer texCoords, String[] lines, float[] array, int length, String characters, int characterCount, float[] glyphUvs, int[] atlasSize, float scale);

    /**
     * Replaces a width by height region of level 0 at (x, y). Pixels are staged through intView as
     * one int per pixel, matching four unsigned bytes of GL_RGBA, so a 16 by 16 region copies 256
     * ints.
     */
    public void uploadTextureSubImage(PixelTexture2D texture2D, int x, int y, int width, int height, int[] pixels, int offset) {
        copyIntegers(vertexBuffers.intView, pixels, offset, width*height);
        glBindTexture(GL_TEXTURE_2D, texture2D.textureId);
        glTexSubImage2D(GL_TEXTURE_2D, 0, x, y, width, height, GL_RGBA, GL_UNSIGNED_BYTE, vertexBuffers.intView);
    }

    /**
     * Rects filled from a SurfaceTexture frame, with the same layout and chunking as
     * drawTextureRects.
     */
    public void drawSurfaceRects(float[] array, int offset, int length, CanvasTexture2D texture2D) {
        externalTextureProgram.useProgram();
        texture2D.surfaceTexture.updateTexImage();

        glUniform1i(externalTextureProgram.textureLocation, 0);
        glUniform4fv(externalTextureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(externalTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);
        while (length > 174760)//process by portion
        {
            drawExternalRectChunk(array, offset, 174760);
            length -= 174760; offset += 174760;
        }
        drawExternalRectChunk(array, offset, length);
        resetProgram();
    }

    private void drawExternalRectChunk(float[] array, int offset, int length) {
        setRectTexCoordPerPrimitive(vertexBuffers.slice1, length);
        setRectVertices(vertexBuffers.slice0, array, offset, length);
        drawWithProgram(length/4*6, GL_TRIANGLES, externalTextureProgram);
    }

    /**
     * Reallocates level 0 at width by height with the given pixels, staged through intView as in
     * uploadTextureSubImage, on the texture bound to the current unit.
     */
    public void uploadTexture(PixelTexture2D texture2D, int width, int height, int[] pixels, int offset) {
        copyIntegers(vertexBuffers.intView, pixels, offset, width*height);
        glBindTexture(GL_TEXTURE_2D, texture2D.textureId);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, vertexBuffers.intView);
    }

    /**
     * Saves the matrix, scissor, translation and rotation. Each call must be matched by one
     * popState; beginFrame discards anything left at the end of a frame.
     */
    public void pushState() {
        matrixStack.push(mvpMatrix);
        scissorStack.push(scissorRect);
        offsetStack.push(translation);
        rotationStack.push(rotation);
    }

    /**
     * The rectangle is sent to glScissor again because copying into scissorRect alone does not
     * change GL state, whereas the matrix is read fresh by every draw.
     */
    public void popState() {
        matrixStack.pop(mvpMatrix);
        scissorStack.pop(scissorRect);
        offsetStack.pop(translation);
        rotation = rotationStack.pop();
        glScissor(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
    }

    /**
     * translateM post-multiplies, so the offset is applied in the current scaled and rotated
     * coordinates.
     */
    public void translate(float x, float y) {
        Matrix.translateM(mvpMatrix, 0, x, y, 0);
        translation[0] += x;
        translation[1] += y;
    }

    /**
     * Scales x and y of the current transform and z to 0, like the base matrix. It is not tracked
     * in translation or rotation and is undone only through popState.
     */
    public void scale(float x, float y) {
        Matrix.scaleM(mvpMatrix, 0, x, y, 0);
    }

    /**
     * Coordinates are window pixels with the origin at the bottom-left, as glScissor uses them,
     * independent of the current matrix.
     */
    public void setScissor(int x, int y, int w, int h) {
        scissorRect[0] = x;
        scissorRect[1] = y;
        scissorRect[2] = w;
        scissorRect[3] = h;
        glScissor(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
    }


    /**
     * Rotates about the z axis. rotation collects radians, so rotate(90) adds about 1.5708.
     */
    public void rotate(float degrees) {
        Matrix.rotateM(mvpMatrix, 0, degrees, 0, 0, 1);
        rotation += degrees * (float) Math.PI / 180f;
    }

    /**
     * Returns the live array, so the caller sees later translate and popState changes, and any
     * write to it changes the renderer's record.
     */
    public float[] getTranslation() {
        return translation;
    }


    /**
     * Same four-way dispatch as drawLines, but every path samples the pen's texture brush instead
     * of a flat color.
     */
    public void drawBrushLines(float[] array, int offset, int length, PenBrushGL pen) {
        float thickness = pen.getThickness();
        if(pen.hasDashes()) {
            if (pen.getAntialised()) {
                drawBrushDashedAALines(array, offset, length, thickness, pen);
            }
            else {
                drawBrushDashedLines(array, offset, length, thickness, pen);
            }
        } else if(pen.getAntialised()) {
            drawBrushAALines(array, offset, length, thickness, pen);
        }
        else
            drawBrushLinesTextured(array, offset, length, thickness, pen);
    }

    /**
     * Non-antialiased, undashed brush segments: the native helper builds quads with texture
     * coordinates derived from the viewport size, drawn with textureProgram and a white tint on
     * unit 0.
     */
    private void drawBrushLinesTextured(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);

        textureProgram.useProgram();
        glUniform1i(textureProgram.textureLocation, 0);
        glUniform4fv(textureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(textureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        while (length > 174760)//process by portion
        {
            drawBrushLineChunk(array, offset, 174760, thickness);
            length -= 174760; offset += 174760;
        }
        drawBrushLineChunk(array, offset, length, thickness);
        resetProgram();
    }

    private void drawBrushLineChunk(float[] array, int offset, int length, float thickness) {
        setTexturedLinesVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness, viewportWidth, viewportHeight);
        // Each segment of four floats becomes six vertices: 8 floats give 12.
        drawWithProgram(length/4*6, GL_TRIANGLES, textureProgram);
    }

    private static native int setTexturedLinesVertices(FloatBuffer buffer, FloatBuffer texCoord, float[] array, int offset, int length, float thickness, float viewportWidth, float viewportHeight);

    /**
     * Antialiased brush segments use three attribute streams: positions in slice2, gradient
     * coordinates in slice3 and brush coordinates in slice4. The brush texture is on unit 0
     * (fillTextureLocation) and the gradient on unit 1 (textureLocation).
     */
    private void drawBrushAALines(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        textureFillProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniformMatrix4fv(textureFillProgram.mvpLocation, 1, false, mvpMatrix, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);
        glUniform1i(textureFillProgram.fillTextureLocation, 0);
        glUniform1i(textureFillProgram.textureLocation, 1);

        // Each chunk starts 38832 floats (9708 segments) after the previous one, so every chunk
        // begins on a segment boundary.
        while (length > 38834)//process by portion
        {
            drawBrushAALineChunk(array, offset, 38834, thickness);
            length -= 38832; offset += 38832;
        }

        drawBrushAALineChunk(array, offset, length, thickness);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    private void drawBrushAALineChunk(float[] array, int offset, int length, float thickness) {
        setTexturedAALinesVertices(vertexBuffers.slice2, vertexBuffers.slice3, vertexBuffers.slice4, array, offset, length, thickness, viewportWidth, viewportHeight);
        drawFillTriangles(length/4*6, textureFillProgram);
    }

    /**
     * Three-stream counterpart of drawWithProgram for the fill programs; all three streams are
     * packed two floats per vertex.
     */
    private void drawFillTriangles(int count, FillProgramBase program) {
        glEnableVertexAttribArray(program.positionLocation);
        glEnableVertexAttribArray(program.texCoordLocation);
        glEnableVertexAttribArray(program.fillTexCoordLocation);

        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, 8, vertexBuffers.slice2);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 8, vertexBuffers.slice3);
        glVertexAttribPointer(program.fillTexCoordLocation, 2, GL_FLOAT, false, 8, vertexBuffers.slice4);

        glDrawArrays(GL_TRIANGLES, 0, count);
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);
        glDisableVertexAttribArray(program.fillTexCoordLocation);
    }

    /**
     * Dashed brush segments without antialiasing: brush texture on unit 0, dash texture on unit 1,
     * with the vertex count returned by the native helper.
     */
    private void drawBrushDashedLines(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        strokeTextureProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        float dashPeriod = pen.dashPeriod;

        glUniformMatrix4fv(strokeTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        // Bound before any glActiveTexture call, so it relies on unit 0 being active on entry.
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, pen.dashTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glUniform1i(strokeTextureProgram.fillTextureLocation, 0);
        glUniform1i(strokeTextureProgram.textureLocation, 1);

        while (length > 38834)//process by portion
        {
            drawBrushDashedLineChunk(array, offset, 38834, thickness, dashPeriod);
            length -= 38832; offset += 38832;
        }
        drawBrushDashedLineChunk(array, offset, length, thickness, dashPeriod);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    private void drawBrushDashedLineChunk(float[] array, int offset, int length, float thickness, float dashPeriod) {
        int count = setTexturedDashLinesVertices(vertexBuffers.slice2, vertexBuffers.slice3, vertexBuffers.slice4, array, offset, length, thickness, dashPeriod, viewportWidth, viewportHeight);
        drawFillTriangles(count, strokeTextureProgram);
    }

    /**
     * Dashed antialiased brush segments use three units: brush on 0, gradient on 1, dash on 2.
     */
    private void drawBrushDashedAALines(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        dashedTextureProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        float dashPeriod = pen.dashPeriod;

        glUniformMatrix4fv(dashedTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, pen.dashTexture.textureId);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);
        glUniform1i(dashedTextureProgram.fillTextureLocation, 0);
        glUniform1i(dashedTextureProgram.textureLocation, 1);
        glUniform1i(dashedTextureProgram.dashTextureLocation, 2);

        while (length > 38834)//process by portion
        {
            drawBrushDashedAALineChunk(array, offset, 38834, thickness, dashPeriod);
            length -= 38832; offset += 38832;
        }
        drawBrushDashedAALineChunk(array, offset, length, thickness, dashPeriod);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    private void drawBrushDashedAALineChunk(float[] array, int offset, int length, float thickness, float dashPeriod) {
        int count = setTexturedDashLinesVertices(vertexBuffers.slice2, vertexBuffers.slice3, vertexBuffers.slice4, array, offset, length, thickness, dashPeriod, viewportWidth, viewportHeight);
        drawFillTriangles(count, dashedTextureProgram);
    }


    /**
     * Strip counterpart of drawBrushLines with the same dispatch.
     */
    public void drawBrushLineStrips(float[] array, int offset, int length, PenBrushGL pen) {
        float thickness = pen.getThickness();
        if(pen.hasDashes()) {
            if (pen.getAntialised()) {
                drawBrushDashedAALineStrips(array, offset, length, thickness, pen);
            }
            else {
                drawBrushDashedLineStrips(array, offset, length, thickness, pen);
            }
        } else if(pen.getAntialised()) {
            drawBrushAALineStrips(array, offset, length, thickness, pen);
        }
        else
            drawBrushLineStripsTextured(array, offset, length, pen);
    }


    /**
     * Textured brush strips: 58252-float chunks advancing by 58250 repeat one point at each
     * boundary to keep the strip joined.
     */
    private void drawBrushLineStripsTextured(float[] array, int offset, int length, PenBrushGL pen) {
        float thickness = pen.getThickness();
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);

        textureProgram.useProgram();
        glUniform1i(textureProgram.textureLocation, 0);
        glUniform4fv(textureProgram.colorLocation, 1, white, 0);
        glUniformMatrix4fv(textureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        while (length > 58252)//process by portion
        {
            drawBrushLineStripChunk(array, offset, 58252, thickness);
            length -= 58250; offset += 58250;
        }
        drawBrushLineStripChunk(array, offset, length, thickness);
        resetProgram();
    }

    private void drawBrushLineStripChunk(float[] array, int offset, int length, float thickness) {
        int count = setTexturedLinesStripVertices(vertexBuffers.slice0, vertexBuffers.slice1, array, offset, length, thickness, viewportWidth, viewportHeight);
        drawWithProgram(count, GL_TRIANGLES, textureProgram);
    }

    /**
     * Antialiased brush strips with the same unit layout as drawBrushAALines; 38834-float chunks
     * advancing by 38832 repeat one point at each boundary.
     */
    private void drawBrushAALineStrips(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        textureFillProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        glUniformMatrix4fv(textureFillProgram.mvpLocation, 1, false, mvpMatrix, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);
        glUniform1i(textureFillProgram.fillTextureLocation, 0);
        glUniform1i(textureFillProgram.textureLocation, 1);

        while (length > 38834)//process by portion
        {
            drawBrushAALineStripChunk(array, offset, 38834, thickness);
            length -= 38832; offset += 38832;
        }

        drawBrushAALineStripChunk(array, offset, length, thickness);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    private void drawBrushAALineStripChunk(float[] array, int offset, int length, float thickness) {
        int count = setTexturedAALinesStripVertices(vertexBuffers.slice2, vertexBuffers.slice3, vertexBuffers.slice4, array, offset, length, thickness, viewportWidth, viewportHeight);
        drawFillTriangles(count, textureFillProgram);
    }

    /**
     * Dashed brush strips: brush on unit 0 and dash on unit 1, with the same 38834/38832 chunk
     * overlap.
     */
    private void drawBrushDashedLineStrips(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        strokeTextureProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        float dashPeriod = pen.dashPeriod;

        glUniformMatrix4fv(strokeTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, pen.dashTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);
        glUniform1i(strokeTextureProgram.fillTextureLocation, 0);
        glUniform1i(strokeTextureProgram.textureLocation, 1);

        while (length > 38834)//process by portion
        {
            drawBrushDashedLineStripChunk(array, offset, 38834, thickness, dashPeriod);
            length -= 38832; offset += 38832;
        }
        drawBrushDashedLineStripChunk(array, offset, length, thickness, dashPeriod);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    private void drawBrushDashedLineStripChunk(float[] array, int offset, int length, float thickness, float dashPeriod) {
        int count = setTexturedDashLinesStripVertices(vertexBuffers.slice2, vertexBuffers.slice3, vertexBuffers.slice4, array, offset, length, thickness, dashPeriod, viewportWidth, viewportHeight);
        drawFillTriangles(count, strokeTextureProgram);
    }

    /**
     * Dashed antialiased brush strips: brush on unit 0, gradient on 1, dash on 2, with the same
     * chunk overlap.
     */
    private void drawBrushDashedAALineStrips(float[] array, int offset, int length, float thickness, PenBrushGL pen) {
        dashedTextureProgram.useProgram();
        BlendMode oldMode = this.blendMode;
        if(this.blendMode != BlendMode.AdditiveAlpha)
            setBlendMode(BlendMode.AdditiveAlpha);

        float dashPeriod = pen.dashPeriod;

        glUniformMatrix4fv(dashedTextureProgram.mvpLocation, 1, false, mvpMatrix, 0);

        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, pen.dashTexture.textureId);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, gradientTexture.textureId);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, pen.textureBrush.texture.textureId);
        glUniform1i(dashedTextureProgram.fillTextureLocation, 0);
        glUniform1i(dashedTextureProgram.textureLocation, 1);
        glUniform1i(dashedTextureProgram.dashTextureLocation, 2);

        while (length > 38834)//process by portion
        {
            drawBrushDashedAALineStripChunk(array, offset, 38834, thickness, dashPeriod);
            length -= 38832; offset += 38832;
        }
        drawBrushDashedAALineStripChunk(array, offset, length, thickness, dashPeriod);
        resetProgram();
        if(oldMode != BlendMode.AdditiveAlpha)
            setBlendMode(oldMode);
    }

    private void drawBrushDashedAALineStripChunk(float[] array, int offset, int length, float thickness, float dashPeriod) {
        int count = setTexturedDashLinesStripVertices(vertexBuffers.slice2, vertexBuffers.slice3, vertexBuffers.slice4, array, offset, length, thickness, dashPeriod, viewportWidth, viewportHeight);
        drawFillTriangles(count, dashedTextureProgram);
    }

    private static native int setTexturedLinesStripVertices(FloatBuffer buffer, FloatBuffer texCoord, float[] array, int offset, int length, float thickness, float viewportWidth, float viewportHeight);
    /**
     * These builders fill the position, stroke-coordinate and brush-coordinate buffers that
     * drawFillTriangles reads, and their return value is used as the vertex count for
     * glDrawArrays.
     */
    private static native int setTexturedDashLinesStripVertices(FloatBuffer buffer, FloatBuffer texCoord, FloatBuffer fillTexCoord, float[] array, int offset, int length, float thickness, float dashPeriod, float viewportWidth, float viewportHeight);
    private static native int setTexturedAALinesStripVertices(FloatBuffer buffer, FloatBuffer texCoord, FloatBuffer fillTexCoord, float[] array, int offset, int length, float thickness, float viewportWidth, float viewportHeight);

    private static native int setTexturedDashLinesVertices(FloatBuffer buffer, FloatBuffer texCoord, FloatBuffer fillTexCoord, float[] array, int offset, int length, float thickness, float dashPeriod, float viewportWidth, float viewportHeight);
    private static native int setTexturedAALinesVertices(FloatBuffer buffer, FloatBuffer texCoord, FloatBuffer fillTexCoord, float[] array, int offset, int length, float thickness, float viewportWidth, float viewportHeight);

}
