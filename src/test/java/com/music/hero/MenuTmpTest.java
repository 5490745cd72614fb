package com.music.hero;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.vlc.gui.SecondaryActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTmpTest {
    @Test
    public void pauseResume() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.videolan.vlc.PlaybackService s = Robolectric.buildService(org.videolan.vlc.PlaybackService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, org.videolan.vlc.PlaybackService.class), s.onBind(null));
        ActivityController<SecondaryActivity> screen = Robolectric.buildActivity(SecondaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondaryActivity.class).putExtra("fragment", "equalizer")).setup();
        LinearLayout bands = screen.get().getSupportFragmentManager().findFragmentByTag("equalizer").getView().findViewById(R.id.layoutEqs);
        assertEquals(10, bands.getChildCount());
        screen.pause().resume();
        assertEquals(10, bands.getChildCount());
    }
}
