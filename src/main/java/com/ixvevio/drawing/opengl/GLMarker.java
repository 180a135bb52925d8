/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixvevio.drawing.opengl;

class GLMarker { }
