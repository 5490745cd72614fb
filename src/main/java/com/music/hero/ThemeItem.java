/*
 * Data for one theme cell: a type code for the add cell, an image file or a named drawable, plus
 * its path.
 */
package com.music.hero;

final class ThemeItem {

    static final int TYPE_ADD = 0;
    static final int TYPE_CUSTOM = 1;
    static final int TYPE_DRAWABLE = 2;

    int type = TYPE_ADD;
    String path;

    ThemeItem() {
    }

    ThemeItem(int type, String path) {
        this.type = type;
        this.path = path;
    }
}
