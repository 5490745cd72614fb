package com.music.hero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules the library jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        new LibraryJobsTest().newStore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void songsAlreadyInThePlaylistAreSkipped() throws Exception {
        ArrayList<Song> a = LibraryJobsTest.songs("A");
        LibraryJobsTest.store("Mix", a);
        PlaylistDialogs.addSongsToPlaylist(activity, a);
        ListView list = (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.lvPlaylist);
        list.getAdapter().getView(0, null, list).performClick();
        LibraryJobsTest.drain();
        assertArrayEquals(LibraryJobsTest.tracks(a.get(0)), PlaylistStore.getInstance().getTracks("Mix"));
        assertEquals(activity.getString(R.string.none_song_add_to_playlist, "Mix"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsANameNotTakenYet() throws Exception {
        ArrayList<Song> ab = LibraryJobsTest.songs("A", "B");
        LibraryJobsTest.store("Mix", ab);
        PlaylistDialogs.addSongsToPlaylist(activity, ab);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        picker.getCustomView().findViewById(R.id.layoutAddPlaylist).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        View save = ask.getActionButton(DialogAction.POSITIVE);
        EditText name = (EditText) ask.getCustomView().findViewById(R.id.playlist_name_edittext);
        assertFalse(save.isEnabled());
        name.setText("Mix");
        assertFalse(save.isEnabled());
        name.setText("  ");
        assertFalse(save.isEnabled());
        name.setText(" Road ");
        assertTrue(save.isEnabled());
        save.performClick();
        LibraryJobsTest.drain();
        assertArrayEquals(LibraryJobsTest.tracks(ab.get(0), ab.get(1)), PlaylistStore.getInstance().getTracks("Road"));
        assertFalse(ask.isShowing() || picker.isShowing());
    }

    @Test
    public void builderOptionsTakeEffect() {
        final int[] clicks = new int[2];
        ColorDrawable icon = new ColorDrawable(Color.RED);
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title("Title").titleGravity(GravityEnum.CENTER).icon(icon).content("Body").positiveText("Yes").positiveColor(Color.WHITE)
                .btnSelector(R.drawable.add_on, DialogAction.POSITIVE).negativeText("No").negativeColor(Color.GRAY).customView(R.layout.creat_list_edittext)
                .onPositive(d -> clicks[0]++).onNegative(d -> clicks[1]++).show();
        View root = dialog.getWindow().getDecorView();
        TextView title = (TextView) root.findViewById(R.id.md_title);
        assertEquals("Title", title.getText().toString());
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertSame(icon, ((android.widget.ImageView) root.findViewById(R.id.md_icon)).getDrawable());
        assertEquals("Body", ((TextView) root.findViewById(R.id.md_content)).getText().toString());
        Button yes = (Button) dialog.getActionButton(DialogAction.POSITIVE);
        assertEquals(Color.WHITE, yes.getCurrentTextColor());
        assertEquals(R.drawable.add_on, shadowOf(yes.getBackground()).getCreatedFromResId());
        assertEquals(Color.GRAY, ((Button) dialog.getActionButton(DialogAction.NEGATIVE)).getCurrentTextColor());
        assertTrue(dialog.getCustomView().findViewById(R.id.playlist_name_edittext) != null);
        assertEquals(View.GONE, root.findViewById(R.id.md_progress).getVisibility());
        yes.performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());

        MaterialDialog kept = new MaterialDialog.Builder(activity).title(R.string.multi_r_u_sure).content(R.string.multi_deleting_content)
                .autoDismiss(false).cancelable(false).progress().horizontalProgress().build();
        kept.show();
        root = kept.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.md_progress_horizontal).getVisibility());
        assertFalse(shadowOf(kept).isCancelable());
        kept.setContent("Changed");
        assertEquals("Changed", ((TextView) root.findViewById(R.id.md_content)).getText().toString());

        MaterialDialog named = new MaterialDialog.Builder(activity).positiveText(R.string.multi_yes).negativeText(R.string.multi_no)
                .autoDismiss(false).onNegative(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d) {
                        clicks[1]++;
                    }
                }).build();
        named.show();
        named.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(1, clicks[1]);
        assertTrue(named.isShowing());
    }
}
