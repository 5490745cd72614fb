/*
 * Binds a list of ThemeItem entries to thumbnail cells and marks the selected one with a tick. The
 * add entry gets a dark overlay with a plus icon. Image-file entries are loaded with Glide, and
 * built-in entries are drawables looked up by name; each falls back to a plain decode if Glide
 * throws. The owner sets selectedPath and pendingSelect and then rebinds, and binding the matching
 * cell writes its index to the "theme_pref_position" preference. Image-file cells carry a remove
 * button that asks before deleting the file, and it then shifts the saved index so it keeps
 * pointing at the same item. Cell taps go to listener, but only on holders created after it was
 * set.
 */
package com.music.hero;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.util.ArrayList;

public final class ThemeAdapter extends RecyclerView.Adapter {

    /**
     * Serves as the Glide context, the source for resource lookups and the parent of the delete
     * dialogs.
     */
    Activity activity;

    /**
     * Shared with the owning fragment, which may swap in a new list; deletions remove entries from
     * this same list.
     */
    ArrayList<ThemeItem> items;

    /**
     * Read once per holder in onCreateViewHolder, so holders created while it is null never
     * forward taps.
     */
    OnThemeSelectedListener listener;

    /**
     * Compared with each item's path during binding to choose the cell that shows the tick. The
     * constructor replaces this empty start value with the first built-in name.
     */
    String selectedPath = "";

    SharedPreferences prefs;

    /**
     * A single editor is reused, and every write here is committed at once.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Raised by the owner just before it applies a selection. The next bind of the matching cell
     * stores that cell's position and clears the flag, so each selection is saved once.
     */
    boolean pendingSelect = false;

    /**
     * Drawable resource names, resolved at runtime with getIdentifier. They are also the source of
     * the default theme id.
     */
    public static String[] THEME_NAMES = new String[]{
            "theme_0",
            "theme_1",
            "theme_2",
            "theme_3",
            "theme_4",
            "theme_5",
            "theme_6",
            "theme_7",
            "theme_8",
            "theme_9",
            "theme_10",
            "theme_11",
            "theme_12",
            "theme_13",
            "theme_14",
    };

    ThemeAdapter(Activity activity, ArrayList<ThemeItem> items) {
        this.activity = activity;
        this.items = items;

        selectedPath = THEME_NAMES[0];

        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefsEditor = this.prefs.edit();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
            final int position) {
        ThemeHolder iHolder = (ThemeHolder) holder;
        final ThemeItem item = items.get(position);

        // Holders are recycled, so both icons are hidden first; otherwise a reused cell could keep
        // a stale tick or remove button.
        iHolder.tickIcon.setVisibility(View.INVISIBLE);
        iHolder.removeIcon.setVisibility(View.INVISIBLE);

        // For the add cell the background is black with alpha 0x99 of 0xFF, and the plus icon is
        // shown in the tick slot.
        if (item.type == ThemeItem.TYPE_ADD) {
            iHolder.thumbnail.setBackgroundColor(0x99000000);
            // Resource 0 clears any image left over from the cell's previous item.
            iHolder.thumbnail.setImageResource(0);
            iHolder.tickIcon.setImageResource(R.drawable.theme_add);
            iHolder.tickIcon.setVisibility(View.VISIBLE);
        } else if (item.type == ThemeItem.TYPE_CUSTOM) {
            String path = item.path;
            iHolder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
            // Three tries in turn: Glide without animation, Glide with its default animation, then
            // a direct decode stretched with FIT_XY.
            try {
                Glide.with(activity)
                        .load(path)
                        .centerCrop()
                        .dontAnimate()
                        .into(iHolder.thumbnail);
            } catch (Exception e) {
                try {
                    Glide.with(activity)
                            .load(path)
                            .centerCrop()
                            .into(iHolder.thumbnail);
                } catch (Exception e1) {
                    Drawable d = BitmapDrawable.createFromPath(path);
                    iHolder.thumbnail.setImageDrawable(d);
                    iHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            iHolder.removeIcon.setVisibility(View.VISIBLE);
            iHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing if the file is gone or is a directory.
                    File f = new File(item.path);

                    if (!f.exists() || !f.isFile()) {
                        return;
                    }

                    // Reads the saved path rather than the selectedPath field, which this local
                    // shadows.
                    String selectedPath = prefs.getString(ThemeFragment.PREF_PIC_PATH, ThemeConstants.DEFAULT_THEME_ID);

                    // The theme in use can't be deleted; otherwise ask before deleting the file.
                    MaterialDialog dialog = item.path.equals(selectedPath) ?
                            new MaterialDialog.Builder(activity)
                            .content(R.string.theme_delete_using)
                            .positiveText(activity.getString(R.string.theme_delete_ok))
                            .build()
                            :
                            new MaterialDialog.Builder(activity)
                            .content(R.string.theme_delete_ask)
                            .positiveText(activity.getString(R.string.theme_delete_yes))
                            .negativeText(activity.getString(R.string.theme_delete_no))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    BannerHelper.deleteFile(item.path);
                                    // The item's position now: removals above shift it without a rebind.
                                    int position = items.indexOf(item);
                                    items.remove(position);
                                    // Only the removed cell is animated out, instead of the whole
                                    // list being rebound.
                                    notifyItemRemoved(position);
                                    // keep the saved position pointing at the same item
                                    int index = prefs.getInt("theme_pref_position", 0);
                                    // Example: saved index 5 and the deleted item at 3 gives a new
                                    // saved index of 4; if the deleted item is at 5 or later,
                                    // nothing changes.
                                    if (index > position) {
                                        prefsEditor.putInt("theme_pref_position", index - 1).commit();
                                    }
                                }
                            })
                            .build();
                    dialog.show();
                }
            });
        } else if (item.type == ThemeItem.TYPE_DRAWABLE) {
            String path = item.path;
            iHolder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
            // getIdentifier returns 0 when no drawable has that name.
            int id = activity.getResources().getIdentifier(path, "drawable", activity.getPackageName());
            try {
                Glide.with(activity)
                        .load(id)
                        .centerCrop()
                        .dontAnimate()
                        .into(iHolder.thumbnail);
            } catch (Exception e) {
                try {
                    Glide.with(activity)
                            .load(id)
                            .centerCrop()
                            .into(iHolder.thumbnail);
                } catch (Exception e1) {
                    iHolder.thumbnail.setImageResource(id);
                    iHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }

        // The add item's path is null, so the add cell never gets the tick.
        if (selectedPath.equals(item.path)) {
            iHolder.tickIcon.setImageResource(R.drawable.theme_tick);
            iHolder.tickIcon.setVisibility(View.VISIBLE);

            if (pendingSelect) {
                // commit writes synchronously, so the index is stored before the selection code
                // goes on.
                prefsEditor.putInt("theme_pref_position", position).commit();
                pendingSelect = false;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_theme, parent, false);
        final ThemeHolder holder = new ThemeHolder(v);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time so that it reflects any removals made after
                    // binding.
                    int position = holder.getLayoutPosition();
                    listener.onThemeSelected(items.get(position));
                }
            });
        }
        return holder;
    }

    /**
     * Caches the cell's three image views so they are looked up only once per holder.
     */
    final class ThemeHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView tickIcon;
        ImageView removeIcon;

        ThemeHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.ivSmallPic);
            tickIcon = (ImageView) v.findViewById(R.id.ivTick);
            removeIcon = (ImageView) v.findViewById(R.id.ivRemove);
        }
    }
}
