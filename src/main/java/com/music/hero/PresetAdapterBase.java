/*
 * Supplies preset names to a list. addItems appends names, and getView inflates a labelled row or
 * reuses a recycled one through its CellHolder tag. Each row shows the string at its position in
 * the font loaded from assets. OnPresetSelectedListener is the callback type for reporting a
 * chosen row position.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;
import java.util.List;

abstract class PresetAdapterBase<T> extends BaseAdapter{

    private Typeface typeface;
    private LayoutInflater inflater;
    List<String> items = new ArrayList<String>();

    interface OnPresetSelectedListener {
        void onItemSelected(int position);
    }

    PresetAdapterBase(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-medium.otf");
    }

    /**
     * Appends in array order without clearing, so repeated calls keep earlier names and any
     * duplicates.
     */
    final void addItems(String[] names) {
        for(int i=0; i<names.length; i++) {
            items.add(names[i]);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        String item = items.get(position).toString();
        return (T)item;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CellHolder holder;

        // A new row stores its CellHolder as a tag, so recycled rows skip the view lookup and
        // typeface setup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_eq_spinner, null);
            holder = new CellHolder();
            holder.label = (TextView)convertView.findViewById(R.id.tvCell);
            holder.label.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (CellHolder)convertView.getTag();
        }

        String item = (String) getItem(position);
        holder.label.setText(item);

        return convertView;
    }

    static final class CellHolder {
        TextView label;
    }
}
