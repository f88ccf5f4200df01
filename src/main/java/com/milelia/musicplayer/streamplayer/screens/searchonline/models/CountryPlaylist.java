/*
 * Gson data holder that maps the JSON keys countryCode, countryName and playlistId onto fields.
 */
package com.milelia.musicplayer.streamplayer.screens.searchonline.models;

import com.google.gson.annotations.SerializedName;

public final class CountryPlaylist {
  @SerializedName("countryCode")
  public String countryCode;

  @SerializedName("countryName")
  public String countryName;

  @SerializedName("playlistId")
  public String playlistId;
}
