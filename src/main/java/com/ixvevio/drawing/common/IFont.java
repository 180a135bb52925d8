package com.ixvevio.drawing.common;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixvevio.core.framework.IDisposable;

/**
 * A typeface at a text size; measureText sets rect to the text's size.
 */
public interface IFont extends IDisposable {
    float getTextSize();

    Typeface getTypeFace();

    void measureText(String text, Rect rect);
}
