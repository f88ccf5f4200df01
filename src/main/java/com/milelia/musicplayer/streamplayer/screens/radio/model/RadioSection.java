package com.milelia.musicplayer.streamplayer.screens.radio.model;

import com.milelia.musicplayer.streamplayer.screens.foryou.model.ForYouSection;

import java.util.ArrayList;

/**
 * The list the radio plays from: each section is one station group, picked by its position.
 */
public class RadioSection {
    public ArrayList<ForYouSection> items = new ArrayList<>();
}
