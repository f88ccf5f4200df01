package com.milelia.musicplayer.streamplayer.screens.foryou.model;

import java.util.ArrayList;

/**
 * A titled group of items: a row of the For You page (sectionId 900000-900008 picks how it is
 * drawn) or a mood/genre of the radio.
 */
public class ForYouSection {
    public int sectionId;
    public String title;
    public String subtitle;
    public ArrayList<SectionItemModel> items = new ArrayList<>();
}
