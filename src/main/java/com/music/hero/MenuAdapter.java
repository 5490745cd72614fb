/*
 * Supplies the rows of a side menu to a list view from three parallel static lists filled once at
 * class load: entries, icon resource ids and text resource ids, all read by row position. getView
 * draws a separator row when the text id is the sentinel 3; otherwise it draws an icon, a label in
 * the bundled font (bold for the selected row) and a red dot driven by two stored preference
 * flags. setSelectedKey changes which row is bold and forces a redraw.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.supportp.v7.appcompat.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class MenuAdapter extends BaseAdapter {
    /**
     * Filled by the static block; index i here pairs with index i of the two id lists, so an entry
     * added to one list must be added to the others at the same place.
     */
    private static final List<MenuEntry> MENU_ITEMS = new ArrayList<>();
    private static List<Integer> menuIconResIds;
    /**
     * Holds string resource ids, or 3 for a separator row; getView tests for this value before
     * treating it as a string id.
     */
    private static List<Integer> menuTextResIds;
    /**
     * Sized to the menu length up front; this class never puts entries in it.
     */
    ArrayMap<String, Fragment> fragments;
    private Context context;
    private LayoutInflater inflater;
    private String selectedKey;
    private Typeface typeface;

    MenuAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragments = new ArrayMap(MENU_ITEMS.size());
        // The font is loaded from assets once per adapter and reused for every row.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/gotham-medium.otf");
    }

    /**
     * The key is compared with the row position as a string, so "4" makes the fifth row bold;
     * notifyDataSetChanged redraws all visible rows.
     */
    final void setSelectedKey(String key) {
        this.selectedKey = key;
        notifyDataSetChanged();
    }

    public final int getCount() {
        // Counts from the icon list rather than the entries: on API 21 or later 13 icons give 10
        // rows, and below that 12 icons give 9.
        return menuIconResIds.size() - 3;
    }

    public final Object getItem(int i) {
        // Returns the MenuEntry at the same position as the row.
        return MENU_ITEMS.get(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        boolean showRedDot = false;
        // A text entry of 3 marks a separator line
        if (menuTextResIds.get(i) == 3) {
            if (view == null) {
                view = this.inflater.inflate(com.musicplayer.mp3player.freemusic.equalizer.R.layout.cell_line, viewGroup, false);
            }
            ImageView lineView = (ImageView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivLine);
            if (lineView != null) {
                // Separator rows show the icon id stored at their position as an image.
                lineView.setImageResource(menuIconResIds.get(i));
            }
        } else {
            if (view == null) {
                view = this.inflater.inflate(com.musicplayer.mp3player.freemusic.equalizer.R.layout.cell_menu, viewGroup, false);
            }
            ImageView iconView = (ImageView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivIcon);
            if (iconView != null) {
                // Glide loads the icon; if it throws, the resource is set directly so the row
                // still gets its image.
                try {
                    Glide.with(this.context).load(menuIconResIds.get(i)).into(iconView);
                } catch (Exception e) {
                    iconView.setImageResource(menuIconResIds.get(i));
                }
            }
            ImageView redDotView = (ImageView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivRedDot);
            TextView textView = (TextView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvName);
            if (textView != null) {
                textView.setText(this.context.getText(menuTextResIds.get(i)));
                // TextUtils.equals accepts a null key, so before any selection no row is bold.
                if (TextUtils.equals(this.selectedKey, String.valueOf(i))) {
                    textView.setTypeface(typeface, Typeface.BOLD);
                } else {
                    textView.setTypeface(typeface, Typeface.NORMAL);
                }
            }
            // Constructing the holder stores the application context before the preference reads
            // below use AppContextHolder.appContext.
            new AppContextHolder(this.context);
            // The red dot stays on themes and free music until they have been opened once
            if ((menuTextResIds.get(i) != com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_themes || PreferenceUtils.getBooleanPref(AppContextHolder.appContext, "KEY_THEME_PRESSED", false)) && (menuTextResIds.get(i) != com.musicplayer.mp3player.freemusic.equalizer.R.string.free_music || PreferenceUtils.getBooleanPref(AppContextHolder.appContext, "KEY_FREE_MUSIC_PRESSED", false))) {
                showRedDot = false;
            } else {
                showRedDot = true;
            }
            // INVISIBLE, not GONE, keeps the dot's space, so labels line up whether or not the dot
            // shows.
            if (!showRedDot) {
                if (redDotView != null) {
                    redDotView.setVisibility(View.INVISIBLE);
                }
            } else if (redDotView != null) {
                redDotView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    static {
        // The API 21 check is repeated in all three lists so that their positions stay aligned on
        // every device.
        MENU_ITEMS.add(new MenuEntry("music", 0));
        MENU_ITEMS.add(new MenuEntry("directories", 0));
        MENU_ITEMS.add(new MenuEntry("", 3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MENU_ITEMS.add(new MenuEntry("free_music", 1));
        }
        MENU_ITEMS.add(new MenuEntry("", 3));
        MENU_ITEMS.add(new MenuEntry("themes", 1));
        MENU_ITEMS.add(new MenuEntry("equalizer", 1));
        MENU_ITEMS.add(new MenuEntry("scan_music", 1));
        MENU_ITEMS.add(new MenuEntry("sleep", 1));
        MENU_ITEMS.add(new MenuEntry("", 3));
        MENU_ITEMS.add(new MenuEntry("more_our_apps", 1));
        MENU_ITEMS.add(new MenuEntry("feedback", 1));
        MENU_ITEMS.add(new MenuEntry("privacy_policy", 1));
        menuIconResIds = new ArrayList<>();
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_Solid_Inverse);
        menuIconResIds.add(R.style.Widget_AppCompat_DropDownItem_Spinner);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar);
        }
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabView);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse);
        menuIconResIds.add(R.style.Widget_AppCompat_EditText);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabBar_Inverse);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabText);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabView);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_Solid);
        menuIconResIds.add(R.style.Widget_AppCompat_ImageButton);
        menuIconResIds.add(R.style.Widget_AppCompat_Light_ActionBar_TabBar);
        menuTextResIds = new ArrayList<>();
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_audio);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_directories);
        // 3 is the separator value tested in getView.
        menuTextResIds.add(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.free_music);
        }
        menuTextResIds.add(3);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_themes);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_equalizer);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_scan_music);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_sleep);
        menuTextResIds.add(3);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_feedback);
        menuTextResIds.add(com.musicplayer.mp3player.freemusic.equalizer.R.string.menu_privacy_policy);
    }

    /**
     * Pairs a title key with a type; the entries of type 3 have empty titles and stand at the
     * separator positions.
     */
    static final class MenuEntry {
        public String title;
        public int type;

        MenuEntry(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }
}
