/*
 * Holds a fixed set of pool filters: an even/odd choice, four preference flags and seven weekday
 * flags, all set once through the constructor and read through getters. It is Parcelable so it can
 * travel in a Bundle; the Parcel constructor and writeToParcel must stay in step field for field,
 * since the Parcel carries no names, only a sequence of values.
 */
package com.valrimex.co.ui.fragments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pool filters chosen on the filter screen; built with FilterCriteriaBuilder and passed
 * around as the "filters" argument. even_odd_type is "all", "even", "odd" or null.
 */
public class FilterCriteria implements Parcelable {

    /**
     * Written with writeString, so a null value survives the parcel round trip.
     */
    private String even_odd_type;

    private boolean pref_ac;

    private boolean pref_no_smoking;

    private boolean vehicle_available;

    private boolean pref_women_only;

    /**
     * One flag per weekday, Monday through Sunday; in the parcel they follow the four preference
     * flags in this order.
     */
    private boolean mon;
    private boolean tue;
    private boolean wed;
    private boolean thu;
    private boolean fri;
    private boolean sat;
    private boolean sun;

    /**
     * The argument order must match FilterCriteriaBuilder.createFilterCriteria.
     */
    public FilterCriteria(String even_odd_type, boolean pref_ac, boolean pref_no_smoking, boolean vehicle_available, boolean pref_women_only, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun) {
        this.even_odd_type = even_odd_type;
        this.pref_ac = pref_ac;
        this.pref_no_smoking = pref_no_smoking;
        this.vehicle_available = vehicle_available;
        this.pref_women_only = pref_women_only;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
    }

    /**
     * Reads the fields back in writeToParcel's order; each boolean comes from one byte, nonzero
     * meaning true, so a byte of 1 reads as true and 0 as false.
     */
    protected FilterCriteria(Parcel in) {
        even_odd_type = in.readString();
        pref_ac = in.readByte() != 0;
        pref_no_smoking = in.readByte() != 0;
        vehicle_available = in.readByte() != 0;
        pref_women_only = in.readByte() != 0;
        mon = in.readByte() != 0;
        tue = in.readByte() != 0;
        wed = in.readByte() != 0;
        thu = in.readByte() != 0;
        fri = in.readByte() != 0;
        sat = in.readByte() != 0;
        sun = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<FilterCriteria> CREATOR = new Creator<FilterCriteria>() {
        @Override
        public FilterCriteria createFromParcel(Parcel in) {
            return new FilterCriteria(in);
        }

        @Override
        public FilterCriteria[] newArray(int size) {
            return new FilterCriteria[size];
        }
    };

    /**
     * Returns 0 since no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding a write here and a read at the same position in the Parcel
        // constructor.
        dest.writeString(even_odd_type);
        dest.writeByte((byte) (pref_ac ? 1 : 0));
        dest.writeByte((byte) (pref_no_smoking ? 1 : 0));
        dest.writeByte((byte) (vehicle_available ? 1 : 0));
        dest.writeByte((byte) (pref_women_only ? 1 : 0));
        dest.writeByte((byte) (mon ? 1 : 0));
        dest.writeByte((byte) (tue ? 1 : 0));
        dest.writeByte((byte) (wed ? 1 : 0));
        dest.writeByte((byte) (thu ? 1 : 0));
        dest.writeByte((byte) (fri ? 1 : 0));
        dest.writeByte((byte) (sat ? 1 : 0));
        dest.writeByte((byte) (sun ? 1 : 0));
    }

    /**
     * May return null when the instance was built with a null value.
     */
    public String getEven_odd_type() {
        return even_odd_type;
    }

    public boolean isPref_ac() {
        return pref_ac;
    }

    public boolean isPref_no_smoking() {
        return pref_no_smoking;
    }

    public boolean isVehicle_available() {
        return vehicle_available;
    }

    public boolean isPref_women_only() {
        return pref_women_only;
    }

    public boolean isMon() {
        return mon;
    }

    public boolean isTue() {
        return tue;
    }

    public boolean isWed() {
        return wed;
    }

    public boolean isThu() {
        return thu;
    }

    public boolean isFri() {
        return fri;
    }

    public boolean isSat() {
        return sat;
    }

    public boolean isSun() {
        return sun;
    }
}
