/*
 * A view that can be invalidated, is drawn by a pluggable renderer and can be copied into a
 * Bitmap.
 */
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.IInvalidatableElement;
import com.ixvevio.core.framework.IView;

public interface IRenderSurface extends IView, IInvalidatableElement {
    void setRenderer(IRenderSurfaceRenderer renderer);
    boolean supportsTransparency();
    void exportToBitmap(Bitmap bitmap);
}
