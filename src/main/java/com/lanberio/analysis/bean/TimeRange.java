package com.lanberio.analysis.bean;

/**
 * A span of watching: "continue" for normal play, "seek" for a jump.
 */
public class TimeRange {
    private long from;
    private long to;
    private String type;

    public TimeRange(long from, long to, String type) {
        this.from = from;
        this.to = to;
        this.type = type;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public String getType() {
        return type;
    }
}
