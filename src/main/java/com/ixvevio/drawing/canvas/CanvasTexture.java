/*
 * Holds an ARGB_8888 bitmap together with a bounds rectangle covering all of it. The render
 * context uses bounds as the source rectangle when it draws the texture, and uses the bitmap as
 * the target for drawCanvasTexture and setTexturePixels.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IPixelTexture2D;

/**
 * An {@link ICanvasTexture2D}, {@link IPixelTexture2D} implementation for Canvas rendering
 */

final class CanvasTexture extends DisposableBase implements ICanvasTexture2D, IPixelTexture2D {
	final Bitmap bitmap;
	final Rect bounds;

	public CanvasTexture(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bounds = new Rect(0, 0, width, height);
	}

	public CanvasTexture(Bitmap bitmap, RectF sourceRect) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// sourceRect is given in fractions of the source size and is truncated to whole pixels: a
		// 200x100 bitmap with (0.5,0,1,0.5) yields x 100, y 0 and a 100x50 region.
		Bitmap subBitmap = Bitmap.createBitmap(bitmap, (int) (w * sourceRect.left), (int) (h * sourceRect.top), (int) (w * sourceRect.width()), (int) (h * sourceRect.height()));
		this.bitmap = subBitmap;
		this.bounds = new Rect(0, 0, subBitmap.getWidth(), subBitmap.getHeight());
	}

	@Override
	public final int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public final int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void dispose() {
		// The bitmap is recycled, so the texture cannot be drawn after this.
		bitmap.recycle();
	}
}
