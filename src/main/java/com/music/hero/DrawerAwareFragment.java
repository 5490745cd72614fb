/*
 * Contract letting a listing fragment be told to reload its contents.
 */
package com.music.hero;

/**
 * The fragment tagged "music": PlayerActivity.resumeFragment asks it to reload its list when it is
 * not the fragment on screen.
 */
interface DrawerAwareFragment {
    void updateList();
}
