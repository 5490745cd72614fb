/*
 * Drop-down popup holding a ListView of preset names backed by a PresetAdapter. A row click closes
 * it and passes the row position to selectListener, if one is set. The owner fills adapter and
 * assigns selectListener directly through these package fields.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.musicplayer.mp3player.freemusic.equalizer.R;

final class PresetPopup extends PopupWindow implements AdapterView.OnItemClickListener{

    private Context context;
    PresetAdapter adapter;
    private ListView listView;

    PresetAdapterBase.OnPresetSelectedListener selectListener;

    PresetPopup(Context c) {
        super(c);
        context = c;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.eq_spinner, null);
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes focus while shown.
        setFocusable(true);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(color);

        listView = (ListView) rootView.findViewById(R.id.lvSpinner);
        listView.setSelector(android.supportp.v7.appcompat.R.style.Base_V7_Theme_AppCompat_Dialog);
        adapter = new PresetAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before notifying, so the listener runs with the popup already closed.
        dismiss();
        if (selectListener != null) {
            selectListener.onItemSelected(position);
        }
    }
}
