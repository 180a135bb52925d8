/*
 * A view that takes a renderer, reports whether it supports transparency and exports into a given
 * Bitmap.
 */
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.IInvalidatableElement;
import com.ixvevio.core.framework.IView;

public interface IRenderSurface extends IInvalidatableElement, IView {
    void setRenderer(IRenderSurfaceRenderer renderer);

    boolean supportsTransparency();

    void exportToBitmap(Bitmap bitmap);
}
