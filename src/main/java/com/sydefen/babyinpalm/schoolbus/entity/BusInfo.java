/*
 * Holds one bus as ten strings with plain getters and setters; no value is parsed or checked, so
 * the four times, the route and the phone are kept exactly as set.
 */
package com.sydefen.babyinpalm.schoolbus.entity;

/**
 * A school bus: its name and plate, the teacher on board, the morning and afternoon times ("HH:mm") and the route.
 */
public class BusInfo {
    private String id;
    private String name;
    private String teacher_name;
    /**
     * Being text, the times sort correctly as plain strings only when zero-padded as the class
     * comment gives them: "07:30" comes before "16:05", but an unpadded "7:30" would come after
     * "16:05" because '7' > '1'.
     */
    private String ms_time;
    private String me_time;
    private String as_time;
    private String ae_time;
    /**
     * route is a single string with no format enforced here; any splitting of it is up to the
     * caller.
     */
    private String route;
    private String phone;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getMs_time() {
        return ms_time;
    }

    public void setMs_time(String ms_time) {
        this.ms_time = ms_time;
    }

    public String getMe_time() {
        return me_time;
    }

    public void setMe_time(String me_time) {
        this.me_time = me_time;
    }

    public String getAs_time() {
        return as_time;
    }

    public void setAs_time(String as_time) {
        this.as_time = as_time;
    }

    public String getAe_time() {
        return ae_time;
    }

    public void setAe_time(String ae_time) {
        this.ae_time = ae_time;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
