/*
 * Tests the drawing utilities: packing and splitting ARGB colours, point and segment geometry,
 * Cohen–Sutherland line clipping, and cutting or painting bitmaps. Most geometry calls return a
 * boolean and write their result into the PointF passed in, or move the start and end points in
 * place. Bitmap regions are given as fractions of the source size, not pixels.
 */
package com.ixvevio.drawing.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvevio.core.common.Size;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {
    @Test
    public void colorUtilComposesAndSplitsColors() {
        int color = ColorUtil.argb(200, 10, 20, 30);
        assertEquals(200, ColorUtil.alpha(color));
        assertEquals(10, ColorUtil.red(color));
        assertEquals(20, ColorUtil.green(color));
        assertEquals(30, ColorUtil.blue(color));
        // Applying opacity 0.5 scales the colour's existing alpha: 200 × 0.5 = 100. It does not
        // set the alpha from 255.
        assertEquals(100, ColorUtil.alpha(ColorUtil.argb(color, 0.5f)));
        assertEquals(ColorUtil.rgb(10, 20, 30) & 0xFFFFFF, ColorUtil.argb(color, 0.5f) & 0xFFFFFF);
        // 255 × 0.5 = 127.5, which truncates to 127.
        assertEquals(127, ColorUtil.getAlphaFromOpacity(0.5f));
        assertEquals(ColorUtil.Black, ColorUtil.getInvertedColor(ColorUtil.White));
        // Navy maps to pure white, so the inverse is a contrasting black or white, not a
        // channel-by-channel inverse.
        assertEquals(ColorUtil.White, ColorUtil.getInvertedColor(ColorUtil.Navy));
        // An alpha of 254, one short of full, already counts as transparent.
        assertTrue(ColorUtil.isTransparent(0xFEFFFFFF));
        assertFalse(ColorUtil.isTransparent(ColorUtil.Red));
    }

    @Test
    public void pointUtilIntersectsSegmentsAndLines() {
        PointF hit = new PointF();
        assertTrue(PointUtil.lineSegmentsIntersection2D(hit, new PointF(0, 0), new PointF(2, 2), new PointF(0, 2), new PointF(2, 0)));
        // The two diagonals of the 2 × 2 square cross at their midpoint, which is written into
        // hit.
        assertEquals(new PointF(1, 1), hit);

        // the second segment lies wholly above the first: no intersection
        hit.set(-1, -1);
        assertFalse(PointUtil.lineSegmentsIntersection2D(hit, new PointF(0, 0), new PointF(4, 0), new PointF(1, 1), new PointF(2, 2)));
        // as lines they meet beyond the second segment's start
        assertTrue(PointUtil.lineIntersection2D(hit, new PointF(0, 0), new PointF(4, 0), new PointF(1, 1), new PointF(2, 2)));
        assertEquals(new PointF(0, 0), hit);

        // parallel apart, and collinear overlapping from the first start
        assertFalse(PointUtil.lineSegmentsIntersection2D(hit, new PointF(0, 0), new PointF(4, 0), new PointF(0, 1), new PointF(4, 1)));
        assertTrue(PointUtil.lineSegmentsIntersection2D(hit, new PointF(0, 0), new PointF(4, 0), new PointF(2, 0), new PointF(6, 0)));
        // For collinear overlapping segments the reported point is the start of the shared part,
        // (2, 0), which is the second segment's start.
        assertEquals(new PointF(2, 0), hit);
        // a point segment on the other segment
        assertTrue(PointUtil.lineSegmentsIntersection2D(hit, new PointF(3, 0), new PointF(3, 0), new PointF(0, 0), new PointF(4, 0)));
        assertEquals(new PointF(3, 0), hit);
    }

    @Test
    public void pointUtilMeasuresDistancesAndContainment() {
        assertEquals(5f, PointUtil.distance(0, 0, 3, 4), 0f);
        // The point lies over the segment's interior, so its distance is the perpendicular one, 2.
        assertEquals(2f, PointUtil.distanceFromLineSegment(new PointF(5, 2), new PointF(0, 0), new PointF(10, 0)), 1e-6f);
        // The point lies past the end (10, 0), so the distance is to that end: √(3² + 4²) = 5.
        assertEquals(5f, PointUtil.distanceFromLineSegment(new PointF(13, 4), new PointF(0, 0), new PointF(10, 0)), 1e-6f);
        assertEquals(5f, PointUtil.distanceFromLineSegment(-3, 4, 0, 0, 10, 0), 1e-6f);
        assertEquals(4f, PointUtil.distanceFromLine(-3, 4, 0, 0, 10, 0), 1e-6f);
        assertTrue(PointUtil.isPointInTriangle(new PointF(1, 1), new PointF(0, 0), new PointF(4, 0), new PointF(0, 4)));
        assertFalse(PointUtil.isPointInTriangle(new PointF(3, 3), new PointF(0, 0), new PointF(4, 0), new PointF(0, 4)));
        // The triangle has two equal corners and so has no area, yet a point on its edge still
        // counts as inside.
        assertTrue(PointUtil.isPointInTriangle(new PointF(2, 0), new PointF(0, 0), new PointF(0, 0), new PointF(4, 0)));
        // The far corner (10, 20) of a 10 × 20 size counts as in bounds, so the upper edges are
        // inclusive.
        assertTrue(PointUtil.isInBounds(10, 20, new Size(10, 20)));
        assertFalse(PointUtil.isInBounds(-1, 5, new RectF(0, 0, 10, 10)));
        assertTrue(PointUtil.arePointsOnSameLine(new PointF(0, 0), new PointF(1, 1), new PointF(3, 3)));
        PointF point = new PointF(-5, 50);
        PointUtil.clipToBounds(point, 10, 20);
        // x is clamped up to 0 and y down to the height 20.
        assertEquals(new PointF(0, 20), point);
    }

    @Test
    public void cohenSutherlandClipsLinesToTheRect() {
        // The clip rectangle runs from 0 to 100 in x and from 0 to 50 in y.
        CohenSutherlandLineClipper clipper = new CohenSutherlandLineClipper(new Size(100, 50));

        PointF start = new PointF(-50, 25);
        PointF end = new PointF(150, 25);
        assertTrue(clipper.clip(start, end));
        assertEquals(new PointF(0, 25), start);
        assertEquals(new PointF(100, 25), end);

        start.set(-10, -10);
        end.set(50, 110);
        // The line has slope 120 / 60 = 2. It enters at x = 0 where y = -10 + 2 × 10 = 10, and
        // leaves at y = 50 where x = -10 + 60 / 2 = 20.
        assertTrue(clipper.clip(start, end));
        assertEquals(0f, start.x, 1e-4f);
        assertEquals(10f, start.y, 1e-4f);
        assertEquals(50f, end.y, 1e-4f);
        assertEquals(20f, end.x, 1e-4f);

        // Both ends lie left of the rectangle, so the line is rejected and false is returned.
        assertFalse(clipper.clip(new PointF(-10, -10), new PointF(-5, 60)));
        start.set(10, 10);
        end.set(20, 20);
        assertTrue(clipper.clip(start, end));
        // A line wholly inside is accepted and left unchanged.
        assertEquals(new PointF(20, 20), end);
    }

    @Test
    public void bitmapUtilCutsRegionsAndPaintsBrushes() {
        Bitmap source = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 4, 1, Bitmap.Config.ARGB_8888);
        // The fractions 0.5 to 1 of a 4-pixel row select pixels 2 and 3, so the part is 2 wide and
        // starts with blue.
        Bitmap part = BitmapUtil.createFrom(source, new RectF(0.5f, 0, 1, 1));
        assertEquals(2, part.getWidth());
        assertEquals(Color.BLUE, part.getPixel(0, 0));

        // The style's 0-to-1 end points are stretched over the 100-pixel width. This is why the
        // left edge is mostly red and the right edge mostly blue.
        Bitmap gradient = BitmapUtil.createFrom(new LinearGradientBrushStyle(0, 0, 1, 0, Color.RED, Color.BLUE), 100, 4);
        assertEquals(100, gradient.getWidth());
        assertTrue(Color.red(gradient.getPixel(2, 2)) > Color.blue(gradient.getPixel(2, 2)));
        assertTrue(Color.blue(gradient.getPixel(97, 2)) > Color.red(gradient.getPixel(97, 2)));
    }
}
