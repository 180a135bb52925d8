/*
 * Declares an empty package-private class that holds no state or behaviour.
 */
package com.ixvevio.drawing.opengl;

class GLStub { }
