/*
 * Adds no members to GLSurfaceView.Renderer; it only names the type.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLSurfaceView;

interface GLRenderer extends GLSurfaceView.Renderer {
}
