/*
 * Single-method callback that receives a RadioStation through onStationSelected.
 */
package com.galdabex.radioapp;

public interface RadioStationListener {
    void onStationSelected(RadioStation station);
}
