/*
 * Single no-argument callback that the menu dialogs hand to playlist helpers.
 */
package com.music.hero;

public interface DismissCallback {
    void onDismiss();
}
