package com.velmeren.room;

import java.util.HashMap;

/**
 * One statistics report of a connection: its id, type, time (ms) and named values.
 */
public class TKBaseStatsReport {
    public final String id;
    public final String type;
    public final double timestamp;
    public final HashMap<String, String> values;

    public TKBaseStatsReport(String id, String type, double timestamp, HashMap<String, String> values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }
}
