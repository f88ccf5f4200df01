/*
 * Forwards radio controls to an SCRadioPlayerService held in a public field, and is shared through
 * InstanceHolder. While that field is null, every method does nothing or returns a default, and
 * transport commands are also dropped while the service reports loading.
 */
package com.milelia.musicplayer.streamplayer.radioplayer;

import android.content.Context;

import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.screens.foryou.model.SectionItemModel;
import com.milelia.musicplayer.streamplayer.screens.radio.model.RadioSection;

import java.util.ArrayList;
import java.util.Random;

public final class RadioPlayerManager {


    public SCRadioPlayerService service;
    public Context context;

    /**
     * The station is recorded first, then a stream starts. Shuffle picks one random item from the
     * section at index, which must hold at least one item because Random.nextInt(0) throws.
     * Otherwise the item at index is taken from each of the first two sections, which must both
     * exist; an index past a section's end passes null for it, so index 2 with sections of 5 and 2
     * items passes the first section's third item and null.
     */
    public final void playItem(RadioSection list, int index, boolean isShuffle) {
        if (this.service != null) {
            service.setStation(list, index);
            if (isShuffle) {
                ArrayList<SectionItemModel> items = list.items.get(index).items;
                Random rand = new Random();
                service.startRadio(items.get(rand.nextInt(items.size())), null);
            } else {

                ArrayList<SectionItemModel> firstItems = list.items.get(0).items;
                ArrayList<SectionItemModel> secondItems = list.items.get(1).items;
                service.startRadio(index >= 0 && index < firstItems.size() ? firstItems.get(index) : null, index >= 0 && index < secondItems.size() ? secondItems.get(index) : null);
            }

        }
    }

    public final MediaModel getCurrentMedia() {
        return this.service != null ? this.service.queue.getCurrentTrack() : null;
    }

    public final void stop() {
        if (this.service != null) {
            this.service.stop();
        }
    }

    public final void togglePlayback() {
        if (this.service != null) {
            if (!service.loading) {
                if (service.playback.isPlaying()) {
                    service.playback.pausePlayback();
                } else {
                    service.playback.startPlayback();
                }
            }
        }
    }

    public final void skipToPrevious() {
        if (this.service != null) {
            if (!service.loading) {
                service.playback.skipToPrevious();
            }
        }
    }

    public final void skipToNext() {
        if (this.service != null) {
            if (!service.loading) {
                service.playback.skipToNext();
            }
        }
    }

    public final RadioSection getCurrentList() {
        return this.service != null ?
                this.service.station
                :
                null;
    }

    public final int getCurrentIndex() {
        return this.service != null ?
                this.service.stationIndex
                :
                0;
    }

    /**
     * No service reads as 0, and loading reads as 2 whatever the service's own playbackState is.
     */
    public final int getPlaybackState() {
        return this.service == null ?
                0
                :
                (this.service.loading ? 2 : this.service.playbackState);
    }

    public static final class InstanceHolder {

        /**
         * Created eagerly when InstanceHolder is first loaded, so getInstance returns the same
         * object every time.
         */
        private static RadioPlayerManager instance = new RadioPlayerManager();

        public static RadioPlayerManager getInstance() {
            return InstanceHolder.instance;
        }
    }
}
