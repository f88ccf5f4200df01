package com.milelia.musicplayer.streamplayer.screens.searchonline.models;

import com.google.a.a.c;

/**
 * Holds a country code, its name and a playlist id. All three fields stay null until set.
 */
public final class CountryPlaylist {
  @c(a = "countryCode")
  public String countryCode;

  @c(a = "countryName")
  public String countryName;

  @c(a = "playlistId")
  public String playlistId;
}
