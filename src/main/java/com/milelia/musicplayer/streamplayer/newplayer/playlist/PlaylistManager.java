package com.milelia.musicplayer.streamplayer.newplayer.playlist;

import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playback.Playback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds the play queue, with the current track moved to the front by setPlaylist, and a copy of
 * the list in its given order. A currentIndex of -1 means there is no current track.
 */
public final class PlaylistManager {
    // the play queue
    public ArrayList<MediaModel> queue;
    // the list in original order
    public ArrayList<MediaModel> originalList;
    // index of the current track in the queue
    public int currentIndex;
    // index of the first track in the original list
    public int startIndex;
    // current repeat mode
    public int repeatMode;
    // current shuffle mode
    public int shuffleMode;
    // the engine that plays the media
    public Playback engine;
    public ArrayList<PlaylistListener> listeners = new ArrayList<>();

    /**
     * The engine's completion callback is registered here, so a finished track advances as a
     * non-user skip and the repeat mode decides what plays next.
     */
    public PlaylistManager(Playback engine) {
        this.engine = engine;
        this.engine.setListener(new Playback.PlaybackListener() {
            @Override
            public final void onCompleted() {
                // With user false, repeatMode picks between stopping, wrapping or replaying.
                PlaylistManager.this.advanceTrack(1, false);
            }
        });
    }

    // get position of the current track
    public final long getPosition() {
        return engine.getPosition();
    }

    // get length of the current track
    public final long getDuration() {
        return engine.getDuration();
    }

    /**
     * \brief Advance the internal index and start the next track being played
     */
    public final void advanceTrack(int skip, boolean user) {
        // do nothing if there is no current track
        boolean wasValid = currentIndex != -1;
        if (wasValid) {
            int old = currentIndex;
            // Backward skips are clamped at the first track; for example, index 1 with skip -3
            // gives 0.
            currentIndex = Math.max(0, currentIndex + skip);
            boolean shouldPlay = true;
            // check repeat mode
            if (user) {
                if (queue == null) {
                    currentIndex = -1;
                } else {
                    // User skips always wrap; in a 5-track queue, index 4 with skip 1 gives 5 % 5
                    // = 0.
                    currentIndex = currentIndex % queue.size();
                }
            } else if (repeatMode == (0)) {
                // don't let track go out of play, stop the player when last track is completed
                if (currentIndex >= queue.size()) {
                    // keep position
                    currentIndex = old;
                    // In mode 0 the last track stays current and the player pauses instead of
                    // wrapping.
                    shouldPlay = false;
                    currentIndex = currentIndex % queue.size();
                } else {
                    // wrap around
                    currentIndex = currentIndex % queue.size();
                }
            } else if ((2) == repeatMode) {
                // Mode 2 puts the same index back, so the finished track is set and played again.
                currentIndex = (old); // keep current track
            } else if ((1) == repeatMode) {
                // Mode 1 wraps to the start after the last track.
                currentIndex = currentIndex % queue.size();
            } else {
                // Any other mode pauses. currentIndex keeps the advanced value, which may be past
                // the end; getCurrentTrack then returns null.
                shouldPlay = false;
            }

            if (shouldPlay) {
                engine.setMedia(getCurrentTrack());
                engine.play();
            } else {
                engine.pause();
            }

            pruneListeners();
            // Listeners are told in both the play and pause cases.
            notifyListeners();
        }
    }

    /**
     * \brief Gets a list of the upcoming songs
     * @return a list of songs
     */
    public final ArrayList<MediaModel> getUpcomingTracks() {
        // Always returns a new list, never null, so callers can iterate without checks.
        if (queue == null || queue.size() == 0) {
            return new ArrayList<>();
        } else if (currentIndex == -1) {
            return new ArrayList<>();
        } else {
            // The tail excludes the current track.
            return copyTail(queue, currentIndex);
        }
    }

    /**
     * \brief Used to get the current track.
     * @return A reference to the current track object. the object has media information
     */
    public final MediaModel getCurrentTrack() {
        // Returns null for an empty queue, for no current track, or when currentIndex is out of
        // range.
        if (queue == null || queue.size() == 0) {
            return null;
        } else if (currentIndex == -1) {
            return null;
        } else if (currentIndex >= 0 && currentIndex < queue.size()) {
            return queue.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * \brief updates up-next tracks with existing data
     * @param newUpcoming new upcoming tracks
     */
    public final void updateUpcoming(ArrayList<MediaModel> newUpcoming) {
        // update the tail of the playlist
        for (int i = currentIndex + 1, size = queue.size(); i < size; ++i) {
            // newUpcoming must have at least queue.size() - currentIndex - 1 entries, and any
            // extra ones are ignored. With a queue of 6 and currentIndex 1, slots 2..5 take
            // newUpcoming[0..3].
            queue.set(i, newUpcoming.get(i - currentIndex - 1));
        }
    }

    /**
     * \brief set the playlist for the manager
     * This function will set up a playlist that starts at the track with the given index
     * @param list The new list of tracks to use
     * @param offset the index of the track to start with
     * @param shuffleMode the shuffle mode, 1 to shuffle the upcoming tracks
     */
    public final void setPlaylist(ArrayList<MediaModel> list, int offset, int shuffleMode) {
        // The lists are created lazily and then reused across calls.
        if (queue == null) {
            queue = new ArrayList<>();
        }
        if (originalList == null) {
            originalList = new ArrayList<>();
        }
        queue.clear();
        originalList.clear();
        // An empty list leaves the manager with no current track, no playback and no listener
        // call.
        currentIndex = -1;

        this.shuffleMode = shuffleMode;

        if (list.size() != 0) {
            // copy the whole list to have a reference to the base list if necessary
            originalList = copyList(list);// need to keep a copy so we can re-order if needed

            // offset must be in 0..list.size()-1, or the get below throws.
            currentIndex = (offset);
            startIndex = (offset);

            // get the list of songs used for playback queue
            ArrayList<MediaModel> songs = new ArrayList<>(list.subList(0,
                    list.size()));// copy of the whole list
            // For example, [A,B,C,D] with offset 2 becomes [C,A,B,D].
            queue.add(songs.get(currentIndex));// add current song to start
            songs.remove(currentIndex);
            // add the rest of songs
            queue.addAll(songs);

            // set current index to the start of the queue
            currentIndex = 0;

            // Without shuffle the tail is reordered to follow the chosen track in list order and
            // then wrap: [C,A,B,D] becomes [C,D,A,B].
            reorderQueue(originalList, queue, currentIndex, (1 == shuffleMode), startIndex);

            // set the player to start the track for playing
            engine.setMedia(getCurrentTrack());
            engine.play();
            pruneListeners();
            notifyListeners();
        }
    }

    public final void stop() {
        engine.stop();
    }

    public final void seekTo(long msec) {
        engine.seekTo(msec);
    }

    public final void queueNext(int offset) {
        final int srcIndex = currentIndex + offset;
        if (srcIndex < queue.size()) {
            final MediaModel track = queue.get(srcIndex);
            queue.remove(srcIndex);// remove from current position

            // insert right after the current track
            int dstIndex = currentIndex + 1;
            queue.add(dstIndex, track);

            // The moved track now sits right after the current one, so this user skip starts it at
            // once. For example, [A,B,C,D] at index 0 with offset 2 becomes [A,C,B,D] and plays C.
            advanceTrack(1, true);
        }
    }

    /**
     * \brief Removes a song from the playlist.
     * @param offset the offset from the current index of the song to remove
     */
    public final void removeFromQueue(int offset) {
        // currentIndex is not adjusted, so removing at or before it changes which track the index
        // points to.
        final int srcIndex = currentIndex + offset;
        if (srcIndex < queue.size()) {
            final MediaModel track = queue.get(srcIndex);
            queue.remove(srcIndex);

            // remove from original to keep in sync
            originalList.remove(track);

            notifyListeners();
        }
    }

    public final int getEngineState() {
        return engine.getState();
    }

    /**
     * \brief Listener interface for playlist manager
     */
    public interface PlaylistListener {

        /**
         * \brief Called when the internal playlist is changed (ie new songs)
         */
        void onQueueChanged();
    }

    /**
     * Listeners are called in registration order and must not add or remove listeners during the
     * call, or the ArrayList iterator throws.
     */
    public final void notifyListeners() {
        for (PlaylistListener listener : listeners) {
            listener.onQueueChanged();
        }
    }

    // walks the listeners without acting on them
    private void pruneListeners() {
        for (PlaylistListener listener : listeners) {
        }
    }

    /**
     * Returns the elements after startIndex, not including it.
     */
    private static ArrayList<MediaModel> copyTail(ArrayList<MediaModel> list, int startIndex) {
        ArrayList<MediaModel> toRet = new ArrayList<>();
        for (int i = startIndex + 1; i < list.size(); ++i) {
            toRet.add(list.get(i));
        }

        return toRet;
    }

    /**
     * Shallow copy: the new list holds the same element references.
     */
    private static ArrayList copyList(ArrayList in) {
        ArrayList toRet;
        toRet = new ArrayList(in.size());

        for (Object track : in) {
            toRet.add(track);
        }
        return toRet;
    }

    /**
     * Rewrites only the queue slots after startIndex, in place. Every upcoming element must appear
     * in original, or the unboxing in compare throws on a missing map entry.
     */
    public static void reorderQueue(final ArrayList original, ArrayList queue, int startIndex, boolean shuffle, int originalIndex) {
        ArrayList newQueue;
        ArrayList upcoming;
        HashMap<Object, Integer> positionMap;// reverse lookup map! (song to index in original list)
        upcoming = new ArrayList();
        for (int i = startIndex + 1, size = queue.size(); i < size; ++i) {
            upcoming.add(queue.get(i));
        }
        // 1. find the position of each song in the original list
        positionMap = new HashMap<>(queue.size() - startIndex);
        int origSize = original.size();
        for (int i = 0; i < origSize; ++i) {
            int origInd = i;
            // we need to offset the index to account for the "rotation" of the list
            if (i < originalIndex) {
                // With 4 songs and originalIndex 2, positions become A:4, B:5, C:2, D:3, so
                // earlier songs sort after later ones. For duplicate songs the last index wins.
                origInd += origSize;
            }
            positionMap.put(original.get(i), origInd);
        }
        // make it by shuffle or basic ordering
        if (shuffle) {
            Random rand = new Random();
            newQueue = new ArrayList();
            for (int i = 0, size = upcoming.size(); i < size; ++i) {
                // upcoming shrinks with each pick, so the bound always matches the remaining count
                // and each song is taken once.
                int rI = rand.nextInt(upcoming.size());// find a random element from 0 to size - 1
                newQueue.add(upcoming.get(rI));// insert the element
                upcoming.remove(rI);// delete the element from the original
            }
        } else {
            // The sort is stable, so equal positions keep their queue order.
            Collections.sort(upcoming, new Comparator() {

                @Override
                public final int compare(Object a, Object b) {
                    // find position with the map
                    int posA = positionMap.get(a);
                    int posB = positionMap.get(b);

                    if (posA > posB) {
                        return 1;
                    }
                    if (posA < posB) {
                        return -1;
                    }
                    return 0;
                }
            });
            newQueue = upcoming;
        }
        // update the tail of the playlist
        for (int i = startIndex + 1, size = queue.size(); i < size; ++i) {
            // newQueue has exactly size - startIndex - 1 entries, one for each slot rewritten.
            queue.set(i, newQueue.get(i - startIndex - 1));
        }
        positionMap.clear();
    }
}
