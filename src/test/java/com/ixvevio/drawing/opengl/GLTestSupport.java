/*
 * Reads a named private field by reflection. It walks from the owner's class up through its
 * superclasses, because getDeclaredField sees only the fields a class declares itself. A missing
 * field or refused access fails the test with AssertionError. The unchecked cast means a wrong
 * expected type only fails as ClassCastException where the caller uses the result.
 */
package com.ixvevio.drawing.opengl;

import java.lang.reflect.Field;

/**
 * Reads the private state the GL classes keep, where no getter shows it.
 */
final class GLTestSupport {
    private GLTestSupport() {
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
