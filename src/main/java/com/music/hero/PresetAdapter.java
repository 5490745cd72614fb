/*
 * Concrete String preset adapter; all behavior comes from PresetAdapterBase.
 */
package com.music.hero;

import android.content.Context;

final class PresetAdapter extends PresetAdapterBase<String> {

    PresetAdapter(Context context) {
        super(context);
    }

}
