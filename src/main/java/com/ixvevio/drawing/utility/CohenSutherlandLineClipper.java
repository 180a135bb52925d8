package com.ixvevio.drawing.utility;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvevio.core.common.Size;

/**
 * Clips a segment to clipBounds in place using Cohen-Sutherland outcodes. Bit 8 means above top
 * and 4 means below bottom, so top is the smaller y.
 */
public final class CohenSutherlandLineClipper {

    public final RectF clipBounds;

    public CohenSutherlandLineClipper(RectF clipBounds) {
        this.clipBounds = clipBounds;
    }

    public CohenSutherlandLineClipper(Size viewportSize) {
        this(new RectF(0, 0, viewportSize.width, viewportSize.height));
    }

    /**
     * Each pass moves the outside endpoint onto a boundary and recomputes its code, until both
     * codes are 0 (accept) or share a bit (reject). Points stay modified even when false is
     * returned.
     */
    private boolean clipSegment(
            PointF firstPoint,
            PointF secondPoint,
            byte firstPointTypeCode,
            byte secondPointTypeCode) {
        // Here we first check trivial cases:
        //
        // 1) If both points' type codes are zero points are
        // just IN
        if (firstPointTypeCode == 0 && secondPointTypeCode == 0) {
            return true;
        }

        double x0 = firstPoint.x;
        double y0 = firstPoint.y;

        double x1 = secondPoint.x;
        double y1 = secondPoint.y;

        double xK = 0;
        double yK = 0;

        // Here we update this variables
        float xKLocal;
        float yKLocal;

        // 2) if any two has 1 set it means that both
        // points at the same side, so it would be trivially
        // rejected
        // 1010 & 0100 = 0000 - we cannot reject this line
        // 1010 & 1001 = 1000 - we can reject this line
        while (true) {
            // ex. here point coords are:
            // 0000
            // 0000
            // we should accept this line
            if ((firstPointTypeCode | secondPointTypeCode) == 0) {
                // the subsegment is considered to be inside of the region;
                return true;
            }

            // ex. here point coords are:
            // we should ignore this line
            // 1000
            // 1000
            if ((firstPointTypeCode & secondPointTypeCode) != 0) {
                // the subsegment is entirely outside of the region;
                return false;
            }
            // ex. here point coords are:
            // 1000
            // 0000
            byte pointTypeCode = firstPointTypeCode != 0 ? firstPointTypeCode : secondPointTypeCode;

            // Edges are tried in the order top, bottom, right, left. A corner point is moved to
            // top or bottom first, and its remaining bit is handled on a later pass.
            if ((pointTypeCode & 8) != 0) {
                // y = y_min
                yK = clipBounds.top;
                // y1 differs from y0 here. Only one point has this bit, because a shared bit would
                // have been rejected, so the boundary lies between the two y values.
                xK = x0 + (x1 - x0) * (yK - y0) / (y1 - y0);
            } else if ((pointTypeCode & 4) != 0) {
                // y = y_max
                yK = clipBounds.bottom;
                xK = x0 + (x1 - x0) * (yK - y0) / (y1 - y0);
            } else if ((pointTypeCode & 2) != 0) {
                // x = x_max
                xK = clipBounds.right;
                yK = y0 + (y1 - y0) * (xK - x0) / (x1 - x0);
            } else if ((pointTypeCode & 1) != 0) {
                //x = x-min
                xK = clipBounds.left;
                yK = y0 + (y1 - y0) * (xK - x0) / (x1 - x0);
            }

            xKLocal = (float) xK;
            yKLocal = (float) yK;

            // When the first code is 0 the second point is chosen. Otherwise the first is. The OR
            // test above guarantees the second code is nonzero then.
            if (pointTypeCode == firstPointTypeCode) {
                firstPoint.set(xKLocal, yKLocal);
                firstPointTypeCode = computeOutcode(xKLocal, yKLocal);
            } else {
                secondPoint.set(xKLocal, yKLocal);
                secondPointTypeCode = computeOutcode(xKLocal, yKLocal);
            }
        }
    }

    /**
     * Returns true if any part of the segment is inside, with start and end replaced by the
     * clipped endpoints.
     */
    public final boolean clip(PointF start, PointF end) {
        byte outCodeA = computeOutcode(start.x, start.y);
        byte outCodeB = computeOutcode(end.x, end.y);

        return clipSegment(start, end, outCodeA, outCodeB);
    }

    /**
     * Boundaries are inclusive, so a point exactly on an edge gets no bit.
     */
    final byte computeOutcode(float x, float y) {
        // 4 least significant bits of the code indicates if point is
        // on correct side of corresponding line bounding viewport or not
        byte code = 0;

        if (x < clipBounds.left) {
            code |= 1;  // to the left of rectangle
        } else if (x > clipBounds.right) {
            code |= 2;  // to the right of rectangle
        }

        if (y > clipBounds.bottom) {
            code |= 4;  // below the rectangle
        } else if (y < clipBounds.top) {
            code |= 8;  // above the rectangle
        }

        return code;
    }
}
