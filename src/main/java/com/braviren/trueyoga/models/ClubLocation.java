/*
 * Holds a club's id, name and type, read from a JSON object ("resp_id", "resp_name", "resp_type")
 * and carried as a Parcelable. Both Parcel methods use one three-element string array in the order
 * clubID, clubName, club_type.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubLocation implements Parcelable{
    private String clubID;
    private String clubName;
    private String club_type;

    /**
     * A missing key, a null object or a JSONException leaves the affected fields null, and an
     * exception also skips every key after it.
     */
    public ClubLocation(JSONObject objJSON) {
        if(objJSON!=null){
            try{
                if(objJSON.has("resp_id")){
                    clubID = objJSON.getString("resp_id");
                }
                if(objJSON.has("resp_name")){
                    clubName = objJSON.getString("resp_name");
                }

                if(objJSON.has("resp_type")){
                    club_type = objJSON.getString("resp_type");
                }
            }catch (JSONException e){

            }
        }
    }

    public String getClubID() {
        return clubID;
    }

    public void setClubID(String clubID) {
        this.clubID = clubID;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public static final Creator<ClubLocation> CREATOR = new Creator<ClubLocation>() {
        @Override
        public ClubLocation createFromParcel(Parcel source) {
            return new ClubLocation(source);
        }

        @Override
        public ClubLocation[] newArray(int size) {
            return new ClubLocation[size];
        }
    };

    public static Creator<ClubLocation> getCreator() {
        return CREATOR;
    }

    /**
     * The length 3 must match the array written by writeToParcel; with any other length
     * readStringArray fails.
     */
    public ClubLocation(Parcel source){
        String[] myStringArray = new String[3];
        source.readStringArray(myStringArray);

        clubID = myStringArray[0];
        clubName = myStringArray[1];
        club_type = myStringArray[2];
    }

    public String getClub_type() {
        return club_type;
    }

    public void setClub_type(String club_type) {
        this.club_type = club_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in line with the indexes read in ClubLocation(Parcel).
        dest.writeStringArray(new String[] { clubID, clubName, club_type });
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
