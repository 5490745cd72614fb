package com.music.hero;

/** A dialog button. */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
