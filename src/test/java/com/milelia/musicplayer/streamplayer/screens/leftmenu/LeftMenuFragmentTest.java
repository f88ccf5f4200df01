/*
 * Checks the Library tab's rows built from LibraryData helpers: song counts for All My Music, My
 * Library, Recently Added and each playlist, creating a playlist through its dialog, and
 * refreshing rows on resume. The h1600dp qualifier gives a tall screen so every row is laid out
 * and read by text().
 */
package com.milelia.musicplayer.streamplayer.screens.leftmenu;

import static com.milelia.musicplayer.streamplayer.database.playlist.LibraryData.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LeftMenuFragmentTest {
    @Test
    public void libraryTabShowsItsRowsRefreshesOnResumeAndCreatesPlaylists() {
        HDTrackModel paper = paper();
        // Paper and tram go into list 1 (My Library) and Road Trip holds paper and city, so My
        // Library counts 2 while All My Music and Recently Added count 3 distinct tracks.
        add(1, paper, tram());
        playlist("Road Trip", paper, city());
        Device device = openLibrary();
        assertEquals("All My Music\n3 songs\nMy Library\n2 songs\nRecently Added\n3 songs\nPlaylists\n"
                + "Road Trip\n2 songs\nEdit\n", text(device, R.id.rvLeftMenu));
        RecyclerView rows = device.top().findViewById(R.id.rvLeftMenu);
        // Child 5 of the row list holds the playlist's first artwork view.
        ImageView artwork = rows.getChildAt(5).findViewById(R.id.lm_playlist_item_artwork_1);
        // The artwork comes from the server: on a cold start it may take longer than one settle.
        Playing.await(device, () -> artwork.getDrawable() != null);

        device.tap("btnCreatePlaylist");
        // A name of blanks only keeps save disabled.
        type(device, R.id.etPlaylistName, "  ");
        assertFalse(device.top().findViewById(R.id.playlist_save).isEnabled());
        type(device, R.id.etPlaylistName, "Night Drive");
        assertTrue(device.top().findViewById(R.id.playlist_save).isEnabled());
        // Meanwhile another screen stores a track in My Library: the rows follow on resume.
        add(1, harbor());
        device.tap("playlist_save");
        assertEquals("All My Music\n4 songs\nMy Library\n3 songs\nRecently Added\n4 songs\nPlaylists\n"
                + "Road Trip\n2 songs\nEdit\nNight Drive\n0 song\nEdit\n", text(device, R.id.rvLeftMenu));
        assertTrue(snapshot().contains("Night Drive: []"));
    }

    @Test
    public void allMyMusicRowIsLeftOutWhenItEqualsMyLibrary() {
        // With one track only in My Library, All My Music would also count 1 and its row is left
        // out.
        add(1, paper());
        assertEquals("My Library\n1 song\nRecently Added\n1 song\nPlaylists\n", text(openLibrary(), R.id.rvLeftMenu));
    }
}
