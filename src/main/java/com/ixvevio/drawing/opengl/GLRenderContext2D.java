/*
 * Adapts the 2D drawing API to MyGLRenderer calls: each method picks a renderer call by the
 * runtime type of its pen, brush or texture and passes the coordinates on. Counts are numbers of
 * floats, not shapes, so one line or rect is 4 and one point is 2; single shapes are staged in
 * coordsScratch and sent as a batch of one. Paths and text are collected in pointValues by the two
 * inner builders between begin and end and flushed in one renderer call. Transform, clip and
 * save/restore go straight to the renderer.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Canvas;

import com.ixvevio.core.common.Action1;
import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.core.model.FloatValues;
import com.ixvevio.drawing.common.DrawingContextFactory;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IDrawingContext;
import com.ixvevio.drawing.common.IFont;
import com.ixvevio.drawing.common.IPathColor;
import com.ixvevio.drawing.common.IPathDrawingContext;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.ITextDrawingContext;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.RenderContextBase;

import java.util.Arrays;

final class GLRenderContext2D extends RenderContextBase implements IRenderContext2D {
   private final MyGLRenderer renderer;
   private final GLPathDrawingContext pathContext;
   private final GLTextDrawingContext textContext;
   /**
    * Reused by every single-shape call and both builders, so its contents are valid only until the
    * next call that writes it.
    */
   private final float[] coordsScratch;
   /**
    * Shared point buffer of the path and text builders; both append to it and clear it on end, so
    * a path and a text batch must not be open at the same time.
    */
   private final FloatValues pointValues;

   public GLRenderContext2D(MyGLRenderer renderer) {
      this.pathContext = new GLPathDrawingContext();
      this.textContext = new GLTextDrawingContext();
      this.coordsScratch = new float[4];
      this.pointValues = new FloatValues();
      this.renderer = renderer;
   }

   @Override
   public int getViewportHeight() {
      return (int) renderer.viewportHeight;
   }

   @Override
   public int getViewportWidth() {
      return (int) renderer.viewportWidth;
   }

   @Override
   public void drawLine(float x1, float y1, float x2, float y2, IPen2D pen) {
      coordsScratch[0] = x1;
      coordsScratch[1] = y1;
      coordsScratch[2] = x2;
      coordsScratch[3] = y2;
      drawLines(coordsScratch, 0, 4, pen);
   }

   @Override
   public void drawRect(float x1, float y1, float x2, float y2, IPen2D pen) {
      coordsScratch[0] = x1;
      coordsScratch[1] = y1;
      coordsScratch[2] = x2;
      coordsScratch[3] = y2;
      // The rect is passed as its two opposite corners.
      renderer.drawRectLines(coordsScratch, 0, 4, pen);
   }

   @Override
   public void fillRect(float x1, float y1, float x2, float y2, IBrush2D brush) {
      coordsScratch[0] = x1;
      coordsScratch[1] = y1;
      coordsScratch[2] = x2;
      coordsScratch[3] = y2;
      // A TextureBrush takes the textured fill; any other brush goes to the plain fill unchanged.
      if (brush instanceof TextureBrush) {
         renderer.fillTexturedRects(coordsScratch, 0, 4, (TextureBrush) brush);
      } else {
         renderer.fillRects(coordsScratch, 0, 4, brush);
      }
   }

   @Override
   public void drawEllipse(float x, float y, float width, float height, IPen2D pen, IBrush2D brush) {
      coordsScratch[0] = x;
      coordsScratch[1] = y;
      drawEllipses(coordsScratch, 0, 2, width, height, pen, brush);
   }

   @Override
   public void drawEllipse(float x, float y, float width, float height, IBrush2D brush) {
      coordsScratch[0] = x;
      coordsScratch[1] = y;
      if (brush instanceof TextureBrush) {
         // Opacity comes from the TextureBrush itself; a non-texture brush must implement
         // IPathColor so its colour code can be read.
         renderer.drawTexturedEllipses(coordsScratch, 0, 2, width, height, (TextureBrush) brush, ((TextureBrush) brush).opacity);
      } else {
         renderer.drawEllipses(coordsScratch, 0, 2, width, height, ((IPathColor) brush).getColorCode());
      }
   }

   @Override
   public void drawEllipse(float x, float y, float width, float height, IPen2D pen) {
      float circlePrecision = 4;
      // The step is an angle in degrees that puts points about 2 pixels apart on a circle: width =
      // height = 40 gives 4 / (π·80) · 360 ≈ 5.73°, so about 62 points between start and close. If
      // width + height is 0 the step is infinite and the loop is skipped, leaving only the start
      // and closing points.
      float circleIncrement = circlePrecision / ((width + height) * (float) Math.PI) * 360.0f;

      float a = 0.5f * width;
      float b = 0.5f * height;

      // (x, y) is the centre. The outline starts at angle 0, at (x + a, y), points are added
      // until just before 360°, and the start point closes it.
      pathContext.drawingContext = DrawingContextFactory.LINES_STRIP_DRAWING_CONTEXT;
      IPathDrawingContext drawingContext = pathContext.begin(pen, x + a, y);
      for (float angle = circleIncrement; angle < 360; angle += circleIncrement) {
         float rad = (float) (angle * Math.PI / 180);
         float dx = (float) Math.cos(rad) * a;
         float dy = (float) Math.sin(rad) * b;
         drawingContext.moveTo(x + dx, y + dy);
      }
      drawingContext.moveTo(x + a, y);
      drawingContext.end();
   }

   @Override
   public void drawSprite(ITexture2D texture, float x, float y, float opacity) {
      coordsScratch[0] = x;
      coordsScratch[1] = y;
      drawSprites(texture, coordsScratch, 0, 2, opacity);
   }

   @Override
   public IPathDrawingContext beginLine(IPen2D pen, float x, float y) {
      pathContext.drawingContext = DrawingContextFactory.LINES_STRIP_DRAWING_CONTEXT;
      return pathContext.begin(pen, x, y);
   }

   @Override
   public IPathDrawingContext beginTrianglesStrip(IBrush2D brush, float x, float y) {
      pathContext.drawingContext = DrawingContextFactory.TRIANGLES_STRIP_DRAWING_CONTEXT;
      return pathContext.begin(brush, x, y);
   }

   @Override
   public void drawLines(float[] points, int offset, int count, IPen2D pen) {
      if (pen instanceof PenBrushGL) {
         renderer.drawBrushLines(points, offset, count, (PenBrushGL) pen);
      } else {
         // Any pen that is not a PenBrushGL must be a SolidPen, or the cast throws.
         renderer.drawLines(points, offset, count, (SolidPen) pen);
      }
   }

   @Override
   public void drawLinesStrip(float[] points, int offset, int count, IPen2D pen) {
      if (pen instanceof PenBrushGL) {
         renderer.drawBrushLineStrips(points, offset, count, (PenBrushGL) pen);
      } else {
         renderer.drawLineStrip(points, offset, count, (SolidPen) pen);
      }
   }

   @Override
   public void drawTrianglesStrip(float[] points, int offset, int count, IBrush2D brush) {
      if (brush instanceof TextureBrush) {
         renderer.fillTexturedTriangleStrips(points, offset, count, (TextureBrush) brush);
      } else {
         renderer.fillTriangleStrips(points, offset, count, brush);
      }
   }

   @Override
   public void drawSprites(ITexture2D texture, float[] points, int offset, int count, float opacity) {
      if (texture instanceof CanvasTexture2D) {
         renderer.drawSurfaceSprites((CanvasTexture2D) texture, points, offset, count);
      } else {
         // Any texture that is not a CanvasTexture2D must be a PixelTexture2D.
         renderer.drawSprites((PixelTexture2D) texture, points, offset, count);
      }
   }

   @Override
   public void drawText(IFont font, float x, float y, int color, String text) {
      // Opens, fills and flushes a one-string batch at once. Because begin only replaces font and
      // colour, calling this while a beginTextDrawing batch is open would draw the pending strings
      // with this call's font and colour.
      textContext.begin(font, color).drawText(x, y, text).end();
   }

   @Override
   public void clear() {
   }

   @Override
   public void drawRects(float[] rects, int offset, int count, IPen2D pen) {
      renderer.drawRectLines(rects, offset, count, pen);
   }

   @Override
   public void fillRects(float[] rects, int offset, int count, IBrush2D brush) {
      if (brush instanceof TextureBrush) {
         renderer.fillTexturedRects(rects, offset, count, (TextureBrush) brush);
      } else {
         renderer.fillRects(rects, offset, count, brush);
      }
   }

   @Override
   public void drawEllipses(float[] points, int offset, int count, float width, float height, IPen2D pen, IBrush2D brush) {
      // The pen-coloured ellipse is enlarged by the pen thickness and the fill, drawn after it on
      // top, is shrunk by the same amount, so a ring of pen colour shows between them: width 20
      // and thickness 2 give an outline 22 wide and a fill 18 wide, leaving 2 pixels per side. The
      // pen must implement IPathColor.
      renderer.drawEllipses(points, offset, count, width + pen.getThickness(), height + pen.getThickness(), ((IPathColor) pen).getColorCode());

      if (brush instanceof TextureBrush) {
         renderer.drawTexturedEllipses(points, offset, count, width - pen.getThickness(), height - pen.getThickness(), (TextureBrush) brush, ((TextureBrush) brush).opacity);
      } else {
         renderer.drawEllipses(points, offset, count, width - pen.getThickness(), height - pen.getThickness(), ((IPathColor) brush).getColorCode());
      }
   }

   @Override
   public void drawEllipses(float[] points, int offset, int count, float width, float height, IPen2D pen) {
      // Each ellipse takes one x, y pair, so count 6 draws three outlines and an odd trailing
      // float is ignored; each is built as its own line strip.
      int circlesCount = count / 2;

      for (int i = 0; i < circlesCount; i++) {
         drawEllipse(points[offset + 2 * i], points[offset + 2 * i + 1], width, height, pen);
      }
   }

   @Override
   public void drawEllipses(float[] points, int offset, int count, float width, float height, IBrush2D brush) {
      if (brush instanceof TextureBrush) {
         renderer.drawTexturedEllipses(points, offset, count, width, height, (TextureBrush) brush, ((TextureBrush) brush).opacity);
      } else {
         renderer.drawEllipses(points, offset, count, width, height, ((IPathColor) brush).getColorCode());
      }
   }

   @Override
   public void drawTexture(ITexture2D texture, float x1, float y1, float x2, float y2, float opacity) {
      coordsScratch[0] = x1;
      coordsScratch[1] = y1;
      coordsScratch[2] = x2;
      coordsScratch[3] = y2;
      drawTexture(texture, coordsScratch, 0, 4, opacity);
   }

   @Override
   public void drawTexture(ITexture2D texture, float[] points, int offset, int count, float opacity) {
      // Uses the same two-corner, 4-floats-per-rect layout as drawRect; a CanvasTexture2D draws
      // from its surface, any other texture must be a PixelTexture2D.
      if (texture instanceof CanvasTexture2D) {
         renderer.drawSurfaceRects(points, offset, count, (CanvasTexture2D) texture);
      } else {
         renderer.drawTextureRects(points, offset, count, (PixelTexture2D) texture);
      }
   }

   @Override
   public void setTexturePixels(IPixelTexture2D texture, int[] pixels, int offset) {
      renderer.uploadTexture(
            (PixelTexture2D) texture,
            texture.getWidth(),
            texture.getHeight(),
            pixels,
            offset);
   }

   @Override
   public void setTexturePixels(IPixelTexture2D texture, int left, int top, int width, int height, int[] pixels, int offset) {
      renderer.uploadTextureSubImage((PixelTexture2D) texture, left, top, width, height, pixels, offset);
   }

   @Override
   public void drawCanvasTexture(ICanvasTexture2D texture, Action1<Canvas> drawingBlock) {
      // The texture must be a CanvasTexture2D.
      Canvas canvas = ((CanvasTexture2D) texture).surface.lockCanvas(null);
      // Unlocking in finally posts the canvas even when the block throws, so the surface is not
      // left locked for the next call; lockCanvas(null) locks the whole surface.
      try {
         drawingBlock.execute(canvas);
      } finally {
         ((CanvasTexture2D) texture).surface.unlockCanvasAndPost(canvas);
      }
   }

   @Override
   public void translate(float dx, float dy) {
      renderer.translate(dx, dy);
   }

   @Override
   public void scale(float sx, float sy) {
      renderer.scale(sx, sy);
   }

   @Override
   public void rotate(float angle) {
      renderer.rotate(angle);
   }

   @Override
   public void setClipRect(float left, float top, float right, float bottom) {
      int x = (int) left;
      int y = (int) top;
      int width = (int) (right - left);
      int height = (int) (bottom - top);

      // GL scissor origin is bottom-left, so flip the y coordinate
      y = (int) (renderer.viewportHeight - height - y);

      // Each int cast drops fractions separately. Example with viewport height 600 and left 10,
      // top 50, right 110, bottom 150: width and height are 100 and y becomes 600 − 100 − 50 =
      // 450; a renderer translation of (5, 20) then gives x 15 and y 430, the y shift subtracted
      // because the axis is flipped.
      float[] trans = renderer.getTranslation();
      x += (int) trans[0];
      y -= (int) trans[1];
      renderer.setScissor(x, y, width, height);
   }

   @Override
   public void save() {
      renderer.pushState();
   }

   @Override
   public void restore() {
      renderer.popState();
   }

   @Override
   public ITextDrawingContext beginTextDrawing(IFont font, int color) {
      return textContext.begin(font, color);
   }

   @Override
   public void dispose() {
      // Releases the items of pointValues and resets the text array to 64 empty slots; the
      // renderer is left alone.
      pointValues.disposeItems();
      textContext.dispose();
   }

   /**
    * Collects points for one path; the caller must set drawingContext before begin, as beginLine,
    * beginTrianglesStrip and the pen ellipse do, because end draws with it and then nulls it.
    */
   private final class GLPathDrawingContext implements IPathDrawingContext {
      private IPathColor brush;
      public IDrawingContext drawingContext;

      @Override
      public IPathDrawingContext begin(IPathColor brush, float x, float y) {
         this.brush = brush;

         coordsScratch[0] = x;
         coordsScratch[1] = y;

         // begin appends rather than clearing, so it relies on the previous end having emptied the
         // buffer.
         pointValues.add(coordsScratch, 0, 2);

         return this;
      }

      @Override
      public IPathDrawingContext moveTo(float x, float y) {
         coordsScratch[0] = x;
         coordsScratch[1] = y;

         pointValues.add(coordsScratch, 0, 2);

         return this;
      }

      @Override
      public IPathDrawingContext moveToPoints(float[] points, int offset, int count) {
         // count is in floats, two per point.
         pointValues.add(points, offset, count);
         return this;
      }

      @Override
      public void end() {
         // Hands the whole point list and this render context to the chosen drawing context, then
         // empties the buffer for the next path.
         drawingContext.draw(GLRenderContext2D.this, brush, pointValues.getItemsArray(), 0, pointValues.size());

         pointValues.clear();
         drawingContext = null;
      }
   }

   /**
    * Batches strings and their positions so one renderer.drawText call draws them all: texts[i]
    * pairs with the floats at indices 2i and 2i+1 of pointValues.
    */
   private final class GLTextDrawingContext extends DisposableBase implements ITextDrawingContext {
      private OpenGLFont font;
      private int textColor;
      /**
       * Starts at 64 slots and only grows; end clears the used slots but keeps the capacity until
       * dispose.
       */
      private String[] texts;
      private int textCount;

      public GLTextDrawingContext() {
         resetTexts();
      }

      private void resetTexts() {
         texts = new String[64];
         textCount = 0;
      }

      @Override
      public ITextDrawingContext begin(IFont font, int color) {
         // Only OpenGLFont is accepted; any other IFont throws ClassCastException here.
         this.font = (OpenGLFont) font;
         this.textColor = color;
         return this;
      }

      @Override
      public ITextDrawingContext drawText(float x, float y, String text) {
         int index = textCount;
         int requiredLength = index + 1;

         // Grows by doubling when full: storing the 65th string turns 64 slots into 128 and copies
         // the existing 64.
         if (texts.length < requiredLength) {
            int growth = texts.length * 2;
            if (growth < requiredLength) {
               growth = requiredLength;
            }

            String[] newTexts = new String[growth];
            if (index > 0) {
               System.arraycopy(texts, 0, newTexts, 0, index);
            }
            texts = newTexts;
         }

         texts[textCount++] = text;

         coordsScratch[0] = x;
         coordsScratch[1] = y;

         pointValues.add(coordsScratch, 0, 2);

         return this;
      }

      @Override
      public void end() {
         // textCount tells the renderer how many leading entries of the larger texts array are in
         // use.
         renderer.drawText(
               font,
               textColor,
               texts,
               pointValues.getItemsArray(),
               textCount);

         font = null;

         pointValues.clear();
         Arrays.fill(texts, 0, textCount, null);
         textCount = 0;
      }

      @Override
      public void dispose() {
         resetTexts();
      }
   }
}
