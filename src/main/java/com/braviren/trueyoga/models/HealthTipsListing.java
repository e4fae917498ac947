/*
 * Holds a health-tip listing's identifier and title, parsed from a server JSON object or set
 * directly, and passed between Android components as a Parcelable. Both fields travel as one
 * two-entry string array, written in writeToParcel and read back at the same positions by the
 * Parcel constructor that CREATOR calls.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsListing implements Parcelable {

    private String fitnessID;
    private String title;

    public HealthTipsListing(JSONObject object) {
        if (object != null) {
            // If getString throws, the catch ends parsing, so a field set before the failure keeps
            // its value and the later one stays null.
            try {

                if (object.has("resp_id")) {
                    this.fitnessID = object.getString("resp_id");
                }

                if (object.has("resp_title")) {
                    this.title = object.getString("resp_title");
                }

            } catch (JSONException e) {

            }

        }
    }

    public HealthTipsListing(String fitnessID, String title) {
        this.fitnessID = fitnessID;
        this.title = title;
    }

    public String getFitnessID() {
        return fitnessID;
    }

    public void setFitnessID(String fitnessID) {
        this.fitnessID = fitnessID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id first, title second; swapping these without swapping the reads below would exchange
        // the two fields on the receiving side.
        dest.writeStringArray(new String[] { fitnessID, title });
    }

    public static Parcelable.Creator<HealthTipsListing> getCreator() {
        return CREATOR;
    }
    // Creator
    public static final Parcelable.Creator<HealthTipsListing> CREATOR
            = new Parcelable.Creator<HealthTipsListing>() {
        public HealthTipsListing createFromParcel(Parcel in) {
            return new HealthTipsListing(in);
        }

        public HealthTipsListing[] newArray(int size) {
            return new HealthTipsListing[size];
        }
    };

    // "De-parcel object
    public HealthTipsListing(Parcel in) {
        // Must stay 2 to match the written array length.
        String[] data = new String[2];

        in.readStringArray(data);
        this.fitnessID = data[0];
        this.title = data[1];
    }
}
