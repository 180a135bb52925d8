package com.ixvevio.drawing.common;

/**
 * Whether a brush's texture spans each primitive or the whole screen.
 */
public enum TextureMappingMode {
    PerPrimitive,
    PerScreen
}
