/*
 * Holds packed 0xAARRGGBB colour constants and static helpers that read single 8-bit channels out
 * of such an int, build one from channels, and scale its alpha by an opacity.
 */
package com.ixvevio.drawing.utility;

public class ColorUtil {
    public static final int Transparent = 0x00000000;
    /**
     * -1 has all 32 bits set, the same value as 0xFFFFFFFF.
     */
    public static final int White = -1;

    public static final int Black = 0xFF000000;
    public static final int Red = 0xFFFF0000;
    public static final int Green = 0xFF008000;
    public static final int Blue = 0xFF0000FF;
    public static final int Cyan = 0xFF00FFFF;
    public static final int Yellow = 0xFFFFFF00;
    public static final int Magenta = 0xFFFF00FF;
    public static final int Lime = 0xFF00FF00;
    public static final int Maroon = 0xFF800000;
    public static final int Grey = 0xFF808080;
    public static final int Purple = 0xFF800080;
    public static final int Olive = 0xFF808000;
    public static final int Teal = 0xFF008080;
    public static final int Navy = 0xFF000080;
    public static final int DarkBlue = 0xFF00008B;
    public static final int Orange = 0xFFFFA500;
    public static final int SteelBlue = 0xFF4682B4;
    public static final int LightSteelBlue = 0xFFB0C4DE;
    public static final int Lavender = 0xFFE6E6FA;
    public static final int Gold = 0xFFFFD700;
    public static final int DarkGreen = 0xFF006400;
    public static final int DarkRed = 0xFF8B0000;
    public static final int LimeGreen = 0xFF32CD32;
    public static final int CornflowerBlue = 0xFF6495ED;
    public static final int Chartreuse = 0xFF7FFF00;
    public static final int LightBlue = 0xFFADD8E6;
    public static final int Wheat = 0xFFF5DEB3;
    public static final int Brown = 0xFFA52A2A;

    public static int alpha(int color) {
        // The arithmetic shift copies the sign bit into the upper bits, so the 0xff mask is what
        // keeps alpha in 0..255 for opaque colours.
        return (color >> 24) & 0xff;
    }

    public static int red(int color) {
        return (color >> 16) & 0xff;
    }

    public static int green(int color) {
        return (color >> 8) & 0xff;
    }

    public static int blue(int color) {
        return color & 0xff;
    }

    public static int rgb(final int r, final int g, final int b) {
        return argb(0xFF, r, g, b);
    }

    public static int argb(final int a, final int r, final int g, final int b) {
        // Channels are not masked, so each argument must be in 0..255 or it spills into the
        // neighbouring channel.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int argb(final int a, final int r, final int g, final int b, final float opacity) {
        return argb(argb(a, r, g, b), opacity);
    }

    /**
     * Scales the existing alpha and keeps RGB unchanged, e.g. alpha 0x80 with opacity 0.5 gives
     * (int)64 = 0x40; opacity is expected in 0..1.
     */
    public static int argb(final int color, final float opacity) {
        int alpha = (int) (alpha(color) * opacity);
        int rgb = color & 0x00FFFFFF;
        return rgb | (alpha << 24);
    }

    public static int getAlphaFromOpacity(final float opacity) {
        // Truncates rather than rounds, so 0.5 gives 127.
        return (int) (0xFF * opacity);
    }

    /**
     * Compares weighted brightness 0.299R + 0.587G + 0.114B against 128, returning Black for light
     * colours and White for dark ones, with alpha ignored. Yellow scores about 224 and gets Black,
     * while Blue scores about 29 and gets White.
     */
    public static int getInvertedColor(int color) {
        return (0.299F * red(color) + 0.587F * green(color) + 0.114F * blue(color) > 128) ? Black : White;
    }
}
