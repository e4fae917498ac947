/*
 * Holds one booked class, read from a JSON object with "resp_"-prefixed keys or rebuilt from a
 * Parcel through CREATOR. Every field starts with a non-null default (an empty string, 0 or
 * false). The JSON constructor only overwrites a field when its key is present, so absent keys
 * leave the defaults in place. The Parcel constructor reads a fixed layout: a 15-element string
 * array, then a one-element int array, then a one-element boolean array.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookedClass implements Parcelable {
    /**
     * This is a boxed Boolean, but it starts as false and is only assigned from getBoolean. It can
     * therefore only be null if setAllowCancel(null) is called.
     */
    private Boolean allowCancel = false;
    private String _day = "";
    private String _date = "";
    private String endTime = "";
    private String _month = "";
    private int typeID = 0;
    private String startTime = "";
    private String category = "";
    private String club = "";
    private String endDate = "";
    private String name = "";
    private String startDate = "";
    private String studio = "";
    private String trainer = "";
    private String bookedID = "";
    private String bookedStatus = "";

    public BookedClass() {
        super();
    }

    /**
     * All keys are read in a fixed order inside one try block. If a value has the wrong type,
     * getBoolean, getString or getInt throws and the catch swallows the exception. Keys read
     * before that point keep their values, and the remaining keys stay at their defaults. A null
     * object gives an instance with every default.
     */
    public BookedClass(JSONObject objJSON) {
        this();
        try{
            if(objJSON!=null) {
                if(objJSON.has("resp_allow_cancel")) {
                    // Besides JSON booleans, getBoolean also accepts the strings "true" and
                    // "false" in any letter case.
                    allowCancel = objJSON.getBoolean("resp_allow_cancel");
                }
                if(objJSON.has("resp_classDateOfWeek")) {
                    _day = objJSON.getString("resp_classDateOfWeek");
                }
                if(objJSON.has("resp_classDay")) {
                    _date = objJSON.getString("resp_classDay");
                }
                if(objJSON.has("resp_classEndTime")) {
                    endTime = objJSON.getString("resp_classEndTime");
                }
                if(objJSON.has("resp_classMonth")) {
                    _month = objJSON.getString("resp_classMonth");
                }
                if(objJSON.has("resp_class_type_id")) {
                    // getInt accepts a number or a numeric string and truncates non-integral
                    // values, so 2.7 becomes 2.
                    typeID = objJSON.getInt("resp_class_type_id");
                }
                if(objJSON.has("resp_classStartTime")) {
                    startTime = objJSON.getString("resp_classStartTime");
                }
                if(objJSON.has("resp_class_category")) {
                    category = objJSON.getString("resp_class_category");
                }
                if(objJSON.has("resp_class_club")) {
                    club = objJSON.getString("resp_class_club");
                }
                if(objJSON.has("resp_class_endDate")) {
                    endDate = objJSON.getString("resp_class_endDate");
                }
                if(objJSON.has("resp_class_name")) {
                    name = objJSON.getString("resp_class_name");
                }
                if(objJSON.has("resp_class_startDate")) {
                    startDate = objJSON.getString("resp_class_startDate");
                }
                if(objJSON.has("resp_class_studio")) {
                    studio = objJSON.getString("resp_class_studio");
                }
                // The key is matched exactly, so it must keep this spelling for the trainer value
                // to be picked up.
                if(objJSON.has("resp_class_tranner")) {
                    trainer = objJSON.getString("resp_class_tranner");
                }
                if(objJSON.has("resp_id")) {
                    bookedID = objJSON.getString("resp_id");
                }
                if(objJSON.has("resp_status")) {
                    bookedStatus = objJSON.getString("resp_status");
                }
            }
        }catch (JSONException e){

        }

    }

    public Boolean getAllowCancel() {
        return allowCancel;
    }

    public void setAllowCancel(Boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    public String get_day() {
        return _day;
    }

    public void set_day(String _day) {
        this._day = _day;
    }

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String get_month() {
        return _month;
    }

    public void set_month(String _month) {
        this._month = _month;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getBookedID() {
        return bookedID;
    }

    public void setBookedID(String bookedID) {
        this.bookedID = bookedID;
    }

    /**
     * Returns bookedStatus, which is filled from "resp_status".
     */
    public String getStatus() {
        return bookedStatus;
    }

    public void setStatus(String status) {
        this.bookedStatus = status;
    }

    /**
     * The Parcelable machinery looks up this static field by name to rebuild instances and arrays;
     * getCreator only returns it.
     */
    public static final Creator<BookedClass> CREATOR = new Creator<BookedClass>() {
        @Override
        public BookedClass createFromParcel(Parcel source) {
            return new BookedClass(source);
        }

        @Override
        public BookedClass[] newArray(int size) {
            return new BookedClass[size];
        }
    };

    public static Creator<BookedClass> getCreator() {
        return CREATOR;
    }

    /**
     * Field initialisers run first, so the defaults apply here as well. readStringArray fills the
     * given array in place, and its length must equal the length that was written, here 15. The
     * reads must follow the writer's order: the strings, then the int array, then the boolean
     * array.
     */
    public BookedClass(Parcel source) {
        String[] myStringArray = new String[15];
        source.readStringArray(myStringArray);

        _day = myStringArray[0];
        _date = myStringArray[1];
        endTime = myStringArray[2];
        _month = myStringArray[3];
        startTime = myStringArray[4];
        startTime = myStringArray[5];
        category = myStringArray[6];
        club = myStringArray[7];
        endDate = myStringArray[8];
        name = myStringArray[9];
        startDate = myStringArray[10];
        studio = myStringArray[11];
        trainer = myStringArray[12];
        bookedID = myStringArray[13];
        bookedStatus = myStringArray[14];

        // typeID is carried as a one-element int array, not a plain int, so the writing side has
        // to use writeIntArray to match.
        int[] myIntArray = new int[1];
        source.readIntArray(myIntArray);

        typeID = myIntArray[0];

        boolean[] myBooleanArray = new boolean[1];
        source.readBooleanArray(myBooleanArray);
        allowCancel = myBooleanArray[0];
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
