/*
 * Caches pens, brushes and fonts that a subclass builds, and keeps a map of disposable resources
 * keyed by ResourceId. Each create call computes an int key from its arguments and returns the
 * cached object for that key. Only when no object is cached does it call the matching abstract
 * createNew...From factory, and it stores the result. A resource that is replaced or removed is
 * handed to tryDispose. dispose hands all four collections to tryDispose.
 */
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.core.framework.IDisposable;

import java.util.HashMap;

public abstract class AssetManagerBase extends DisposableBase implements IAssetManager2D {
    /**
     * Rectangle from (0,0) to (1,1) covering the whole texture, used when createTexture gets only
     * a Bitmap.
     */
    private static RectF unitRect = new RectF(0, 0, 1, 1);

    private final SparseArray<IFont> fonts = new SparseArray<IFont>();
    private final SparseArray<IBrush2D> brushes = new SparseArray<IBrush2D>();
    private final SparseArray<IPen2D> pens = new SparseArray<IPen2D>();
    private final HashMap<ResourceId, IDisposable> resources = new HashMap<ResourceId, IDisposable>();

    @Override
    public final IPen2D createPen(final PenStyle penStyle) {
        // Uses opacity 1.0f, so this shares its cache entry with an explicit createPen(style,
        // 1.0f).
        return createPen(penStyle, 1.0f);
    }

    @Override
    public final IPen2D createPen(final PenStyle penStyle, float opacity) {
        final int key;

        key = penKey(penStyle, opacity);

        IPen2D pen = pens.get(key);
        if (pen == null) {
            pen = createNewPenFrom(penStyle, opacity);
            pens.append(key, pen);
        }

        return pen;
    }

    /**
     * Combines the style hash with the opacity bits. Opacity 0 adds 0, and 1.0f adds
     * Float.floatToIntBits(1.0f) = 1065353216, with the sum wrapping on overflow. Equal styles
     * with equal opacity always get the same key.
     */
    private int penKey(PenStyle penStyle, float opacity) {
        return 31 * penStyle.hashCode()
                + (opacity != 0.0f ? Float.floatToIntBits(opacity) : 0);
    }

    protected abstract IPen2D createNewPenFrom(PenStyle penStyle, float opacity);

    @Override
    public final IBrush2D createBrush(BrushStyle brushStyle, TextureMappingMode mappingMode) {
        return createBrush(brushStyle, mappingMode, 1.0f);
    }

    @Override
    public final IBrush2D createBrush(BrushStyle brushStyle) {
        // Uses per-primitive mapping and opacity 1.0f, so it hits the same cache entry as the
        // three-argument call with those values.
        return createBrush(brushStyle, TextureMappingMode.PerPrimitive, 1.0f);
    }

    @Override
    public final IBrush2D createBrush(BrushStyle brushStyle, TextureMappingMode mappingMode, float opacity) {
        int key;

        key = brushKey(brushStyle, mappingMode, opacity);

        IBrush2D brush = brushes.get(key);
        if (brush == null) {
            brush = createNewBrushFrom(brushStyle, mappingMode, opacity);
            brushes.append(key, brush);
        }

        return brush;
    }

    private int brushKey(BrushStyle brushStyle, TextureMappingMode mappingMode, float opacity) {
        // Nests the hashes as 31*(31*style + mode) + opacityBits, so the same style with a
        // different mapping mode or opacity gets its own brush.
        return 31 * (31 * brushStyle.hashCode() + mappingMode.hashCode())
                + (opacity != 0.0f ? Float.floatToIntBits(opacity) : 0);
    }

    protected abstract IBrush2D createNewBrushFrom(BrushStyle brushStyle, TextureMappingMode mappingMode, float opacity);

    @Override
    public final IFont createFont(FontStyle fontStyle) {
        int key;

        // Fonts are keyed by FontStyle.hashCode alone; they take no opacity.
        key = fontStyle.hashCode();

        IFont font = fonts.get(key);
        if (font == null) {
            font = createNewFontFrom(fontStyle);
            fonts.append(key, font);
        }

        return font;
    }

    protected abstract IFont createNewFontFrom(FontStyle fontStyle);

    @Override
    public final IPixelTexture2D createTexture(Bitmap bitmap) {
        return createTexture(bitmap, unitRect);
    }

    @Override
    public final IDisposable getResource(ResourceId resourceId) {
        return resources.get(resourceId);
    }

    @Override
    public final boolean hasResource(ResourceId resourceId) {
        return resources.containsKey(resourceId);
    }

    @Override
    public final void storeResource(ResourceId resourceId, IDisposable resource) {
        // put returns the value previously stored under this id, or null, and that value goes to
        // tryDispose.
        tryDispose(resources.put(resourceId, resource));
    }

    @Override
    public final void disposeResource(ResourceId resourceId) {
        tryDispose(resources.remove(resourceId));
    }

    public void dispose() {
        tryDispose(fonts);
        tryDispose(pens);
        tryDispose(brushes);
        tryDispose(resources);
    }
}
