/*
 * A single callback, refresh, that asks a screen to reload its data.
 */
package com.music.hero;

/**
 * A screen in R.id.fragment_placeholder that PlayerActivity.resumeFragment refreshes itself.
 */
interface RefreshableFragment {
    void refresh();
}
