package com.renrilio.atma.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A day's work record kept in the app's Room database, table work. */
@Entity(tableName = "work")
public class Work {

    /**
     * The column takes the field's name, id, which WorkDao's queries order and filter by; Room
     * reads the private field through getId.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int villageId;
    private int activityId;
    private int subActivityId;
    private String otherActivity;
    private String workDate;
    private String fromTime;
    private String toTime;
    /**
     * Hours, times and coordinates are text, so the database does no arithmetic or range check on
     * them.
     */
    private String workHours;
    private String latitude;
    private String longtitude;
    private String currentLocation;
    /**
     * A file path or URL as a string; nothing here checks that it points to an existing file.
     */
    private String imageUrl;

    /** An id of 0 lets the database generate one on insert. */
    public Work(int id, int villageId, int activityId, int subActivityId, String otherActivity, String workDate,
                String fromTime, String toTime, String workHours, String latitude, String longtitude,
                String currentLocation, String imageUrl) {
        this.id = id;
        this.villageId = villageId;
        this.activityId = activityId;
        this.subActivityId = subActivityId;
        this.otherActivity = otherActivity;
        this.workDate = workDate;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.workHours = workHours;
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.currentLocation = currentLocation;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public int getVillageId() {
        return villageId;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getSubActivityId() {
        return subActivityId;
    }

    public String getOtherActivity() {
        return otherActivity;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public String getWorkHours() {
        return workHours;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
