/*
 * Holds string tags that pair a listener kind with the screen an event comes from, plus tags for
 * backup, restore and one loading state. Every value is distinct. The fields are public static and
 * not final, so any code can reassign them at run time.
 */
package com.milelia.musicplayer.streamplayer.common;

public final class ListenerTags {
    /**
     * Each track tag joins a listener kind and a source screen with an underscore. The edit,
     * delete and create groups each cover the same four screens.
     */
    public static String trackEditFromAllMyMusicTag = "TrackEditListener_AllMyMusic";
    public static String trackEditFromPlaylistDetailTag = "TrackEditListener_PlaylistDetail";
    public static String trackEditFromRecentlyAddTag = "TrackEditListener_RecentlyAdd";
    public static String trackEditFromMyLibraryTag = "TrackEditListener_MyLibrary";
    public static String trackDeleteFromPlaylistDetailTag = "TrackDeleteListener_PlaylistDetail";
    public static String trackDeleteFromRecentlyAddTag = "TrackDeleteListener_RecentlyAdd";
    public static String trackDeleteFromMyLibraryTag = "TrackDeleteListener_MyLibrary";
    public static String trackDeleteFromAllMyMusicTag = "TrackDeleteListener_AllMyMusic";
    public static String trackCreateFromPlaylistDetailTag = "TrackCreateListener_PlaylistDetail";
    public static String trackCreateFromAllMyMusicTag = "TrackCreateListener_AllMyMusic";
    public static String trackCreateFromMyLibraryTag = "TrackCreateListener_MyLibrary";
    public static String trackCreateFromRecentlyAddTag = "TrackCreateListener_RecentlyAdd";
    /**
     * Playlist tags follow the same pattern, but each listener kind has its own set of screens,
     * such as LeftMenu or PlaylistEdit.
     */
    public static String playlistDeleteFromLeftMenuTag = "PlaylistDeleteListener_LeftMenu";
    public static String playlistDeleteFromPlaylistDetailTag = "PlaylistDeleteListener_PlaylistDetail";
    public static String playlistDeleteFromPlaylistEditTag = "PlaylistDeleteListener_PlaylistEdit";
    public static String playlistCreateFromLeftMenuTag = "PlaylistCreateListener_LeftMenu";
    /**
     * The value ends in ActionSheetSongImport, which is longer than the field name's ActionSheet.
     */
    public static String playlistCreateFromActionSheetTag = "PlaylistCreateListener_ActionSheetSongImport";
    public static String playlistEditFromLeftMenuTag = "PlaylistEditListener_LeftMenu";
    public static String playlistEditFromPlaylistDetailTag = "PlaylistEditListener_PlaylistDetail";
    public static String playlistImportFromLeftMenuTag = "PlaylistImportListener_LeftMenu";
    public static String playlistImportFromPlaylistDetailTag = "PlaylistImportListener_PlaylistDetail";
    public static String playlistReorderFromPlaylistDetailTag = "PlaylistReorderListener_PlaylistDetail";
    public static String playlistReorderFromPlaylistEditTag = "PlaylistReorderListener_PlaylistEdit";
    /**
     * The backup and restore tags have no screen suffix and are wrapped in underscores instead.
     */
    public static String backupListenerTag = "_BackupListener_";
    public static String restoreListenerTag = "_RestoreListener_";
    /**
     * Unlike the others, this tag names a loading state rather than a listener.
     */
    public static String forYouLoadingTag = "ForYou_LOADING_DATA";
}
