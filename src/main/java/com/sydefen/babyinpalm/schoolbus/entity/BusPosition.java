/*
 * Holds one upload of bus positions as four strings; coordinate packs several points, e.g.
 * "30.1,120.2;30.2,120.3" splits on ';' into two points and each on ',' into its two numbers.
 */
package com.sydefen.babyinpalm.schoolbus.entity;

/**
 * A batch of the bus's positions: "lat,lng;lat,lng" sent at uptime (milliseconds).
 */
public class BusPosition {
    private String id;
    private String busId;
    private String coordinate;
    private String uptime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * uptime is text; Long.parseLong turns it into milliseconds for comparison.
     */
    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }
}
