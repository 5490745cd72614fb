/*
 * Callback through which a tapped theme cell hands its item to the screen that owns the list.
 */
package com.music.hero;

public interface OnThemeSelectedListener {

    void onThemeSelected(ThemeItem item);
}
