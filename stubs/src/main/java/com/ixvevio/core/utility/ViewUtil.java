/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.utility;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.ixvevio.core.framework.IHitTestable;
import com.ixvevio.core.framework.IView;

/**
 * Hit tests of a view against its own bounds or against another view, from the views' positions
 * in their window.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * Whether x, y, in the view's own coordinates, lies within the view.
     */
    public static boolean isPointWithinBounds(View view, float x, float y) {
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    /**
     * Whether x, y, in the coordinates of relative, lies within the view.
     */
    public static boolean isPointWithinBounds(View view, float x, float y, IHitTestable relative) {
        final RectF bounds = new RectF();
        return getBoundsRelativeTo(view, relative, bounds) && bounds.contains(x, y);
    }

    /**
     * The view's bounds in the coordinates of relative; false when relative is not a view.
     */
    public static boolean getBoundsRelativeTo(View view, IHitTestable relative, Rect rect) {
        final int[] offset = offsetTo(view, relative);
        if (offset == null) {
            return false;
        }
        rect.set(offset[0], offset[1], offset[0] + view.getWidth(), offset[1] + view.getHeight());
        return true;
    }

    public static boolean getBoundsRelativeTo(View view, IHitTestable relative, RectF rect) {
        final int[] offset = offsetTo(view, relative);
        if (offset == null) {
            return false;
        }
        rect.set(offset[0], offset[1], offset[0] + view.getWidth(), offset[1] + view.getHeight());
        return true;
    }

    /**
     * Moves a point in the view's coordinates into the coordinates of relative.
     */
    public static boolean translatePoint(View view, PointF point, IHitTestable relative) {
        final int[] offset = offsetTo(view, relative);
        if (offset == null) {
            return false;
        }
        point.offset(offset[0], offset[1]);
        return true;
    }

    private static int[] offsetTo(View view, IHitTestable relative) {
        if (!(relative instanceof IView)) {
            return null;
        }
        final int[] location = new int[2];
        final int[] relativeLocation = new int[2];
        view.getLocationInWindow(location);
        ((IView) relative).getView().getLocationInWindow(relativeLocation);
        location[0] -= relativeLocation[0];
        location[1] -= relativeLocation[1];
        return location;
    }
}
