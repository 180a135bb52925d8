/*
 * Lists the blending setups a draw can pick, including no blending at all.
 */
package com.ixvevio.drawing.opengl;

enum BlendMode {
    Disabled,
    Default,
    AdditiveColor,
    AdditiveAlpha
}
