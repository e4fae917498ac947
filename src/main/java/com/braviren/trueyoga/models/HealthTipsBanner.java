/*
 * Holds a banner's identifier and image link, filled either from a server JSON object or directly,
 * and carried between Android components as a Parcelable. writeToParcel flattens both fields into
 * one two-entry string array, and CREATOR rebuilds an instance through the Parcel constructor,
 * which reads that array back in the same order.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsBanner implements Parcelable {

    private String bannerID;
    private String bannerUrl;

    public HealthTipsBanner(JSONObject object) {
        // A null object leaves both fields null; each key is read only when present, so a missing
        // key also leaves its field null.
        if (object != null) {
            try {

                if (object.has("resp_id")) {
                    this.bannerID = object.getString("resp_id");
                }

                if (object.has("resp_image_link")) {
                    this.bannerUrl = object.getString("resp_image_link");
                }

            } catch (JSONException e) {

            }

        }
    }

    public HealthTipsBanner(String bannerID, String bannerUrl) {
        this.bannerID = bannerID;
        this.bannerUrl = bannerUrl;
    }

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here, id then url, must match the indices read in the Parcel constructor.
        dest.writeStringArray(new String[] { bannerID, bannerUrl });
    }

    public static Parcelable.Creator<HealthTipsBanner> getCreator() {
        return CREATOR;
    }
    // Creator
    public static final Parcelable.Creator<HealthTipsBanner> CREATOR
            = new Parcelable.Creator<HealthTipsBanner>() {
        public HealthTipsBanner createFromParcel(Parcel in) {
            return new HealthTipsBanner(in);
        }

        public HealthTipsBanner[] newArray(int size) {
            return new HealthTipsBanner[size];
        }
    };

    // "De-parcel object
    public HealthTipsBanner(Parcel in) {
        // Size 2 must equal the length written by writeToParcel, because readStringArray fills
        // this preallocated array.
        String[] data = new String[2];

        in.readStringArray(data);
        this.bannerID = data[0];
        this.bannerUrl = data[1];
    }

}
