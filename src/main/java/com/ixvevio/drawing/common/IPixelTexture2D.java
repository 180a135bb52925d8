package com.ixvevio.drawing.common;

/**
 * A texture whose pixels can be set.
 */
public interface IPixelTexture2D extends ITexture2D {
}
