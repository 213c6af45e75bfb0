/*
 * Immutable value for one station, plus a loader that parses the bundled JSON array into stations
 * in the file's order. Each load reads and parses the whole resource again and returns a new list.
 */
package com.veldevo.android.GreekRadio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A radio station of the station list (res/raw/stations.json)
 *
 */
public class RadioStation {

    /**
     * Key under which a station is kept in the saved favorites and in the delete marks.
     */
    private final String stationId;
    private final String stationName;
    private final String stationLocation;
    private final String stationContent;
    private final String stationStreamURL;

    public RadioStation(String stationId, String stationName, String stationLocation, String stationContent, String stationStreamURL) {
        this.stationId = stationId;
        this.stationName = stationName;
        this.stationLocation = stationLocation;
        this.stationContent = stationContent;
        this.stationStreamURL = stationStreamURL;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationLocation() {
        return stationLocation;
    }

    public String getStationContent() {
        return stationContent;
    }

    public String getStationStreamURL() {
        return stationStreamURL;
    }

    // read every station of the station data, in the file's order
    public static List<RadioStation> loadStations(Context context) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.stations), "UTF-8");
        List<RadioStation> stations = new ArrayList<RadioStation>();
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string; an empty resource makes it throw NoSuchElementException.
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject station = array.getJSONObject(i);
                // A station missing any of the five keys makes getString throw, which aborts the
                // whole load.
                stations.add(new RadioStation(station.getString("id"), station.getString("name"),
                        station.getString("location"), station.getString("content"), station.getString("stream")));
            }
        } catch (JSONException e) {
            // No partial list is ever returned.
            throw new IllegalStateException("bad station data", e);
        } finally {
            // Closes the resource stream even when parsing fails.
            scanner.close();
        }
        return stations;
    }
}
