/*
 * Fluent builder that gathers twelve filter values and turns them into a FilterCriteria. Each
 * setter stores one value and returns the same builder, so calls can be chained in any order.
 * createFilterCriteria passes the current values to the FilterCriteria constructor, and the
 * builder can be called again for more instances. A value never set stays at its Java default:
 * null for the odd/even type and false for every flag.
 */
package com.valrimex.co.ui.fragments;

public class FilterCriteriaBuilder {

    /**
     * Passed on as given, with no check against "even", "odd" or "all"; null if never set.
     */
    private String even_odd_type;

    private boolean pref_ac;

    private boolean pref_no_smoking;

    private boolean vehicle_available;

    private boolean pref_women_only;

    private boolean mon;
    private boolean tue;
    private boolean wed;
    private boolean thu;
    private boolean fri;
    private boolean sat;
    private boolean sun;

    public FilterCriteriaBuilder setEven_odd_type(String even_odd_type) {
        this.even_odd_type = even_odd_type;
        return this;
    }

    public FilterCriteriaBuilder setPref_ac(boolean pref_ac) {
        this.pref_ac = pref_ac;
        return this;
    }

    public FilterCriteriaBuilder setPref_no_smoking(boolean pref_no_smoking) {
        this.pref_no_smoking = pref_no_smoking;
        return this;
    }

    public FilterCriteriaBuilder setVehicle_available(boolean vehicle_available) {
        this.vehicle_available = vehicle_available;
        return this;
    }

    public FilterCriteriaBuilder setPref_women_only(boolean pref_women_only) {
        this.pref_women_only = pref_women_only;
        return this;
    }

    public FilterCriteriaBuilder setMon(boolean mon) {
        this.mon = mon;
        return this;
    }

    public FilterCriteriaBuilder setTue(boolean tue) {
        this.tue = tue;
        return this;
    }

    public FilterCriteriaBuilder setWed(boolean wed) {
        this.wed = wed;
        return this;
    }

    public FilterCriteriaBuilder setThu(boolean thu) {
        this.thu = thu;
        return this;
    }

    public FilterCriteriaBuilder setFri(boolean fri) {
        this.fri = fri;
        return this;
    }

    public FilterCriteriaBuilder setSat(boolean sat) {
        this.sat = sat;
        return this;
    }

    public FilterCriteriaBuilder setSun(boolean sun) {
        this.sun = sun;
        return this;
    }


    /**
     * Argument order must match the FilterCriteria constructor exactly. Eleven of the twelve
     * arguments are booleans, so swapping two of them would still compile but would mix up the
     * filters.
     */
    public FilterCriteria createFilterCriteria() {
        return new FilterCriteria(
                even_odd_type,
                pref_ac,
                pref_no_smoking,
                vehicle_available,
                pref_women_only,
                mon,
                tue,
                wed,
                thu,
                fri,
                sat,
                sun
        );
    }
}
