/*
 * Static guards that throw, with the message turned into text by String.valueOf, when a condition
 * or a reference fails.
 */
package com.music.hero;

/**
 * Static argument and state checks.
 */
public final class Preconditions {
    /**
     * Private constructor: the class only holds static methods.
     */
    private Preconditions() {
    }

    /**
     * Throws IllegalStateException with errorMessage when expression is false.
     */
    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Returns reference, or throws NullPointerException with errorMessage when it is null.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
