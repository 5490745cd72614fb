/*
 * Shared theme constants: the theme folder suffix and the default built-in theme.
 */
package com.music.hero;

import java.io.File;

public final class ThemeConstants {

    static final String THEME_DIR_SUFFIX = File.separator + "theme" + File.separator;

    public static final String DEFAULT_THEME_ID = ThemeAdapter.THEME_NAMES[2];

}
