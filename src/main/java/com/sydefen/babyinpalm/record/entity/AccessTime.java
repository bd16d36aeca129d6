/*
 * Immutable holder for four strings, paired as the start and end of an "in" window and an "out"
 * window; the constructor sets all four and only getters read them.
 */
package com.sydefen.babyinpalm.record.entity;

public class AccessTime {
    private String in_start;
    private String in_end;
    private String out_start;
    private String out_end;


    /**
     * Values are stored as given, with no null or format check.
     */
    public AccessTime(String in_start, String in_end, String out_start, String out_end) {
        this.in_start = in_start;
        this.in_end = in_end;
        this.out_start = out_start;
        this.out_end = out_end;
    }

    public String getIn_start() {
        return in_start;
    }

    public String getIn_end() {
        return in_end;
    }

    public String getOut_start() {
        return out_start;
    }

    public String getOut_end() {
        return out_end;
    }
}
