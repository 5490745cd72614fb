/*
 * A single callback that receives the view that was clicked.
 */
package com.music.hero;

import android.view.View;

/**
 * Receives the clicks of a list row's sub-views.
 */
interface ViewClickHandler {
    void handleClick(View view);
}
