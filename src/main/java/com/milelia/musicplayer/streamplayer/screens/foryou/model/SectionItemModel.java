package com.milelia.musicplayer.streamplayer.screens.foryou.model;

/**
 * One entry of a For You or radio section: an online playlist (playlistId) or a radio station
 * (localId, the URL of its JSON track list), with its pictures.
 */
public class SectionItemModel {
    public String title;
    public String subtitle;
    public String playlistId;
    public String localId;
    public String thumbnailUrl;
    public String artworkUrl;
    public String highQualityArtworkUrl;

    /**
     * The URL of the station's track list.
     */
    public String getLocalId() {
        return localId;
    }

    /**
     * Small picture, for radio and mood tiles.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Picture for grid cells and cards.
     */
    public String getArtworkUrl() {
        return artworkUrl;
    }

    /**
     * Large picture, for full-width cards.
     */
    public String getHighQualityArtworkUrl() {
        return highQualityArtworkUrl;
    }
}
