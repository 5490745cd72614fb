/*
 * Lists songs for multi-selection, showing a cover, a title and an optional subtitle per row.
 * Picks are tracked in selectedItems, keyed by adapter position. A tap on a row toggles its marker
 * and reports the new count to the owning MultiDeleteActivity, as toggleSelectAll also does.
 * Covers come from MediaArtwork's cache when present; otherwise a default is shown while
 * CoverTarget loads one through BitmapLoader and posts it through the shared Handler.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.supportp.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.hero.multi.MultiDeleteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.widget.CircleImageView;

public final class MultiDeleteAdapter extends RecyclerView.Adapter {
    /**
     * Static, so all instances share it and each constructor call replaces it; holders and cover
     * loading use it as their Context.
     */
    public static MultiDeleteActivity activity;
    public ArrayList<Song> items;
    /**
     * Keys are row positions and values the songs at them; its size is the count sent to the
     * activity.
     */
    public Map<Integer, Song> selectedItems;
    /**
     * Created when the class is first loaded, on that thread's Looper; CoverTarget posts view
     * updates through it.
     */
    private static Handler handler = new Handler();

    public MultiDeleteAdapter(MultiDeleteActivity delete, ArrayList<Song> list){
        activity = delete;
        this.items = list;

        this.selectedItems = new HashMap<Integer, Song>();
    }

    /**
     * When every row is picked the selection is cleared; otherwise every position is added, so a
     * partial selection becomes full. An empty list counts as all picked and stays empty. All rows
     * are then rebound and the count reported.
     */
    public final void toggleSelectAll() {
        if (selectedItems.size() == items.size()) {
            selectedItems.clear();
        } else {
            for (int i=0; i<items.size(); i++) {
                selectedItems.put(i, items.get(i));
            }
        }

        notifyDataSetChanged();
        activity.setSelectedCount(selectedItems.size());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final DeleteHolder deleteHolder = (DeleteHolder)viewHolder;
        final Song song = items.get(position);
        // A cached cover is shown at once. On a miss the default cover is shown and an async load
        // starts for this view.
        Bitmap b = MediaArtwork.getCachedCover(activity, song);

        if (b != null) {
            deleteHolder.coverView.setImageDrawable(new BitmapDrawable(VLCApplication.getAppResources(), b));
        }else {
            deleteHolder.coverView.setImageDrawable(MediaArtwork.DEFAULT_COVER);
            final View view = deleteHolder.coverView;
            BitmapLoader.loadAsync(new CoverTarget(view, activity, song), view);
        }

        String title = song.getTitle();
        deleteHolder.titleView.setText(title);

        // Hides the subtitle line when none is returned and shows it again on recycled rows that
        // have one.
        String subTitle = FileDeleter.getMediaSubtitle(activity, song);
        if (subTitle != null) {
            deleteHolder.subtitleView.setText(subTitle);
            deleteHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            deleteHolder.subtitleView.setVisibility(View.GONE);
        }

        // The marker depends on whether the song is among the selected values, not on its
        // position.
        if (selectedItems.containsValue(song)) {
            deleteHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView_DropDown);
        }else {
            deleteHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView);
        }

        // position is captured at bind time. A tap adds this song under that key or removes that
        // key, updates the marker and reports the count.
        deleteHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedItems.containsValue(song)) {
                    selectedItems.put(position, song);
                    deleteHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView_DropDown);
                } else {
                    selectedItems.remove(position);
                    deleteHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView);
                }

                activity.setSelectedCount(selectedItems.size());
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity)
                .inflate(com.musicplayer.mp3player.freemusic.equalizer.R.layout.cell_multi_delete, viewGroup, false);
        return new DeleteHolder(view);
    }

    final class DeleteHolder extends RecyclerView.ViewHolder {
        LinearLayout cellLayout;
        CircleImageView coverView;
        TextView titleView;
        TextView subtitleView;
        Typeface typeface;
        ImageView selectDot;

        DeleteHolder(View view){
            super(view);

            cellLayout = (LinearLayout)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.layoutCell);
            coverView = (CircleImageView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivBmpCover);
            // The typeface is read from assets again for every holder created.
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/gotham-medium.otf");
            titleView = (TextView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvMediaTitle);
            titleView.setTypeface(typeface);
            subtitleView = (TextView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvMediaSubTitle);
            subtitleView.setTypeface(typeface);
            selectDot = (ImageView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivDotSelect);
        }
    }

    /**
     * Bitmap callback for one row: getBitmap asks MediaArtwork for the song's cover with 64 as its
     * argument, and onDisplay puts the result into the row's view.
     */
    static final class CoverTarget extends BitmapLoader.AbstractBitmapCallback {

        final Context context;
        final Song item;

        CoverTarget(View view, Context context, Song item) {
            super(view);
            this.context = context;
            this.item = item;
        }

        @Override
        public Bitmap getBitmap() {
            return MediaArtwork.loadCover(context, item, 64);
        }

        @Override
        public void onDisplay(final Bitmap bitmap, final View view) {
            // A bitmap with width or height of 1 is ignored, leaving the default cover; any other
            // bitmap is set center-cropped through the Handler.
            if (bitmap != null && bitmap.getWidth() != 1 && bitmap.getHeight() != 1){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((ImageView)view).setImageDrawable(new BitmapDrawable(VLCApplication.getAppResources(), bitmap));
                    }
                });
            }
        }
    };
}
