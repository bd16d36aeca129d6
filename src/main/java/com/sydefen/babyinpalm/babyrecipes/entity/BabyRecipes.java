package com.sydefen.babyinpalm.babyrecipes.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The meals of one day: its date (yyyy-MM-dd), the weekday name and the meals.
 */
public class BabyRecipes implements Serializable {
    private String date;
    private String weeks;
    private List<Repies> repies;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public List<Repies> getRepies() {
        return repies;
    }

    public void setRepies(List<Repies> repies) {
        this.repies = repies;
    }
}
