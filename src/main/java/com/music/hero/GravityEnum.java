package com.music.hero;

/** A gravity: start, center, end. */
public enum GravityEnum {
    START, CENTER, END
}
