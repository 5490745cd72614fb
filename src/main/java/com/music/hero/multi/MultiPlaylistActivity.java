/*
 * Shows the songs passed in the launching intent as a selectable list that can be reordered by
 * dragging, and lets the user append the selection to the playback queue, add it to another
 * playlist through a dialog, or remove it after confirmation. The selection itself lives in the
 * adapter's selectedItems map, and every count change goes through setSelectedCount, which
 * repaints the counter, the select-all icon and the three action buttons. Dragging a row to a new
 * position or confirming a removal sets playlistChanged. onPause then rewrites the stored playlist
 * under the intent's title in the current order. The playback service reference is non-null only
 * between onConnected and onDisconnected, with binding started in onStart and released in onStop.
 */
package com.music.hero.multi;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.BannerHelper;
import com.music.hero.MediaArtwork;
import com.music.hero.MultiPlaylistAdapter;
import com.music.hero.PlaylistDialogs;
import com.music.hero.PlaylistStore;
import com.music.hero.ServiceActivity;
import com.music.hero.Song;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.vlc.PlaybackService;

/**
 * Screen to select, reorder and remove the songs of a playlist
 */
public class MultiPlaylistActivity extends Activity implements PlaybackService.Client.Callback
{
	/**
	 * Set to true after onPause rewrites a playlist; nothing in this class sets it back to false.
	 */
	public static boolean playlistSaved = false;
	
	protected PlaybackService playbackService;
	/**
	 * Built with this activity in both arguments; onStart connects it and onStop disconnects it.
	 */
	private final ServiceActivity.ServiceBinder playbackConnection = new ServiceActivity.ServiceBinder(this, this);
	
	private LinearLayout multiLayout;
	
	private Typeface typeface;
	
	private ImageView backButton;
	private TextView countText;
	private int selectedCount;
	private ImageView selectAllButton;
	private TextView selectAllText;
	private RecyclerView recyclerView;
	/**
	 * Title taken from the intent; it is the key for every PlaylistStore call in onPause.
	 */
	private String playlistTitle;
	MultiPlaylistAdapter adapter;
	private ItemTouchHelper touchHelper;
	private LinearLayout appendLayout;
	private LinearLayout addLayout;
	private LinearLayout removeLayout;
	
	private ImageView appendIcon;
	private ImageView addIcon;
	private ImageView removeIcon;
	private TextView appendText;
	private TextView addText;
	private TextView removeText;
	
	/**
	 * Built on the first remove tap and then reused, so later taps only refresh its content text
	 * with the current count.
	 */
	MaterialDialog confirmDialog;
	
	private PlaylistStore playlistManager;
	/**
	 * Becomes true when a drag moves a row to another position or when a removal is confirmed, and
	 * false again once onPause has saved.
	 */
	boolean playlistChanged;

	/**
	 * Single entry point for selection changes: the append handler reaches it through
	 * MultiPlaylistAdapter.activity, and the remove dialog calls it directly.
	 */
	public final void setSelectedCount(int count)
	{
		selectedCount = count;
		updateSelectionUi();
	}
	
	/**
	 * Picks the select-all image from selectedCount and the adapter's item count. With 5 songs, 5
	 * selected takes the first branch, 2 selected takes the second and 0 takes the third. With an
	 * empty list, 0 selected skips the first branch because of the != 0 test.
	 */
	private void updateSelectionUi()
	{
		countText.setText(selectedCount + " " + getString(R.string.multi_selected));
		if (selectedCount == adapter.getItemCount() && selectedCount != 0)
		{
			selectAllButton.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListView_DropDown);
		}
		else if (selectedCount > 0 && selectedCount < adapter.getItemCount())
		{
			selectAllButton.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListView);
		}
		else if (selectedCount == 0)
		{
			selectAllButton.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListView);
		}

		// Any selection enables all three actions and gives their labels the darker color; no
		// selection disables them and dims the labels.
		if (selectedCount > 0)
		{
			appendLayout.setEnabled(true);
			addLayout.setEnabled(true);
			removeLayout.setEnabled(true);

			appendIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActionMode_Inverse);
			addIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActionButton_CloseMode);
			removeIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListMenuView);

			appendText.setTextColor(0xFF5A5A5A);
			addText.setTextColor(0xFF5A5A5A);
			removeText.setTextColor(0xFF5A5A5A);
		}
		else
		{
			appendLayout.setEnabled(false);
			addLayout.setEnabled(false);
			removeLayout.setEnabled(false);
			
			appendIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActivityChooserView);
			addIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_Light_ActionButton_Overflow);
			removeIcon.setImageResource(android.supportp.v7.appcompat.R.style.Widget_AppCompat_ListPopupWindow);

			appendText.setTextColor(0xFFD1D1D1);
			addText.setTextColor(0xFFD1D1D1);
			removeText.setTextColor(0xFFD1D1D1);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_multi_playlist);
        
        multiLayout = (LinearLayout)findViewById(R.id.layoutMulti);
        // init runs before attachBanner, which places the banner inside layoutMulti.
        BannerHelper.init();
        BannerHelper.attachBanner(this, multiLayout, null);
        
        // Loaded once and applied to the counter, the select-all label and the three action
        // labels.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/gotham-medium.otf");
        
        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public final void onClick(View view)
            {
            	finish();
            }
        });
        
        countText = (TextView) findViewById(R.id.tvMultiPlaylistCount);
        countText.setTypeface(typeface);
        // updateSelectionUi is not called here, because the action icons and labels are looked up
        // further down; the first paint happens in onResume, which runs after onCreate.
        selectedCount = 0;
        
        selectAllText = (TextView)findViewById(R.id.tvAll);
        selectAllText.setTypeface(typeface);
        selectAllText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label and the icon below both toggle through the adapter, which in turn
				// reports the new count back through setSelectedCount.
				adapter.toggleSelectAll();
			}
		});
        selectAllButton = (ImageView) findViewById(R.id.ivSelectAll);
        selectAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				adapter.toggleSelectAll();
			}
		});
		recyclerView = (RecyclerView)findViewById(R.id.rvMultiPlaylist);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		
		playlistTitle = getIntent().getStringExtra("KEY_MULTI_TITLE");
		ArrayList<Song> items = getIntent().getParcelableArrayListExtra("KEY_MULTI_LIST");
		// Reordering and removal change adapter.items in place, and onPause saves from that same
		// list.
		adapter = new MultiPlaylistAdapter(this, items);

		recyclerView.setAdapter(adapter);
		/**
		 * Clears the focused view while the list is settling
		 */
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				// Settling means a fling is still moving after the finger lifted; any focused view
				// loses focus then.
				if (RecyclerView.SCROLL_STATE_SETTLING == newState)
				{
					View view = MultiPlaylistActivity.this.getCurrentFocus();
					if (view != null)
					{
						view.clearFocus();
					}
				}
			}
		});
		/**
		 * Drag to reorder the songs
		 */
		touchHelper = new ItemTouchHelper(new ItemMoveCallback());
		touchHelper.attachToRecyclerView(recyclerView);
		
		appendLayout = (LinearLayout)findViewById(R.id.layoutAppend);
		appendLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the selected songs out before the map is cleared further down.
				ArrayList<Song> selectedList = new ArrayList<Song>(adapter.selectedItems.values());
				// playbackService is null until the service connection calls a(PlaybackService),
				// and again after onDisconnected(); the tap does nothing then.
				if (MultiPlaylistActivity.this.playbackService == null) return;
				MultiPlaylistActivity.this.playbackService.append(selectedList);
				Toast.makeText(MultiPlaylistActivity.this, getString(R.string.multi_append_done1) + " " + MultiPlaylistActivity.this.selectedCount + " " + getString(R.string.multi_append_done2), Toast.LENGTH_SHORT).show();
				adapter.selectedItems.clear();
				adapter.notifyDataSetChanged();
				// After clear() the size is 0, so this disables the actions and resets the
				// counter.
				MultiPlaylistAdapter.activity.setSelectedCount(adapter.selectedItems.size());
			}
		});
		addLayout = (LinearLayout)findViewById(R.id.layoutAdd);
		addLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<Song> selectedList = new ArrayList<Song>(adapter.selectedItems.values());
				// The selection is kept and playlistChanged is left alone, since this list itself
				// does not change.
				PlaylistDialogs.addSongsToPlaylist(MultiPlaylistActivity.this, selectedList);
			}
		});
		removeLayout = (LinearLayout)findViewById(R.id.layoutRemove);
		removeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmDialog == null)
				{
					confirmDialog = new MaterialDialog.Builder(MultiPlaylistActivity.this)
					.title(R.string.multi_r_u_sure)
					.content(getString(R.string.multi_remove_content1) + " " + MultiPlaylistActivity.this.selectedCount + " " + getString(R.string.multi_remove_content2))
					.negativeText(R.string.multi_no)
					.positiveText(R.string.multi_yes)
					.autoDismiss(false)
					.cancelable(false)
					.onNegative(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							confirmDialog.dismiss();
						}
					})
					.onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							// Removes each selected song from items; the loop walks selectedItems,
							// not the list it removes from.
							for (Song song : adapter.selectedItems.values())
							{
								adapter.items.remove(song);
							}
							adapter.selectedItems.clear();
							adapter.notifyDataSetChanged();
							MultiPlaylistActivity.this.setSelectedCount(0);
							// Emptying the list closes the screen. finish() only schedules
							// teardown, so playlistChanged, set below, is still true when onPause
							// runs and stores the playlist with no songs.
							if (adapter.items.size() > 0)
							{
								Toast.makeText(MultiPlaylistActivity.this, R.string.multi_remove_done, Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(MultiPlaylistActivity.this, R.string.multi_remove_all_done, Toast.LENGTH_SHORT).show();
								MultiPlaylistActivity.this.finish();
							}
							playlistChanged = true;
							confirmDialog.dismiss();
						}
					})
					.build();
				}
				else
				{
					confirmDialog.setContent(getString(R.string.multi_remove_content1) + " " + MultiPlaylistActivity.this.selectedCount + " " + getString(R.string.multi_remove_content2));
				}
				confirmDialog.show();
			}
		});
		
		appendIcon = (ImageView)findViewById(R.id.ivAppend);
		addIcon = (ImageView)findViewById(R.id.ivAdd);
		removeIcon = (ImageView)findViewById(R.id.ivRemove);
		
		appendText = (TextView)findViewById(R.id.tvAppend);
		appendText.setTypeface(typeface);
		addText = (TextView)findViewById(R.id.tvAdd);
		addText.setTypeface(typeface);
		removeText = (TextView)findViewById(R.id.tvRemove);
		removeText.setTypeface(typeface);
		
		playlistManager = PlaylistStore.getInstance();
		playlistChanged = false;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Rebuilds the stored playlist from scratch: clear, recreate, then add each song at its
		// list index. For example, [A,B,C] with A dragged to the end is saved as B at 0, C at 1, A
		// at 2, each with its artwork path at size 64.
		if (playlistChanged)
		{
			playlistManager.clearPlaylist(playlistTitle);
			playlistManager.createPlaylist(playlistTitle);
			List<Song> items = adapter.items;
			for (int i = 0; i < items.size(); i++)
			{
				Song song = items.get(i);
				playlistManager.addSong(playlistTitle, i, song.location.toString());
				
				String artworkPath = MediaArtwork.getArtwork(this, song, 64);
				playlistManager.setArtwork(playlistTitle, song.location.toString(), artworkPath);
			}
			// Reset so that a later pause with no edits skips the rewrite.
			playlistChanged = false;
			playlistSaved = true;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Repaints on every resume; this is also the first paint, since onCreate does not call it.
		updateSelectionUi();
	}
	/**
	 * Connects to the playback service
	 */
	@Override
    protected void onStart()
	{
        super.onStart();
        playbackConnection.serviceConnection.connect();
    }
    /**
     * Disconnects from the service
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        playbackConnection.disconnect();
    }
    /**
     * Stores the bound playback service
     */
	@Override
	public final void onConnected(PlaybackService service)
	{
		playbackService = service;
	}
	/**
	 * Clears the playback service reference
	 */
	@Override
	public final void onDisconnected()
	{
		playbackService = null;
	}
	
	/**
	 * Allows vertical drags only and no swipe directions, so onSwiped has nothing to handle.
	 */
	final class ItemMoveCallback extends ItemTouchHelper.Callback
	{
		@Override
		public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		@Override
		public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
		{
			int fromPosition = viewHolder.getAdapterPosition();
			int toPosition = target.getAdapterPosition();
			if (fromPosition != toPosition)
			{
				MultiPlaylistActivity.this.playlistChanged = true;
			}
			// Moves the row by adjacent swaps so the rows between shift by one. Dragging from 1 to
			// 3 swaps (1,2) and then (2,3), turning [A,B,C,D] into [A,C,D,B]. When the positions
			// are equal, neither loop runs.
			if (fromPosition < toPosition)
			{
				for (int i = fromPosition; i < toPosition; i++)
				{
					Collections.swap(MultiPlaylistActivity.this.adapter.items, i, i + 1);
				}
			}
			else
			{
				for (int i = fromPosition; i > toPosition; i--)
				{
					Collections.swap(MultiPlaylistActivity.this.adapter.items, i, i - 1);
				}
			}
			// Returning true accepts each step of the drag, so onMove fires again for every row
			// crossed.
			MultiPlaylistActivity.this.adapter.notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
		{
		}
	}
}
