/*
 * Names four blending choices: switched off, the default, and two additive variants.
 */
package com.ixvevio.drawing.opengl;

enum BlendMode {
    Disabled,
    Default,
    AdditiveColor,
    AdditiveAlpha,
}
