package com.ixvevio.drawing.common;

/**
 * Key of a resource stored in an asset manager; each instance is a key of its own.
 */
public final class ResourceId {
}
