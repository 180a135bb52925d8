/*
 * Builds pens, brushes and fonts on demand and caches them. Each kind is looked up in its own
 * sparse array under an int key made from the style's hashCode and any extra arguments. On a miss,
 * the abstract createNew…From factory that a subclass supplies is called once and its result is
 * stored. A separate map holds disposable resources by ResourceId, and storing or removing an
 * entry hands the displaced value to tryDispose, as dispose does with every cache and the map.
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
     * Rectangle from (0,0) to (1,1) that the one-argument createTexture passes on; it is static,
     * so every instance shares this one RectF.
     */
    private static RectF unitRect = new RectF(0, 0, 1, 1);

    private final SparseArray<IFont> fontCache = new SparseArray<>();
    private final SparseArray<IBrush2D> brushCache = new SparseArray<>();
    private final SparseArray<IPen2D> penCache = new SparseArray<>();
    private final HashMap<ResourceId, IDisposable> resourceMap = new HashMap<>();

    @Override
    public final IPen2D createPen(PenStyle penStyle) {
        return createPen(penStyle, 1f);
    }

    @Override
    public final IPen2D createPen(PenStyle penStyle, float opacity) {
        // The key mixes the style hash with the opacity bits: opacity 1f adds 1065353216 to 31
        // times the hash, while 0f and -0f both add 0 and so share one entry. Equal styles with
        // the same opacity give the same key, so a repeated call returns the cached pen instead of
        // building a new one.
        int id = 31 * penStyle.hashCode() + (opacity != 0.0f ? Float.floatToIntBits(opacity) : 0);

        IPen2D pen = penCache.get(id);

        if (pen == null) {
            pen = createNewPenFrom(penStyle, opacity);
            // append works like put but is fastest when the key is greater than every key already
            // stored.
            penCache.append(id, pen);
        }

        return pen;
    }

    protected abstract IPen2D createNewPenFrom(PenStyle penStyle, float opacity);

    @Override
    public final IBrush2D createBrush(BrushStyle brushStyle, TextureMappingMode textureMappingMode) {
        return createBrush(brushStyle, textureMappingMode, 1f);
    }

    @Override
    public final IBrush2D createBrush(BrushStyle brushStyle) {
        return createBrush(brushStyle, TextureMappingMode.PerPrimitive, 1f);
    }

    @Override
    public final IBrush2D createBrush(BrushStyle brushStyle, TextureMappingMode textureMappingMode, float opacity) {
        int id = 31 * (31 * brushStyle.hashCode() + textureMappingMode.hashCode()) + (opacity != 0.0f ? Float.floatToIntBits(opacity) : 0);

        IBrush2D brush = brushCache.get(id);

        if (brush == null) {
            brush = createNewBrushFrom(brushStyle, textureMappingMode, opacity);
            brushCache.append(id, brush);
        }

        return brush;
    }

    protected abstract IBrush2D createNewBrushFrom(BrushStyle brushStyle, TextureMappingMode textureMappingMode, float opacity);

    @Override
    public final IFont createFont(FontStyle fontStyle) {
        int id = fontStyle.hashCode();

        IFont font = fontCache.get(id);

        if (font == null) {
            font = createNewFontFrom(fontStyle);
            fontCache.append(id, font);
        }

        return font;
    }

    protected abstract IFont createNewFontFrom(FontStyle fontStyle);

    @Override
    public final IPixelTexture2D createTexture(Bitmap bitmap) {
        return createTexture(bitmap, unitRect);
    }

    @Override
    public final IDisposable getResource(ResourceId id) {
        return resourceMap.get(id);
    }

    @Override
    public final boolean hasResource(ResourceId id) {
        return resourceMap.containsKey(id);
    }

    @Override
    public final void storeResource(ResourceId id, IDisposable resource) {
        // put returns the entry it replaced, or null when the id is new, and that value is what
        // goes to tryDispose.
        tryDispose(resourceMap.put(id, resource));
    }

    @Override
    public final void disposeResource(ResourceId id) {
        tryDispose(resourceMap.remove(id));
    }

    @Override
    public void dispose() {
        tryDispose(fontCache);
        tryDispose(penCache);
        tryDispose(brushCache);
        tryDispose(resourceMap);
    }
}
