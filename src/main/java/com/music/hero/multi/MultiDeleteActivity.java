/*
 * Screen for acting on several songs at once, listed from the intent's "KEY_MULTI_LIST" extra in a
 * MultiDeleteAdapter that keeps the selection. Selection counts come back through setSelectedCount
 * into updateUi, which enables the append, add-to-playlist and delete actions only when something
 * is selected. Append goes to the bound PlaybackService, which is held between onConnected and
 * onDisconnected while the connection runs from onStart to onStop. Delete asks for confirmation,
 * then DeleteTask removes each selected song from the player, the list and the library and
 * schedules its file deletion. At the end it resets the selection through messageHandler and posts
 * the deleted songs on EventBus.
 */
package com.music.hero.multi;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.BannerHelper;
import com.music.hero.FileDeleter;
import com.music.hero.MediaLibrary;
import com.music.hero.MediaSelection;
import com.music.hero.MultiDeleteAdapter;
import com.music.hero.ServiceActivity;
import com.music.hero.PlaylistDialogs;
import com.music.hero.Song;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

public class MultiDeleteActivity extends Activity implements PlaybackService.Client.Callback {
    /**
     * Static flag set after a deletion finishes; nothing in this class clears it.
     */
    public static boolean             needsRefresh;
    protected     PlaybackService     playbackService;
    private       ImageView           backButton;
    private       LinearLayout        rootLayout;
    private       ImageView           selectAllButton;
    private       ImageView           appendIcon;
    private       ImageView           addIcon;
    private       ImageView           deleteIcon;
    private       LinearLayout        appendLayout;
    private       LinearLayout        addLayout;
    private       LinearLayout        deleteLayout;
    private       Typeface            typeface;
    /**
     * Number of selected songs as last reported through setSelectedCount. It feeds the count label
     * and the dialog and toast texts.
     */
    private       int                 selectedCount;
    private       TextView            allText;
    private       TextView            countText;
    private       TextView            appendText;
    private       TextView            addText;
    private       TextView            deleteText;
    /**
     * Not the live selection, which the adapter holds. DeleteTask refills this list with the songs
     * it deleted, and the list is then posted in a MediaSelection event.
     */
    private       ArrayList<Song>     selectedItems;
    private       MultiDeleteAdapter  adapter;
    private       RecyclerView        recyclerView;
                  /**
                   * Built on the first delete tap and reused afterwards; later taps only refresh
                   * its text with the current count.
                   */
                  MaterialDialog      confirmDialog;
    /**
     * Wraps the service connection: onStart connects, onStop disconnects, and this activity's
     * Callback methods receive the service.
     */
    private final ServiceActivity.ServiceBinder serviceConnection;

    private MediaLibrary library;

    private MaterialDialog progressDialog;

    private Handler messageHandler;

    public MultiDeleteActivity() {
        this.serviceConnection = new ServiceActivity.ServiceBinder(this, this);
        this.library = MediaLibrary.getInstance();
        // Created in the constructor, which runs on the main thread, so handleMessage also runs
        // there and may touch the adapter. DeleteTask sends it one message when done: the count
        // drops to 0, the list redraws and the deleted songs go out on EventBus.
        this.messageHandler = new Handler() {
            public final void handleMessage(Message message) {
                super.handleMessage(message);

                MultiDeleteActivity.this.setSelectedCount(0);
                MultiDeleteActivity.this.adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new MediaSelection(MultiDeleteActivity.this.selectedItems));
            }
        };
    }

    /**
     * Three select-all states: all selected with at least one item, some selected, or none; an
     * empty list with a count of 0 falls into the none case. The actions are enabled, and their
     * icons and text colors switched, only when the count is above 0.
     */
    private void updateUi() {
        this.countText.setText(this.selectedCount + " " + this.getString(R.string.multi_selected));
        if (this.selectedCount == this.adapter.getItemCount() && this.selectedCount != 0) {
            this.selectAllButton.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListView_DropDown);
        } else if (this.selectedCount > 0 && this.selectedCount < this.adapter.getItemCount()) {
            this.selectAllButton.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListView);
        } else if (this.selectedCount == 0) {
            this.selectAllButton.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListView);
        }

        if (this.selectedCount > 0) {
            this.appendLayout.setEnabled(true);
            this.addLayout.setEnabled(true);
            this.deleteLayout.setEnabled(true);
            this.appendIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActionMode_Inverse);
            this.addIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActionButton_CloseMode);
            this.deleteIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ListView_DropDown);
            this.appendText.setTextColor(-10855846);
            this.addText.setTextColor(-10855846);
            this.deleteText.setTextColor(-10855846);
        } else {
            this.appendLayout.setEnabled(false);
            this.addLayout.setEnabled(false);
            this.deleteLayout.setEnabled(false);
            this.appendIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActivityChooserView);
            this.addIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActionButton_Overflow);
            this.deleteIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_PopupMenu);
            this.appendText.setTextColor(-3026479);
            this.addText.setTextColor(-3026479);
            this.deleteText.setTextColor(-3026479);
        }
    }

    @Override
    public final void onDisconnected() {
        this.playbackService = null;
    }

    /**
     * Entry point for selection changes; it always refreshes the UI so the buttons follow the
     * count.
     */
    public final void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        this.updateUi();
    }

    @Override
    public final void onConnected(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_multi_delete);

        this.rootLayout = (LinearLayout) findViewById(R.id.layoutMulti);
        BannerHelper.init();
        BannerHelper.attachBanner(this, this.rootLayout, null);
        // Typeface loaded from the app assets and applied to the labels here and below.
        this.typeface = Typeface.createFromAsset(this.getAssets(), "fonts/gotham-medium.otf");

        this.backButton = (ImageView) findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MultiDeleteActivity.this.finish();
            }
        });

        this.countText = (TextView) findViewById(R.id.tvMultiDeleteCount);
        this.countText.setTypeface(this.typeface);
        // updateUi is not called here because it needs the action views found further down; it
        // runs in onResume instead.
        this.selectedCount = 0;

        this.allText = (TextView) findViewById(R.id.tvAll);
        this.allText.setTypeface(this.typeface);
        this.allText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The label and the icon both toggle select-all through the adapter.
                MultiDeleteActivity.this.adapter.toggleSelectAll();
            }
        });

        this.selectAllButton = (ImageView) findViewById(R.id.ivSelectAll);
        this.selectAllButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MultiDeleteActivity.this.adapter.toggleSelectAll();
            }
        });

        this.recyclerView = (RecyclerView) findViewById(R.id.rvMultiDelete);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list passed by the caller becomes the adapter's data.
        final ArrayList me = this.getIntent().getParcelableArrayListExtra("KEY_MULTI_LIST");

        this.adapter = new MultiDeleteAdapter(this, me);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 2 is RecyclerView.SCROLL_STATE_SETTLING, so focus is cleared once a fling starts
                // settling.
                if (2 == newState) {
                    View currentFocus = MultiDeleteActivity.this.getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }
        });

        this.appendLayout = (LinearLayout) findViewById(R.id.layoutAppend);
        this.appendLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Copies the selection before it is cleared below.
                ArrayList songs = new ArrayList(MultiDeleteActivity.this.adapter.selectedItems.values());
                // playbackService is set only while the service connection is up; the tap does
                // nothing without it.
                if (MultiDeleteActivity.this.playbackService == null) return;
                MultiDeleteActivity.this.playbackService.append(songs);
                // The count in the toast is selectedCount, read before the reset at the end.
                Toast.makeText(MultiDeleteActivity.this, MultiDeleteActivity.this.getString(R.string.multi_append_done1) + " " + MultiDeleteActivity.this.selectedCount + " " + MultiDeleteActivity.this.getString(R.string.multi_append_done2), Toast.LENGTH_SHORT).show();
                MultiDeleteAdapter adapter = MultiDeleteActivity.this.adapter;
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
                // Reports the emptied selection size, 0, so the count label and buttons update.
                MultiDeleteAdapter.activity.setSelectedCount(adapter.selectedItems.size());
            }
        });

        this.addLayout = (LinearLayout) findViewById(R.id.layoutAdd);
        this.addLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Passes a copy of the selected songs and leaves the selection as it is.
                PlaylistDialogs.addSongsToPlaylist(MultiDeleteActivity.this, new ArrayList<Song>(MultiDeleteActivity.this.adapter.selectedItems.values()));
            }
        });

        this.deleteLayout = (LinearLayout) findViewById(R.id.layoutDelete);
        this.deleteLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (MultiDeleteActivity.this.confirmDialog == null) {
                    // With autoDismiss(false) and cancelable(false), only the two buttons close
                    // the dialog, and each one dismisses it explicitly.
                    MultiDeleteActivity.this.confirmDialog = new MaterialDialog.Builder(MultiDeleteActivity.this).title(R.string.multi_r_u_sure).content(MultiDeleteActivity.this.getString(R.string.multi_delete_content1) + " " + MultiDeleteActivity.this.selectedCount + " " + MultiDeleteActivity.this.getString(R.string.multi_delete_content2)).negativeText(R.string.multi_no).positiveText(R.string.multi_yes).autoDismiss(false).cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        public final void onClick(MaterialDialog materialDialog, DialogAction which) {
                            MultiDeleteActivity.this.confirmDialog.dismiss();
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        public final void onClick(MaterialDialog materialDialog, DialogAction which) {
                            MultiDeleteActivity.this.confirmDialog.dismiss();
                            // Dismissing first lets the progress dialog from onPreExecute take its
                            // place.
                            new DeleteTask().execute();
                        }
                    }).build();
                } else {
                    // Refreshes the count in the reused dialog's text.
                    MultiDeleteActivity.this.confirmDialog.setContent(MultiDeleteActivity.this.getString(R.string.multi_delete_content1) + " " + MultiDeleteActivity.this.selectedCount + " " + MultiDeleteActivity.this.getString(R.string.multi_delete_content2));
                }
                MultiDeleteActivity.this.confirmDialog.show();
            }
        });

        this.appendIcon = (ImageView) findViewById(R.id.ivAppend);
        this.addIcon = (ImageView) findViewById(R.id.ivAdd);
        this.deleteIcon = (ImageView) findViewById(R.id.ivDelete);

        this.appendText = (TextView) findViewById(R.id.tvAppend);
        this.appendText.setTypeface(this.typeface);
        this.addText = (TextView) findViewById(R.id.tvAdd);
        this.addText.setTypeface(this.typeface);
        this.deleteText = (TextView) findViewById(R.id.tvDelete);
        this.deleteText.setTypeface(this.typeface);
    }

    protected void onResume() {
        super.onResume();
        this.updateUi();
    }

    protected void onStart() {
        super.onStart();
        // Connected for each visible period; playbackService is set later, in onConnected.
        this.serviceConnection.serviceConnection.connect();
    }

    protected void onStop() {
        super.onStop();
        // Paired with the connect call in onStart.
        this.serviceConnection.disconnect();
    }

    /**
     * onPreExecute shows a progress dialog on the main thread, doInBackground does the deleting
     * off it, and onPostExecute reports the result and may close the screen.
     */
    final class DeleteTask extends AsyncTask {
        protected final Object doInBackground(Object[] array) {
            // Reused to collect the songs actually deleted in this run.
            if (MultiDeleteActivity.this.selectedItems == null) {
                MultiDeleteActivity.this.selectedItems = new ArrayList<Song>();
            } else {
                MultiDeleteActivity.this.selectedItems.clear();
            }

            // Iterates the values of the adapter's selection map on the background thread.
            for (Song song : MultiDeleteActivity.this.adapter.selectedItems.values()) {
                try {
                    String p = song.location.getPath();

                    // stop playback first when the file being deleted is the current song
                    if (MultiDeleteActivity.this.playbackService != null && MultiDeleteActivity.this.playbackService.getCurrentSong() != null && MultiDeleteActivity.this.playbackService.getCurrentSong().location.getPath().equals(p)) {
                        MultiDeleteActivity.this.playbackService.stop();
                        // Removes the entry at currentIndex, the position of the song now playing.
                        MultiDeleteActivity.this.playbackService.remove(MultiDeleteActivity.this.playbackService.currentIndex);
                    }

                    // Songs are removed from the list (on the main thread, where the list view
                    // reads it) and the library before their file deletion is scheduled.
                    MultiDeleteActivity.this.runOnUiThread(new Runnable() {
                        public final void run() {
                            // Posted rather than run now, so the removal happens on the main
                            // thread after this loop step.
                            MultiDeleteActivity.this.adapter.items.remove(song);
                        }
                    });
                    MultiDeleteActivity.this.library.items.remove(song);
                    final String s = p;
                    // File removal is handed to another background runner, so this task can finish
                    // before the files are gone.
                    VLCApplication.runBackground(new Runnable() {
                        public final void run() {
                            FileDeleter.delete((new File(s)));
                        }
                    });
                    // Only songs that got this far are counted as deleted.
                    MultiDeleteActivity.this.selectedItems.add(song);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // Clears the selection; the handler message then sets the count to 0 on the main
            // thread.
            MultiDeleteActivity.this.adapter.selectedItems.clear();
            MultiDeleteActivity.this.messageHandler.sendEmptyMessage(0);
            return null;
        }

        protected final void onPostExecute(Object o) {
            // The removals posted with runOnUiThread and the handler message were queued on the
            // main thread before this runs, so the size check sees the shortened list.
            MultiDeleteActivity.needsRefresh = true;
            MultiDeleteActivity.this.progressDialog.dismiss();

            // An empty list means every song was deleted, so the screen closes.
            if (MultiDeleteActivity.this.adapter.items.size() > 0) {
                Toast.makeText(MultiDeleteActivity.this, R.string.multi_delete_done, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MultiDeleteActivity.this, R.string.multi_delete_all_done, Toast.LENGTH_SHORT).show();
                MultiDeleteActivity.this.finish();
            }
        }

        protected final void onPreExecute() {
            // Built once and reused across runs.
            if (MultiDeleteActivity.this.progressDialog == null) {
                MultiDeleteActivity.this.progressDialog = (new MaterialDialog.Builder(MultiDeleteActivity.this)).title(R.string.multi_deleting_title).content(R.string.multi_deleting_content).autoDismiss(false).cancelable(false).progress(true, 0).progressIndeterminateStyle(true).build();
            }

            MultiDeleteActivity.this.progressDialog.show();
        }
    }
}
