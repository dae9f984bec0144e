package com.galdabex.radioapp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StationsCompiler {

    private final RemoteConfigManager stationSource;
    private final Gson gson;

    public StationsCompiler(){
        this.gson = new Gson();
        this.stationSource = RemoteConfigManager.Companion.getInstance();
    }
    /**
     * Reads the Stations config value and parses it again on every call.
     */
    public List getStations(){
        // The element type is fixed by the type token; the list is returned as a raw List.
        return this.gson.fromJson(stationSource.getString(ConfigKey.Stations), new TypeToken<List<RadioStation>>(){}.getType());
    }

}
