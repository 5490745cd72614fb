/*
 * Binds search-result cursor rows to song rows in a list. Each row's "_id" string is matched
 * against song locations in the shared media library. A matched song supplies the subtitle, the
 * cover and a tap handler that plays it. Type 0 songs get their cover from the image cache, then
 * embedded artwork, then the playlist store. newView inflates the row layout, and bindView fills
 * it each time a cursor row is shown.
 */
package com.music.hero;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.supportp.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.widget.CircleImageView;

public final class SearchAdapter extends CursorAdapter {
    private MainActivity activity;
    private MediaLibrary manager = MediaLibrary.getInstance();
    /**
     * There is one set of touch coordinates for the whole adapter, shared by all rows; a tap is
     * judged from the down and up positions.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;

    final class SearchViewHolder extends RecyclerView.ViewHolder {
        /**
         * The typeface is loaded from assets each time a holder is built.
         */
        Typeface font = Typeface.createFromAsset(SearchAdapter.this.activity.getAssets(), "fonts/gotham-medium.otf");
        CircleImageView cover;
        TextView title;
        TextView subtitle;

        SearchViewHolder(View view) {
            super(view);
            this.cover = (CircleImageView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivCover);
            this.title = (TextView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvTitle);
            this.subtitle = (TextView) view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvSubTitle);
            this.title.setTypeface(this.font);
            this.subtitle.setTypeface(this.font);
        }
    }

    public SearchAdapter(MainActivity mainActivity) {
        // Starts with no cursor and with auto-requery off, so no rows appear until a cursor is
        // supplied.
        super(mainActivity, null, false);
        this.activity = mainActivity;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor) {
        // A fresh holder is made on every bind rather than kept on the view, so the view lookups
        // run each time.
        final SearchViewHolder searchViewHolder = new SearchViewHolder(view);
        String string = cursor.getString(cursor.getColumnIndex("_id"));
        MediaLibrary mediaLibrary = this.manager;
        // Linear scan under the library's read lock; the lock is released on both exits. Example:
        // if the second song's location string equals the row's id, the loop stops at i = 1 with
        // that song as match.
        mediaLibrary.itemsLock.readLock().lock();
        Song match = null;
        int i = 0;
        while (true) {
            if (i >= mediaLibrary.items.size()) {
                mediaLibrary.itemsLock.readLock().unlock();
                break;
            } else if (mediaLibrary.items.get(i).location.toString().equals(string)) {
                match = mediaLibrary.items.get(i);
                mediaLibrary.itemsLock.readLock().unlock();
                break;
            } else {
                i++;
            }
        }
        searchViewHolder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
        // Every row gets the same fixed background colour, whether or not it matched.
        view.setBackgroundColor(-1728053248);
        // With no matching song, the row shows only the title on the placeholder cover, and a
        // recycled row drops its earlier song.
        if (match != null) {
            Bitmap bitmap = null;
            searchViewHolder.subtitle.setVisibility(View.VISIBLE);
            // The subtitle uses the artist, falls back to the album, and is hidden when both are
            // null.
            if (match.artist != null) {
                searchViewHolder.subtitle.setText(match.artist);
            } else if (match.album != null) {
                searchViewHolder.subtitle.setText(match.album);
            } else {
                searchViewHolder.subtitle.setVisibility(View.GONE);
            }
            // Type 1 loads a cover sized by a dimension resource, and type 0 walks the cache and
            // then the fallbacks. Any other type leaves bitmap null and shows the placeholder.
            if (match.type == 1) {
                bitmap = MediaArtwork.loadCover(context, match, context.getResources().getDimensionPixelSize(R.dimen.disabled_alpha_material_light));
            } else if (match.type == 0) {
                if (match.artwork != null) {
                    bitmap = match.artwork;
                } else {
                    bitmap = ImageCache.getInstance().get(match.location.toString());
                }
                if (bitmap == null) {
                    ImageCache imageCache = ImageCache.getInstance();
                    bitmap = ArtworkLoader.loadArtwork(match.file);
                    if (bitmap == null) {
                        bitmap = PlaylistStore.getInstance().getArtwork(match.location);
                    }
                    // The result of the fallback lookups is stored under the location string,
                    // which is the same key the cache was checked with above.
                    imageCache.put(match.location.toString(), bitmap);
                }
            }
            if (bitmap != null) {
                searchViewHolder.cover.setImageBitmap(bitmap);
            } else {
                searchViewHolder.cover.setImageResource(R.style.TextAppearance_AppCompat_Notification_Time);
            }
            final Song song = match;
            // The listener is replaced on every bind, so a reused row plays the song it currently
            // shows.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case 0:
                            SearchAdapter.this.touchDownX = motionEvent.getX();
                            SearchAdapter.this.touchDownY = motionEvent.getY();
                            // A touch-down hides the soft keyboard using the activity's root
                            // window token.
                            view.requestFocus();
                            MainActivity mainActivity = SearchAdapter.this.activity;
                            InputMethodManager inputMethodManager = (InputMethodManager) VLCApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(mainActivity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
                            break;
                        case 1:
                            SearchAdapter.this.touchUpX = motionEvent.getX();
                            SearchAdapter.this.touchUpY = motionEvent.getY();
                            // Only a tap, not a scroll, opens the song
                            if (Math.abs(SearchAdapter.this.touchUpX - SearchAdapter.this.touchDownX) < 50.0f && Math.abs(SearchAdapter.this.touchUpY - SearchAdapter.this.touchDownY) < 50.0f) {
                                FileDeleter.playSong(context, song);
                                break;
                            }
                    }
                    // Returns true for every action, so the row consumes all of its touch events.
                    return true;
                }
            });
        } else {
            view.setOnTouchListener(null);
            searchViewHolder.subtitle.setVisibility(View.GONE);
            searchViewHolder.cover.setImageResource(R.style.TextAppearance_AppCompat_Notification_Time);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated with attachToRoot false; CursorAdapter adds the returned view itself.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.musicplayer.mp3player.freemusic.equalizer.R.layout.cell_search_listview, viewGroup, false);
    }
}
