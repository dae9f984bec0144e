/*
 * Stores favourite stations as an ordered list of shortcodes, saved as JSON in shared preferences
 * and mirrored in a static cache that every instance shares. Each public method first takes a
 * fresh copy of that list through getShortcodes, so callers can change it without touching the
 * cache. Add and remove write the changed copy back to both the cache and preferences, then log an
 * analytics event. Lookups turn shortcodes into stations by searching the full station list, and
 * next/previous navigation moves by position within that matched list.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class FavoritesManager {
    public static final class Companion {
        private Companion() {
        }
    }

    public static final FavoritesManager.Companion FACTORY = new FavoritesManager.Companion();
    private final Context context;
    private final SharedPreferences prefs;
    private final String favoritesKey;
    /**
     * Shared by all instances in the process; once set, getShortcodes returns it instead of the
     * stored JSON, and it stays null until a saved list is read or a write happens.
     */
    private static ArrayList cachedFavorites;

    public FavoritesManager(Context context) {
        this.context = context;
        this.favoritesKey = "favoriteStations";
        this.prefs = context.getSharedPreferences("HKRadio", Context.MODE_PRIVATE);
    }

    private ArrayList getShortcodes(){
        // A missing key yields a null string, which Gson parses to null; the JSON is parsed on
        // every call, even when the cache ends up being used.
        ArrayList shortcodes = (ArrayList) new Gson().fromJson(this.prefs.getString(this.favoritesKey, null), new TypeToken<ArrayList<String>>(){}.getType());
        if (cachedFavorites == null) {
            if (shortcodes != null) {
                cachedFavorites = shortcodes;
                return new ArrayList(shortcodes);
            }
        } else {
            ArrayList cached = cachedFavorites;
            if (cached != null) {
                return new ArrayList(cached);
            }
        }
        // With no cache and nothing saved, an empty list is returned and the cache stays null.
        return new ArrayList(0);
    }

    public void addFavorite(RadioStation station) {
        ArrayList favorites = getShortcodes();
        if(station.getShortcode()!=null) {
            if (!favorites.contains(station.getShortcode())) {
                // New favourites go to the front, so the list runs newest first, and a shortcode
                // already present keeps its place; for example, adding a to [b, c] gives [a, b,
                // c].
                favorites.add(0, station.getShortcode());
            }
        }
        // The list is saved and the event logged even when nothing was added, as with a null
        // shortcode.
        cachedFavorites = favorites;
        SharedPreferences.Editor editor = this.prefs.edit();
        Gson gson = new Gson();
        // apply writes to disk asynchronously; setting the cache just above makes the change
        // visible at once to later reads.
        editor.putString(this.favoritesKey, gson.toJson(favorites)).apply();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("station", station.getShortcode());
        firebaseAnalytics.logEvent("added_favorite", bundle);
    }

    public boolean isFavorite(RadioStation station) {
        ArrayList favorites = getShortcodes();
        return favorites.contains(station.getShortcode());
    }

    // Keeps the saved order and skips shortcodes without a matching station.
    public List getFavoriteStations() {
        List stations = new ArrayList();
        Iterator iterator = getShortcodes().iterator();
        while (iterator.hasNext()) {
            String shortcode = (String) iterator.next();
            RadioStation match = null;
            // The station list is parsed anew for each shortcode, so the work grows with
            // favourites times stations, and the first station with an equal shortcode wins.
            Iterator candidates = new StationsCompiler().getStations().iterator();
            while (candidates.hasNext()) {
                RadioStation candidate = (RadioStation) candidates.next();
                if (Objects.equals(candidate.getShortcode(), shortcode)) {
                    match = candidate;
                    break;
                }
            }
            if (match != null) {
                stations.add(match);
            }
        }

        return stations;
    }

    public RadioStation getNextStation(RadioStation current) {
        ArrayList favorites = getShortcodes();
        if(current!=null){
            // The index is taken in the matched stations list, the list it is used on.
            int currentItemIndex = indexOfShortcode(getFavoriteStations(), current.getShortcode());
            // Example: with favourites a, b, c all matched and current b at index 1, the checks 3
            // <= 3 and 2 < 3 pass, so c is returned; current c gives null, as there is no
            // wrap-around. A current station that is not a favourite has index -1 and gets the
            // first favourite station.
            if((currentItemIndex+2)<= favorites.size() && (currentItemIndex+1)<getFavoriteStations().size() ){
                return (RadioStation)(this.getFavoriteStations().get(currentItemIndex+1));
            }
        }
        return null;
    }



    // Position of the station with this shortcode, or -1 when none has it.
    private static int indexOfShortcode(List stations, String shortcode) {
        for (int i = 0; i < stations.size(); i++) {
            if (Objects.equals(((RadioStation) stations.get(i)).getShortcode(), shortcode)) {
                return i;
            }
        }
        return -1;
    }

    public RadioStation getPreviousStation(RadioStation current) {
        ArrayList stationCodes = getShortcodes();
        List stations = this.getFavoriteStations();
        if(current!=null){
            int currentItemIndex = indexOfShortcode(stations, current.getShortcode());

            // Only a found station after the first has a previous one: with a, b, c and current b
            // at index 1 it returns a, while a or an unknown station returns null.
            if(currentItemIndex>0 && stations.size()>0 && (currentItemIndex-2<=stations.size()) ){
                int previousIndex = currentItemIndex - 1;
                return previousIndex < stations.size() ? (RadioStation) stations.get(previousIndex) : null;
            }
        }

        return null;
    }

    public void removeFavorite(RadioStation station) {
        ArrayList favorites = getShortcodes();
        if(station.getShortcode()!=null){
            // Removes the first equal shortcode only; an absent one leaves the list unchanged, yet
            // it is still saved and the removal logged.
            favorites.remove(station.getShortcode());
        }
        cachedFavorites = favorites;
        SharedPreferences.Editor editor = this.prefs.edit();
        Gson gson = new Gson();
        editor.putString(this.favoritesKey, gson.toJson(favorites)).apply();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("station", station.getShortcode());
        firebaseAnalytics.logEvent("removed_favorite", bundle);
    }


}
