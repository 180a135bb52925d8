package com.ixvevio.drawing.common;

/**
 * A texture drawn into through an android Canvas.
 */
public interface ICanvasTexture2D extends ITexture2D {
}
