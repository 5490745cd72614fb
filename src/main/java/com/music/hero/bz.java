package com.music.hero;

/** A gravity: start, center, end. */
public enum bz {
    a, b, c
}
