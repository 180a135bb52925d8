/*
 * Planar geometry on PointF values and raw float coordinates. Cross and dot products feed the
 * point-to-line and point-to-segment distances, which in turn back the degenerate cases of segment
 * intersection and the point-in-triangle test. The intersection methods write their result into a
 * caller-supplied PointF, and clipToBounds clamps its argument in place. Comparisons use exact
 * zero tests or Float.MIN_NORMAL as tolerance, so nearly coincident points are treated as
 * distinct.
 */
package com.ixvevio.drawing.utility;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvevio.core.common.Size;

public class PointUtil
{
    /**
     * Z component of AB × AC: positive when A, B, C turn counterclockwise in a y-up frame and zero
     * when they are collinear, e.g. A(0,0), B(1,0), C(0,1) gives 1.
     */
    private static float crossProduct(final PointF pointA, final PointF pointB, final PointF pointC)
    {
        return ((pointB.x - pointA.x) * (pointC.y - pointA.y) - (pointB.y - pointA.y) * (pointC.x - pointA.x));
    }

    private static float crossProduct(float aX, float aY, float bX, float bY, float cX, float cY)
    {
        return ((bX - aX) * (cY - aY) - (bY - aY) * (cX - aX));
    }

    /**
     * AB · BC is positive when C lies beyond B in the direction of AB, which the segment distance
     * uses to pick the nearer endpoint.
     */
    private static float dotProduct(final PointF pointA, final PointF pointB, final PointF pointC)
    {
        // AB · BC
        return ((pointB.x - pointA.x) * (pointC.x - pointB.x) + (pointB.y - pointA.y) * (pointC.y - pointB.y));
    }

    private static float dotProduct(float aX, float aY, float bX, float bY, float cX, float cY)
    {
        // AB · BC
        return ((bX - aX) * (cX - bX) + (bY - aY) * (cY - bY));
    }

    /**
     * Requires the intersection to lie within both segments; intersectionPoint is written only
     * when true is returned.
     */
    public static boolean lineSegmentsIntersection2D(PointF intersectionPoint, PointF line1Start, final PointF line1End,
                                                     PointF line2Start, final PointF line2End)
    {
        return intersectSegments(intersectionPoint, line1Start, line1End, line2Start, line2End, false);
    }

    /**
     * Sets areLines, which lifts the 0..1 limit only in the general non-parallel case; the
     * degenerate and collinear branches still test the segments.
     */
    public static boolean lineIntersection2D(PointF intersectionPoint, PointF line1Start, final PointF line1End,
                                             PointF line2Start, final PointF line2End)
    {
        return intersectSegments(intersectionPoint, line1Start, line1End, line2Start, line2End, true);
    }

    private static boolean intersectSegments(PointF intersectionPoint, PointF firstLineStart, PointF firstLineEnd,
                                             PointF secondLineStart, PointF secondLineEnd, boolean areLines)
    {
        // Zero-length inputs are handled first because the parametric formula below would give a
        // zero denominator for them.
        final boolean isFirstPoint = isSamePoint(firstLineStart, firstLineEnd);
        final boolean isSecondPoint = isSamePoint(secondLineStart, secondLineEnd);

        if (isFirstPoint && isSecondPoint)
        {
            final boolean segmentsIntersect = Float.compare(distance(firstLineStart, secondLineStart), 0) == 0;
            if (segmentsIntersect)
                intersectionPoint.set(firstLineStart);

            return segmentsIntersect;
        } else if (isFirstPoint)
        {
            final boolean pointLiesOnSegment = Float.compare(distanceFromLineSegment(firstLineStart, secondLineStart, secondLineEnd), 0) == 0;
            if (pointLiesOnSegment)
                intersectionPoint.set(firstLineStart);

            return pointLiesOnSegment;
        } else if (isSecondPoint)
        {
            final boolean pointLiesOnSegment = Float.compare(distanceFromLineSegment(secondLineStart, firstLineStart, firstLineEnd), 0) == 0;
            if (pointLiesOnSegment)
                intersectionPoint.set(secondLineStart);

            return pointLiesOnSegment;
        }

        // Solves firstStart + ua*(firstEnd - firstStart) = secondStart + ub*(secondEnd -
        // secondStart) by Cramer's rule. Example: (0,0)-(2,2) against (0,2)-(2,0) gives
        // denominator -8 and both numerators -4, so ua = ub = 0.5 and the point is (1,1).
        final float commonDenominator = (secondLineEnd.y - secondLineStart.y) * (firstLineEnd.x - firstLineStart.x) - (secondLineEnd.x - secondLineStart.x) * (firstLineEnd.y - firstLineStart.y);
        final float uaNumerator = (secondLineEnd.x - secondLineStart.x) * (firstLineStart.y - secondLineStart.y) - (secondLineEnd.y - secondLineStart.y) * (firstLineStart.x - secondLineStart.x);
        final float ubNumerator = (firstLineEnd.x - firstLineStart.x) * (firstLineStart.y - secondLineStart.y) - (firstLineEnd.y - firstLineStart.y) * (firstLineStart.x - secondLineStart.x);

        if ((uaNumerator != 0) || (ubNumerator != 0))
        {
            // A zero denominator with a non-zero numerator means parallel lines that never meet.
            if (commonDenominator == 0)
                return false;

            final float fuA = uaNumerator / commonDenominator;
            final float fuB = ubNumerator / commonDenominator;
            if (areLines || ((fuA >= 0) && (fuA <= 1) && (fuB >= 0) && (fuB <= 1)))
            {
                intersectionPoint.set(
                        firstLineStart.x + fuA * (firstLineEnd.x - firstLineStart.x),
                        firstLineStart.y + fuA * (firstLineEnd.y - firstLineStart.y));

                return true;
            }

            return false;
        }
        else
        {
            // Parallel, could be overlapping, non-overlapping, or collinear
            final float divX = firstLineEnd.x - firstLineStart.x;
            final float divY = firstLineEnd.y - firstLineStart.y;

            final float segmentStart;
            final float segmentEnd;

            // Both numerators are zero, as for collinear segments, so the second segment's
            // endpoints are projected onto the first segment's parameter along its dominant axis,
            // avoiding division by a small component. Example: (0,0)-(4,0) with (2,0)-(6,0) gives
            // 0.5 and 1.5, the overlap starts at 0.5, and the point is (2,0), the start of the
            // shared stretch.
            if (Math.abs(divX) > Math.abs(divY))
            {
                segmentStart = (secondLineStart.x - firstLineStart.x) / divX;
                segmentEnd = (secondLineEnd.x - firstLineStart.x) / divX;
            }
            else
            {
                segmentStart = (secondLineStart.y - firstLineStart.y) / divY;
                segmentEnd = (secondLineEnd.y - firstLineStart.y) / divY;
            }

            final float uMin = Math.min(segmentStart, segmentEnd);
            final float uMax = Math.max(segmentStart, segmentEnd);

            // Clamping the interval to [0,1] keeps the reported point on the first segment; if the
            // intervals do not meet, false is returned.
            final float overlap = Math.max(0F, uMin);
            if (overlap <= Math.min(1F, uMax))
            {
                intersectionPoint.set(
                        firstLineStart.x * (1 - overlap) + firstLineEnd.x * overlap,
                        firstLineStart.y * (1 - overlap) + firstLineEnd.y * overlap);

                return true;
            }

            return false;
        }
    }

    private static boolean isSamePoint(final PointF pointA, final PointF pointB)
    {
        // Float.MIN_NORMAL is the smallest positive normal float, so this amounts to near-exact
        // equality on each axis.
        return (Math.abs(pointA.x - pointB.x) < Float.MIN_NORMAL) && (Math.abs(pointA.y - pointB.y) < Float.MIN_NORMAL);
    }

    public static float distance(final PointF pt1, final PointF pt2)
    {
        return distance(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        final float dX = x1 - x2;
        final float dY = y1 - y2;
        return (float) Math.sqrt(dX * dX + dY * dY);
    }

    public static float distanceFromLineSegment(final PointF pt, final PointF lineSegmentPointA, final PointF lineSegmentPointB)
    {
        float r = crossProduct(lineSegmentPointA, lineSegmentPointB, pt) / distance(lineSegmentPointA, lineSegmentPointB);
        // The first two tests catch projections falling beyond B or before A, where the nearest
        // point is that endpoint; otherwise r, the perpendicular distance to the line, is used.
        // Example with A(0,0), B(4,0): for P(6,3), AB·BP = 8 > 0, so the result is the distance to
        // B, about 3.61. For P(2,3), both dot products are -8, so the result is |12|/4 = 3.
        if (dotProduct(lineSegmentPointA, lineSegmentPointB, pt) > 0)
            return distance(lineSegmentPointB, pt);

        if (dotProduct(lineSegmentPointB, lineSegmentPointA, pt) > 0)
            return distance(lineSegmentPointA, pt);

        return (Math.abs(r));
    }

    /**
     * Same endpoint tests as the PointF overload, with the perpendicular case delegated to
     * distanceFromLine.
     */
    public static float distanceFromLineSegment(float x, float y, float lineSegmentAX, float lineSegmentAY, float lineSegmentBX, float lineSegmentBY) {
        if (dotProduct(lineSegmentAX, lineSegmentAY, lineSegmentBX, lineSegmentBY, x, y) > 0)
            return distance(lineSegmentBX, lineSegmentBY, x, y);

        if (dotProduct(lineSegmentBX, lineSegmentBY, lineSegmentAX, lineSegmentAY, x, y) > 0)
            return distance(lineSegmentAX, lineSegmentAY, x, y);

        return distanceFromLine(x, y, lineSegmentAX, lineSegmentAY, lineSegmentBX, lineSegmentBY);
    }

    public static float distanceFromLine(final PointF pt, final PointF lineSegmentPointA, final PointF lineSegmentPointB)
    {
        // Distance to the unbounded line, |AB × AP| / |AB|; A and B must differ, since float
        // division by zero yields NaN or Infinity rather than throwing.
        return (Math.abs(crossProduct(lineSegmentPointA, lineSegmentPointB, pt) / distance(lineSegmentPointA, lineSegmentPointB)));
    }

    public static float distanceFromLine(float x, float y, float lineSegmentAX, float lineSegmentAY, float lineSegmentBX, float lineSegmentBY) {
        return Math.abs(crossProduct(lineSegmentAX, lineSegmentAY, lineSegmentBX, lineSegmentBY, x, y)
                / distance(lineSegmentAX, lineSegmentAY, lineSegmentBX, lineSegmentBY));
    }

    public static boolean liesToTheLeft(final PointF pointToCheck, final PointF pointA, final PointF pointB)
    {
        // True only for a strictly positive cross product, so collinear points are not to the
        // left.
        return (crossProduct(pointA, pointB, pointToCheck) > 0);
    }

    public static boolean isPointInTriangle(final PointF checkPt, final PointF pointA, final PointF pointB, final PointF pointC)
    {
        // Collapsed triangles are reduced first, comparing vertices with exact PointF.equals: a
        // single point needs equality, and two equal vertices reduce to the segment between the
        // remaining distinct ones.
        boolean AIsSameAsB = pointA.equals(pointB);
        boolean BIsSameAsC = pointB.equals(pointC);
        if (AIsSameAsB && BIsSameAsC)
        {
            return checkPt.equals(pointA);
        }
        else if (AIsSameAsB || BIsSameAsC)
        {
            return (distanceFromLineSegment(checkPt, pointA, pointC) < Float.MIN_NORMAL);
        }
        else if (pointA.equals(pointC))
        {
            return (distanceFromLineSegment(checkPt, pointA, pointB) < Float.MIN_NORMAL);
        }
        else
        {
            // Each condition records whether the point is on the non-positive side of one edge,
            // with zero counting as that side. All three agreeing means inside for either winding
            // order.
            boolean condition1 = (crossProduct(checkPt, pointA, pointB) < Float.MIN_NORMAL);
            boolean condition2 = (crossProduct(checkPt, pointB, pointC) < Float.MIN_NORMAL);
            boolean condition3 = (crossProduct(checkPt, pointC, pointA) < Float.MIN_NORMAL);
            boolean pointIsInTriangle = ((condition1 == condition2) && (condition2 == condition3));
            return pointIsInTriangle;
        }
    }

    public static boolean isInBounds(final PointF point, final Size viewportSize)
    {
        return isInBounds(point.x, point.y, viewportSize);
    }

    public static boolean isInBounds(float x, float y, final Size viewportSize)
    {
        // Inclusive at both ends, so a point at exactly (width, height) counts as inside.
        final boolean isInXBounds = (x >= 0 && x <= viewportSize.width);
        final boolean isInYBounds = (y >= 0 && y <= viewportSize.height);
        return isInXBounds && isInYBounds;
    }

    public static boolean isInBounds(float pointX, float pointY, RectF bounds) {
        return isInBounds(pointX, pointY, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public static boolean isInBounds(float x, float y, float boundsLeft, float boundsTop, float boundsRight, float boundsBottom)
    {
        final boolean isInXBounds = (x >= boundsLeft && x <= boundsRight);
        final boolean isInYBounds = (y >= boundsTop && y <= boundsBottom);
        return isInXBounds && isInYBounds;
    }

    public static boolean arePointsOnSameLine(final PointF pt1, final PointF pt2, final PointF pt3)
    {
        // Twice the signed triangle area, compared to exactly zero, so rounding can make nearly
        // collinear points fail.
        float a = (pt1.x * (pt2.y - pt3.y) + pt2.x * (pt3.y - pt1.y) + pt3.x * (pt1.y - pt2.y));
        return (Float.compare(a, 0) == 0);
    }

    public static void clipToBounds(PointF point, int width, int height)
    {
        // Clamps each coordinate into [0,width] and [0,height] in place. The upper limit is
        // applied first, so with a negative width the lower clamp wins and x ends at 0.
        point.x = (point.x > width) ? width : point.x;
        point.x = (point.x < 0) ? 0 : point.x;
        point.y = (point.y > height) ? height : point.y;
        point.y = (point.y < 0) ? 0 : point.y;
    }
}
