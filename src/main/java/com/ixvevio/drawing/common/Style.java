package com.ixvevio.drawing.common;

/**
 * Base of every drawing style; an invisible style draws nothing.
 */
public abstract class Style {
    public abstract boolean isVisible();
}
