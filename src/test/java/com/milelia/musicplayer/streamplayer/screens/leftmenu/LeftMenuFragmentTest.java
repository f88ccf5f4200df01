package com.milelia.musicplayer.streamplayer.screens.leftmenu;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.add;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.playlist;
import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.LibraryData;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Views;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LeftMenuFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    /** Opens the app's Library tab from the home hub. */
    public static Device openLibrary() {
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        Device device = new Device();
        device.launch();
        device.tap("library");
        return device;
    }

    @Test
    public void libraryTabShowsItsRowsRefreshesOnResumeAndCreatesPlaylists() {
        HDTrackModel a = track("vQ3kT9mLp2A", "Paper Lanterns", "Mira Vale");
        HDTrackModel b = track("Fm6gH9jKl2D", "Late Tram Home", "Felix Marsh");
        add(1, a, b);
        playlist("Road Trip", a, track("Mk4jH7gFd1Y", "City Pulse", "MC Kestrel"));
        Device device = openLibrary();
        RecyclerView rows = device.top().findViewById(R.id.rvLeftMenu);
        assertEquals("All My Music\n3 songs\nMy Library\n2 songs\nRecently Added\n3 songs\nPlaylists\n"
                + "Road Trip\n2 songs\nEdit\n", Views.text(rows));
        assertNotNull(((ImageView) rows.getChildAt(5).findViewById(R.id.lm_playlist_item_artwork_1)).getDrawable());

        device.tap("btnCreatePlaylist");
        Activity create = device.top();
        EditText name = create.findViewById(R.id.etPlaylistName);
        name.setText("  ");
        device.settle();
        assertFalse(create.findViewById(R.id.playlist_save).isEnabled());
        name.setText("Night Drive");
        device.settle();
        assertTrue(create.findViewById(R.id.playlist_save).isEnabled());
        // Meanwhile another screen stores a track in My Library: the rows follow on resume.
        add(1, track("Ud7iO2pAs5F", "Harbor Lights", "Nora Quay"));
        device.tap("playlist_save");
        assertEquals("All My Music\n4 songs\nMy Library\n3 songs\nRecently Added\n4 songs\nPlaylists\n"
                + "Road Trip\n2 songs\nEdit\nNight Drive\n0 song\nEdit\n", Views.text(rows));
        assertEquals(Arrays.asList("My Library", "Road Trip", "Night Drive"), LibraryData.playlistTitles());
    }

    @Test
    public void allMyMusicRowIsLeftOutWhenItEqualsMyLibrary() {
        add(1, track("vQ3kT9mLp2A", "Paper Lanterns", "Mira Vale"));
        Device device = openLibrary();
        assertEquals("My Library\n1 song\nRecently Added\n1 song\nPlaylists\n",
                Views.text(device.top().findViewById(R.id.rvLeftMenu)));
    }
}
