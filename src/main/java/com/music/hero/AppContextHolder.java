/*
 * Stores the application context statically, overwritten each time an instance is built.
 */
package com.music.hero;

import android.content.Context;

public final class AppContextHolder{
    public static Context appContext;

    public AppContextHolder(Context context) {
        appContext = context.getApplicationContext();
    }

}
