/*
 * Describes one pool: its owner and members, weekday flags, times, seats, vehicle, preferences,
 * source, destination and pickup points, plus display helpers. It inherits _id-keyed JSON storage
 * from BaseModel, so a saved Pool can be read back with its fields through refresh or getById.
 * Most accessors return and store the given objects as they are; lists are not copied, so a
 * caller's changes affect this pool. getRunsOnString combines the seven day flags into one label,
 * and the date and odd_even_type getters return display forms rather than the stored values.
 */
package com.valrimex.co.models;

import com.valrimex.co.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Pool extends BaseModel implements Serializable, Cloneable {

    /**
     * Held separately from pool_owner_id; this class does not keep the two in sync.
     */
    private Pooler owner;

    private boolean mon;

    private boolean tue;

    private boolean wed;

    private boolean thu;

    private boolean fri;

    private boolean sat;

    private boolean sun;

    private ArrayList<Pooler> member_poolers;

    private String name;

    private String description;

    private String start_time;

    private String end_time;

    private String vehicle_info;

    private boolean vehicle_available;

    private int total_seats;

    private String pool_owner_id;

    /**
     * Boxed Integer, so the count can be null when unset, unlike the int total_seats, which
     * defaults to 0.
     */
    private Integer maleCount;

    private Integer femaleCount;

    private String source_id;

    private String destination_id;

    private boolean pref_ac;

    private boolean pref_no_smoking;

    private boolean pref_women_only;

    /**
     * Kept apart from pickup_points; setting one does not change the other.
     */
    private ArrayList<String> pickup_point_ids;

    private ArrayList<PoolLocation> pickup_points;

    private PoolLocation source;

    private PoolLocation destination;

    private String created_at;

    private String updated_at;

    private String odd_even_type;

    /**
     * Starts true, so a pool created through the no-argument constructor counts as active until it
     * is set otherwise.
     */
    private boolean active = true;

    private String amountMessage;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Appends "Day," for each set flag in Monday to Sunday order and counts them; singleDay keeps
     * the last one seen.
     */
    public String getRunsOnString() {
        String runsOn = "";
        String singleDay = "";
        int days = 0;
        if(isMon()) {
            runsOn = runsOn+"Mon,";
            days = days+1;
            singleDay ="Monday";
        }
        if(isTue()) {
            runsOn = runsOn+"Tue,";
            days = days+1;
            singleDay ="Tuesday";
        }
        if(isWed()) {
            runsOn = runsOn+"Wed,";
            days = days+1;
            singleDay ="Wednesday";
        }
        if(isThu()) {
            runsOn = runsOn+"Thu,";
            days = days+1;
            singleDay ="Thursday";
        }
        if(isFri()) {
            runsOn = runsOn+"Fri,";
            days = days+1;
            singleDay ="Friday";
        }
        if(isSat()) {
            runsOn = runsOn+"Sat,";
            days = days+1;
            singleDay ="Saturday";
        }
        if(isSun()) {
            // Sunday is appended with no trailing comma, so the trim below only matters when
            // Sunday is not set.
            runsOn = runsOn+"Sun";
            days = days+1;
            singleDay ="Sunday";
        }
        // Mon, Wed and Fri give "Mon,Wed,Fri," which is trimmed to "Mon,Wed,Fri"; all seven become
        // "Every day", and only Thu becomes "Thursday".
        if(runsOn.endsWith(","))
            runsOn = runsOn.substring(0,runsOn.length()-1);
        if(days == 7)
            runsOn = "Every day";
        if(days == 1)
            runsOn = singleDay;
        // With no day set, the result is "Runs: " with nothing after it.
        return "Runs: "+runsOn;
    }

    public String getAmountMessage() {
        return amountMessage;
    }

    public void setAmountMessage(String amountMessage) {
        this.amountMessage = amountMessage;
    }

    public boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean isTue() {
        return tue;
    }

    public void setTue(boolean tue) {
        this.tue = tue;
    }

    public boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean isThu() {
        return thu;
    }

    public void setThu(boolean thu) {
        this.thu = thu;
    }

    public boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public Pooler getOwner() {
        return owner;
    }

    public void setOwner(Pooler owner) {
        this.owner = owner;
    }

    public Integer getMaleCount() {
        return maleCount;
    }

    public void setMaleCount(Integer maleCount) {
        this.maleCount = maleCount;
    }

    public Integer getFemaleCount() {
        return femaleCount;
    }

    public void setFemaleCount(Integer femaleCount) {
        this.femaleCount = femaleCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVehicle_available() {
        return vehicle_available;
    }

    public void setVehicle_available(boolean vehicle_available) {
        this.vehicle_available = vehicle_available;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getVehicle_info() {
        return vehicle_info;
    }

    public void setVehicle_info(String vehicle_info) {
        this.vehicle_info = vehicle_info;
    }

    public int getTotal_seats() {
        return total_seats;
    }

    public void setTotal_seats(int total_seats) {
        this.total_seats = total_seats;
    }

    public String getPool_owner_id() {
        return pool_owner_id;
    }

    public void setPool_owner_id(String pool_owner_id) {
        this.pool_owner_id = pool_owner_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getDestination_id() {
        return destination_id;
    }

    public void setDestination_id(String destination_id) {
        this.destination_id = destination_id;
    }

    public boolean isPref_ac() {
        return pref_ac;
    }

    public void setPref_ac(boolean pref_ac) {
        this.pref_ac = pref_ac;
    }

    public boolean isPref_no_smoking() {
        return pref_no_smoking;
    }

    public void setPref_no_smoking(boolean pref_no_smoking) {
        this.pref_no_smoking = pref_no_smoking;
    }

    public boolean isPref_women_only() {
        return pref_women_only;
    }

    public void setPref_women_only(boolean pref_women_only) {
        this.pref_women_only = pref_women_only;
    }

    public ArrayList<PoolLocation> getPickup_points() {
        return pickup_points;
    }

    public void setPickup_points(ArrayList<PoolLocation> pickup_points) {
        this.pickup_points = pickup_points;
    }

    public ArrayList<Pooler> getMember_poolers() {
        return member_poolers;
    }

    public void setMember_poolers(ArrayList<Pooler> member_poolers) {
        this.member_poolers = member_poolers;
    }

    public PoolLocation getSource() {
        return source;
    }

    public void setSource(PoolLocation source) {
        this.source = source;
    }

    public PoolLocation getDestination() {
        return destination;
    }

    public void setDestination(PoolLocation destination) {
        this.destination = destination;
    }

    public String getCreated_at() {
        // Returns the value formatted by Utils, not the raw string that the setter stores, so a
        // get followed by a set can change the stored value.
        return Utils.getFormattedDate(created_at);
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return Utils.getFormattedDate(updated_at);
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ArrayList<String> getPickup_point_ids() {
        return pickup_point_ids;
    }

    public void setPickup_point_ids(ArrayList<String> pickup_point_ids) {
        this.pickup_point_ids = pickup_point_ids;
    }

    public String getOdd_even_type() {
        // A missing type reads as "all", while the field itself stays null until it is set.
        return odd_even_type==null?"all":odd_even_type;
    }

    public void setOdd_even_type(String odd_even_type) {
        this.odd_even_type = odd_even_type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
