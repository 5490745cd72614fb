package com.music.hero;

/**
 * Represents a single configurable flag of a particular type.
 *
 * @param <T> The type of the value configured for this flag.
 */
public class Flag<T> {
}
