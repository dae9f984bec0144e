/*
 * Callback that receives the RadioStation a user picked; FavoritesFragment implements it.
 */
package com.galdabex.radioapp;

public interface StationSelectListener {
    void onStationSelected(RadioStation radioStation);
}
