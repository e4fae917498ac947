/*
 * Holds one scheduled class, parsed from a JSON object and passed between components as a
 * Parcelable. The JSON constructor copies only the keys that are present, so unmatched fields stay
 * null, or 0 for typeID. writeToParcel and the Parcel constructor use the same order: seven
 * strings, one int array and one boolean array.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassSchedule implements Parcelable{
    /**
     * The field names differ from their source keys: trainer holds "resp_alias_name", and
     * startTime and endTime hold the "resp_class_startDate" and "resp_class_endDate" values.
     */
    private String trainer;

    private String endTime;
    private String classID;

    private String className;
    private String startTime;

    private int typeID;
    private String clubName;

    private String status;
    /**
     * isBooked is boxed so that a key absent from the JSON (null) stays distinct from false;
     * writeToParcel does not keep that distinction.
     */
    private Boolean isBooked;

    /**
     * One try block covers every key, so the first value of the wrong type throws, the catch
     * discards the exception, and every later key in this order is skipped.
     */
    public ClassSchedule(JSONObject objJSON) {
        if(objJSON!=null){
            try{
                if(objJSON.has("resp_alias_name")){
                    trainer = objJSON.getString("resp_alias_name");
                }

                if(objJSON.has("resp_class_endDate")){
                    endTime = objJSON.getString("resp_class_endDate");
                }
                if(objJSON.has("resp_class_id")){
                    classID = objJSON.getString("resp_class_id");
                }
                if(objJSON.has("resp_class_name")){
                    className = objJSON.getString("resp_class_name");
                }

                if(objJSON.has("resp_class_startDate")){
                    startTime = objJSON.getString("resp_class_startDate");
                }
                if(objJSON.has("resp_class_type_id")){
                    typeID = objJSON.getInt("resp_class_type_id");
                }
                if(objJSON.has("resp_club_name")){
                    clubName = objJSON.getString("resp_club_name");
                }

                if(objJSON.has("resp_status")){
                    status = objJSON.getString("resp_status");
                }

                if(objJSON.has("resp_isBooked")){
                    // getBoolean also accepts the strings "true" and "false" in any letter case.
                    isBooked = objJSON.getBoolean("resp_isBooked");
                }
            }catch (JSONException e){

            }
        }
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(Boolean isBooked) {
        this.isBooked = isBooked;
    }

    public static final Creator<ClassSchedule> CREATOR = new Creator<ClassSchedule>() {
        @Override
        public ClassSchedule createFromParcel(Parcel source) {
            return new ClassSchedule(source);
        }

        @Override
        public ClassSchedule[] newArray(int size) {
            return new ClassSchedule[size];
        }
    };

    public static Creator<ClassSchedule> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same layout the Parcel constructor reads: 7 strings, the type ID, then isBooked.
        dest.writeStringArray(new String[] { trainer, endTime, classID, className, startTime, clubName, status });
        dest.writeIntArray(new int[] { typeID });
        // Null is written as false, so a schedule parsed without "resp_isBooked" comes back from a
        // round trip with isBooked false, not null.
        dest.writeBooleanArray(new boolean[] { isBooked != null && isBooked });
    }

    /**
     * The array sizes here (7, 1 and 1) must equal what writeToParcel wrote, or the Parcel read
     * fails. The indexes follow the writer's order: trainer, endTime, classID, className,
     * startTime, clubName, status.
     */
    public ClassSchedule(Parcel source){
        String[] myStringArray = new String[7];
        source.readStringArray(myStringArray);

        trainer = myStringArray[0];
        endTime = myStringArray[1];
        classID = myStringArray[2];
        className = myStringArray[3];
        startTime = myStringArray[4];
        clubName = myStringArray[5];
        status = myStringArray[6];

        int[] myIntArray = new int[1];
        source.readIntArray(myIntArray);
        typeID = myIntArray[0];

        boolean[] myBooleanArray = new boolean[1];
        source.readBooleanArray(myBooleanArray);
        isBooked = myBooleanArray[0];
    }
}
