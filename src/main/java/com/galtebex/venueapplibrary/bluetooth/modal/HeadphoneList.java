/*
 * Wraps a mutable list of seat-to-headphone mappings; the getter returns the stored list itself,
 * which is null until set.
 */
package com.galtebex.venueapplibrary.bluetooth.modal;

import java.util.ArrayList;

/**
 * Container class for the Headset List objects
 */

public class HeadphoneList {

    private ArrayList<HeadphoneSeatMap> headphoneList;

    public ArrayList<HeadphoneSeatMap> getHeadphoneList() {
        return headphoneList;
    }

    public void setHeadphoneList(ArrayList<HeadphoneSeatMap> headphoneList) {
        this.headphoneList = headphoneList;
    }
}
