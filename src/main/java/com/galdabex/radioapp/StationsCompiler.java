package com.galdabex.radioapp;

import java.util.List;

public final class StationsCompiler {

    private final RemoteConfigManager stationSource;
    private final F5.d_2 gson;

    public StationsCompiler(){
        this.gson = new F5.d_2();
        this.stationSource = RemoteConfigManager.Companion.getInstance();
    }
    /**
     * Reads the Stations config value and parses it again on every call.
     */
    public List getStations(){
        // The element type is fixed by the type token, not by this cast.
        Object result = this.gson.j(stationSource.getString2(ConfigKey.Stations), new StationsCompiler$getStations$1().d());
        return (List)result;
    }

}
