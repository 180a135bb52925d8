package com.ixvevio.drawing.utility;

public class ColorUtil {
    /**
     * Return a color-int from red, green, blue components.
     * The alpha component is implicitly 255 (fully opaque).
     * These component values should be [0..255], but there is no
     * range check performed, so if they are out of range, the
     * returned color is undefined.
     *
     * @param red   Red component [0..255] of the color
     * @param green Green component [0..255] of the color
     * @param blue  Blue component [0..255] of the color
     */
    public static int rgb(int red, int green, int blue) {
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Return a color-int from alpha, red, green, blue components.
     * These component values should be [0..255], but there is no
     * range check performed, so if they are out of range, the
     * returned color is undefined.
     *
     * @param alpha Alpha component [0..255] of the color
     * @param red   Red component [0..255] of the color
     * @param green Green component [0..255] of the color
     * @param blue  Blue component [0..255] of the color
     */
    public static int argb(int alpha, int red, int green, int blue) {
        // An alpha of 128 or more sets the sign bit, so a color like 0x80FF0000 is a negative int.
        // This is expected for color ints.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int argb(int alpha, int red, int green, int blue, float opacity) {
        int color = argb(alpha, red, green, blue);
        return argb(color, opacity);
    }

    public static int argb(int color, float opacity) {
        // Opacity scales the existing alpha rather than replacing it, and is expected in 0..1.
        // Alpha 200 at opacity 0.5 becomes 100. The product is truncated, and RGB is kept
        // unchanged.
        return (((int) (alpha(color) * opacity)) << 24) | (color & 0x00FFFFFF);
    }

    public static int getAlphaFromOpacity(float opacity) {
        // Truncates, so 0.5 gives 127, not 128, and only 1.0 reaches 255.
        return (int) (opacity * 255.0f);
    }

    public static int alpha(int color) {
        // The mask removes the sign extension of the shift, so alpha stays in 0..255 for negative
        // color ints.
        return (color >> 24) & 0xFF;
    }

    public static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int getInvertedColor(int desiredColor) {
        //return a color that will see on a desired color depending on its brightness
        float brightness = red(desiredColor) * 0.299f + green(desiredColor) * 0.587f + blue(desiredColor) * 0.114f;
        return brightness > 128 ? Black : White;
    }

    public static boolean isTransparent(int color) {
        // Any alpha below 255 counts, so even 254 is transparent.
        return alpha(color) < 255;
    }

    // ----- Standard colors

    public static final int Transparent = 0;
    public static final int White = 0xffffffff;
    public static final int Black = 0xff000000;
    public static final int Red = 0xffff0000;
    public static final int Green = 0xff008000;
    public static final int Blue = 0xff0000ff;
    public static final int Cyan = 0xff00ffff;
    public static final int Yellow = 0xffffff00;
    public static final int Magenta = 0xffff00ff;
    public static final int Lime = 0xff00ff00;
    public static final int Maroon = 0xff800000;
    public static final int Grey = 0xff808080;
    public static final int Purple = 0xff800080;
    public static final int Olive = 0xff808000;
    public static final int Teal = 0xff008080;
    public static final int Navy = 0xff000080;
    public static final int DarkBlue = 0xff00008b;
    public static final int Orange = 0xffffa500;
    public static final int SteelBlue = 0xff4682B4;
    public static final int LightSteelBlue = 0xffb0c4de;
    public static final int Lavender = 0xffe6e6fa;
    public static final int Gold = 0xffFFD700;
    public static final int DarkGreen = 0xFF006400;
    public static final int DarkRed = 0xFF8b0000;
    public static final int LimeGreen = 0xFF32CD32;
    public static final int CornflowerBlue = 0xFF6495ED;
    public static final int Chartreuse = 0xFF7FFF00;
    public static final int LightBlue = 0xFFADD8E6;
    public static final int Wheat = 0xFFF5DEB3;
    public static final int Brown = 0xFFA52A2A;
    public static final int DodgerBlue = 0xFF1E90FF;
    public static final int GreenYellow = 0xFFADFF2F;
    public static final int CadetBlue = 0xFF5F9EA0;
    public static final int Tomato = 0xFFFF6347;
    public static final int IndianRed = 0xFFCD5C5C;
    public static final int SaddleBrown = 0xFF8B4513;
    public static final int DarkOrange = 0xFFFF8C00;
    public static final int DarkSalmon = 0xFFE9967A;
    public static final int BurlyWood = 0xFFDEB887;
    public static final int DarkKhaki = 0xFFBDB76B;
    public static final int ForestGreen = 0xFF014421;
    public static final int Aqua = 0xFF00FFFF;
    public static final int DarkOliveGreen = 0xFF556B2F;
    public static final int MediumVioletRed = 0xFFC71585;
    public static final int DarkViolet = 0xFF9400D3;
    public static final int Firebrick = 0xFFB22222;
    public static final int DarkSkyBlue = 0xFF8CBED6;
    public static final int PaleVioletRed = 0xFFDB7093;
    public static final int Beige = 0xFFF5F5DC;
    public static final int Crimson = 0xFFDC143C;
}
