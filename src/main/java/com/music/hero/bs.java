package com.music.hero;

/** A dialog button. */
public enum bs {
    POSITIVE, NEGATIVE
}
