/*
 * Pure static geometry helpers over Android PointF values and boxes: segment and line
 * intersection, point-to-line and point-to-segment distance, side and triangle tests, range checks
 * and clamping. Both public intersection methods delegate to intersect2D. It first handles
 * segments that collapse to a point, then uses the parametric line formula, or a one-dimensional
 * overlap test for collinear input. The caller supplies the output PointF, which is written only
 * when true is returned, and no state is kept between calls.
 */
package com.ixvevio.drawing.utility;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvevio.core.common.Size;

public class PointUtil {

    /**
     * (sp1 - sp0) × (p - sp0): its sign tells which side of the line through sp0 and sp1 p lies
     * on, zero means collinear, and dividing it by the segment length gives the perpendicular
     * distance.
     */
    private static float crossProduct(PointF sp0, PointF sp1, PointF p) {
        return ((sp1.x - sp0.x) * (p.y - sp0.y) - (sp1.y - sp0.y) * (p.x - sp0.x));
    }

    /**
     * (sp1 - sp0) · (p - sp1); a positive value means p projects past sp1, so sp1 is the nearest
     * point of the segment, and swapping the first two arguments tests the sp0 end.
     */
    private static float dotProduct(PointF sp0, PointF sp1, PointF p) {
        return ((sp1.x - sp0.x) * (p.x - sp1.x) + (sp1.y - sp0.y) * (p.y - sp1.y));
    }

    /// <summary>
    /// Determines the geometric relationship between two line segments. Return true(intersected) and false(non intersected).
    /// </summary>
    /// <param name="intersection">Calculated intersection point</param>
    /// <param name="line1P1">First point of the first line</param>
    /// <param name="line1P2">Second point of the first line</param>
    /// <param name="line2P1">First point of the second line</param>
    /// <param name="line2P2">Second point of the second line</param>
    public static boolean lineSegmentsIntersection2D(PointF intersection, PointF line1P1, PointF line1P2, PointF line2P1, PointF line2P2) {
        return intersect2D(intersection, line1P1, line1P2, line2P1, line2P2, false);
    }

    /// <summary>
    /// Same as lineSegmentsIntersection2D, but treats the lines as infinite when they are not parallel.
    /// </summary>
    public static boolean lineIntersection2D(PointF intersection, PointF line1P1, PointF line1P2, PointF line2P1, PointF line2P2) {
        return intersect2D(intersection, line1P1, line1P2, line2P1, line2P2, true);
    }

    /**
     * ignoreSegments only affects non-collinear segments; the point and collinear branches always
     * stay bounded.
     */
    private static boolean intersect2D(
            PointF intersection,
            PointF line1P1,
            PointF line1P2,
            PointF line2P1,
            PointF line2P2,
            boolean ignoreSegments) {
        // Endpoints count as one point when each axis differs by less than Float.MIN_NORMAL.
        boolean line1IsPoint = arePointsCoincident(line1P1, line1P2);
        boolean line2IsPoint = arePointsCoincident(line2P1, line2P2);

        if (line1IsPoint && line2IsPoint) {
            boolean isEqual = Float.compare(distance(line1P1, line2P1), 0f) == 0;
            if (isEqual) {
                intersection.set(line1P1);
            }

            return isEqual;
        } else if (line1IsPoint) {
            // A point must lie on the other segment at exactly zero distance, even when called
            // through lineIntersection2D.
            boolean isOnSegment = Float.compare(distanceFromLineSegment(line1P1, line2P1, line2P2), 0f) == 0;

            if (isOnSegment) {
                intersection.set(line1P1);
            }

            return isOnSegment;
        } else if (line2IsPoint) {
            boolean isOnSegment = Float.compare(distanceFromLineSegment(line2P1, line1P1, line1P2), 0f) == 0;

            if (isOnSegment) {
                intersection.set(line2P1);
            }

            return isOnSegment;
        } else {
            float denominator =
                    (line2P2.y - line2P1.y) * (line1P2.x - line1P1.x)
                            - (line2P2.x - line2P1.x) * (line1P2.y - line1P1.y);

            // Check if lines are collinear (parallel and on the same line)
            float u_a = (line2P2.x - line2P1.x) * (line1P1.y - line2P1.y) -
                    (line2P2.y - line2P1.y) * (line1P1.x - line2P1.x);
            float u_b = (line1P2.x - line1P1.x) * (line1P1.y - line2P1.y) -
                    (line1P2.y - line1P1.y) * (line1P1.x - line2P1.x);

            if (u_a != 0 || u_b != 0) {
                // Not collinear: a zero denominator means parallel lines that do not coincide
                if (denominator == 0) {
                    return false;
                }

                // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator -8 and u_a = u_b =
                // -4, so both parameters are 0.5 and the point is (1,1); parameters within [0,1]
                // lie inside both segments.
                float u_a_fixed = u_a / denominator;
                double u_a_double = u_a_fixed;

                float u_b_fixed = u_b / denominator;
                double u_b_double = u_b_fixed;

                // If we dont ignore segments - we should check is the point on segments
                if (ignoreSegments || u_a_double >= 0 && u_a_double <= 1 && u_b_double >= 0 && u_b_double <= 1) {
                    intersection.set(
                            line1P1.x + (u_a_fixed * (line1P2.x - line1P1.x)),
                            line1P1.y + (u_a_fixed * (line1P2.y - line1P1.y)));

                    return true;
                }

                return false;
            }

            // Handle case then overlap each other - but its a hack
            float fakeIntersectionPoint1;
            float fakeIntersectionPoint2;
            float displMax = line1P2.x - line1P1.x;
            float displMay = line1P2.y - line1P1.y;

            if (Math.abs(displMax) > Math.abs(displMay)) {
                fakeIntersectionPoint1 = (line2P1.x - line1P1.x) / displMax;
                fakeIntersectionPoint2 = (line2P2.x - line1P1.x) / displMax;
            } else {
                fakeIntersectionPoint1 = (line2P1.y - line1P1.y) / displMay;
                fakeIntersectionPoint2 = (line2P2.y - line1P1.y) / displMay;
            }

            float min0 = Math.min(fakeIntersectionPoint1, fakeIntersectionPoint2);
            float max0 = Math.max(fakeIntersectionPoint1, fakeIntersectionPoint2);

            float t = Math.max(0f, min0);
            if (t > Math.min(1f, max0)) {
                return false;
            }

            intersection.set(
                    line1P2.x * t + line1P1.x * (1 - t),
                    line1P2.y * t + line1P1.y * (1 - t)
            );

            return true;
        }
    }

    private static boolean arePointsCoincident(PointF point1, PointF point2) {
        return Math.abs(point1.x - point2.x) < Float.MIN_NORMAL &&
                Math.abs(point1.y - point2.y) < Float.MIN_NORMAL;
    }

    public static float distance(PointF pt1, PointF pt2) {
        return distance(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float diffX = x1 - x2;
        float diffY = y1 - y2;

        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * If pt projects past either end, that endpoint's distance is returned, else the perpendicular
     * distance: segment (0,0)-(4,0) gives 3 for (2,3) and about 3.61 for (6,3).
     */
    public static float distanceFromLineSegment(PointF pt, PointF sp0, PointF sp1) {
        float v = crossProduct(sp0, sp1, pt) / distance(sp0, sp1);
        float d1 = dotProduct(sp0, sp1, pt);
        float d2 = dotProduct(sp1, sp0, pt);
        if (d1 > 0f) {
            return distance(sp1, pt);
        } else if (d2 > 0f) {
            return distance(sp0, pt);
        } else return Math.abs(v);
    }

    public static float distanceFromLineSegment(float pointX, float pointY, float sp0x, float sp0y, float sp1x, float sp1y) {
        if ((sp1x - sp0x) * (pointX - sp1x) + (sp1y - sp0y) * (pointY - sp1y) > 0f) {
            return distance(sp1x, sp1y, pointX, pointY);
        } else if ((sp0x - sp1x) * (pointX - sp0x) + (sp0y - sp1y) * (pointY - sp0y) > 0f) {
            return distance(sp0x, sp0y, pointX, pointY);
        } else {
            return distanceFromLine(pointX, pointY, sp0x, sp0y, sp1x, sp1y);
        }
    }

    /// <summary>
    /// Calculates distance to infinite line
    /// </summary>
    public static float distanceFromLine(PointF pt, PointF sp0, PointF sp1) {
        // sp0 and sp1 must differ, since the cross product is divided by their distance.
        return Math.abs(crossProduct(sp0, sp1, pt) / distance(sp0, sp1));
    }

    public static float distanceFromLine(float ptX, float ptY, float sp0X, float sp0Y, float sp1X, float sp1Y) {
        return Math.abs(((sp1X - sp0X) * (ptY - sp0Y) - (sp1Y - sp0Y) * (ptX - sp0X)) / distance(sp0X, sp0Y, sp1X, sp1Y));
    }

    /**
     * Only a strictly positive cross product counts; points on the line give false.
     */
    public static boolean liesToTheLeft(PointF pointToCheck, PointF sp0, PointF sp1) {
        return crossProduct(sp0, sp1, pointToCheck) > 0f;
    }

    /**
     * Equal corners reduce the test to point equality or to a segment test; otherwise the point is
     * inside when the three edge cross products all fall on the same side of Float.MIN_NORMAL, for
     * either winding.
     */
    public static boolean isPointInTriangle(PointF checkPt, PointF pointA, PointF pointB, PointF pointC) {
        //Assume pt1 == pt2 == pt3 - single point intersection check(actually is not triangle)
        boolean pt1EqualpPt2 = pointA.equals(pointB);
        boolean pt2EqualpPt3 = pointB.equals(pointC);
        if (pt1EqualpPt2 && pt2EqualpPt3) {
            return checkPt.equals(pointA);
        }

        if (pt1EqualpPt2 || pt2EqualpPt3) {
            // we have line of pt1 to pt3, so a-b has a collinear point
            return distanceFromLineSegment(checkPt, pointA, pointC) < Float.MIN_NORMAL;
        }

        if (pointA.equals(pointC)) {
            // we have line of pt1 to pt2, so a-c has a collinear point
            return distanceFromLineSegment(checkPt, pointA, pointB) < Float.MIN_NORMAL;
        }

        // crossProduct(checkPt, pointA, pointB) is (A - checkPt) × (B - checkPt); a point on an
        // edge gives zero and so joins the below-threshold side.
        boolean b1 = crossProduct(checkPt, pointA, pointB) < Float.MIN_NORMAL;
        boolean b2 = crossProduct(checkPt, pointB, pointC) < Float.MIN_NORMAL;
        boolean b3 = crossProduct(checkPt, pointC, pointA) < Float.MIN_NORMAL;

        return ((b1 == b2) && (b2 == b3));
    }

    public static boolean isInBounds(final PointF point, final Size viewport) {
        return isInBounds(point.x, point.y, viewport);
    }

    public static boolean isInBounds(float x, float y, final Size viewport) {
        return x >= 0 && x <= viewport.width && y >= 0 && y <= viewport.height;
    }

    public static boolean isInBounds(float x, float y, final RectF r) {
        return isInBounds(x, y, r.left, r.top, r.right, r.bottom);
    }

    public static boolean isInBounds(float x, float y, float bbXMin, float bbYMin, float bbXMax, float bbYMax) {
        return x >= bbXMin && x <= bbXMax && y >= bbYMin && y <= bbYMax;
    }

    public static boolean arePointsOnSameLine(final PointF p1, PointF p2, PointF p3) {
        // Twice the signed triangle area; only an exact zero counts as collinear.
        float a = p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y);
        return Float.compare(a, 0f) == 0;
    }

    /**
     * Clamps in place into [0, size]; the upper bound is applied first, so a negative size yields
     * 0.
     */
    public static void clipToBounds(PointF pt, int sizeX, int sizeY) {
        pt.x = pt.x > sizeX ? sizeX : pt.x;
        pt.x = pt.x < 0 ? 0 : pt.x;
        pt.y = pt.y > sizeY ? sizeY : pt.y;
        pt.y = pt.y < 0 ? 0 : pt.y;
    }
}
