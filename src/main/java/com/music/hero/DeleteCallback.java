/*
 * Single-method callback an owner supplies to hear about a deletion.
 */
package com.music.hero;

/** Run after a file was deleted. */
public interface DeleteCallback {
    void run();
}
