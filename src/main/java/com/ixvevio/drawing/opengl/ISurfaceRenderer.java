/*
 * Package-local alias for GLSurfaceView.Renderer that adds no methods of its own.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLSurfaceView;

interface ISurfaceRenderer extends GLSurfaceView.Renderer {}
