/*
 * Holds a promotion's identifier, image link and a cache-point value, built from a server JSON
 * object, from explicit values, from the link alone, or empty. writeToParcel packs the three
 * values into a string array that the Parcel constructor, reached through CREATOR, unpacks by
 * index, so an instance can move between Android components.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionClass implements Parcelable {

    private String promoID;
    private String promoUrl;
    private String cachePoint;
    /**
     * Leaves all three fields null until the setters are called.
     */
    public PromotionClass(){

    }
    public PromotionClass(JSONObject object) {
        if (object != null) {
            try {

                if (object.has("resp_id")) {
                    this.promoID = object.getString("resp_id");
                }

                if (object.has("resp_image_link")) {
                    this.promoUrl = object.getString("resp_image_link");
                }

                // cachePoint is kept as the raw string from the response; no number parsing
                // happens here.
                if (object.has("resp_cache_point")) {
                    this.cachePoint = object.getString("resp_cache_point");
                }

            } catch (JSONException e) {

            }

        }
    }

    public PromotionClass(String promoID, String promoUrl, String cachePoint) {
        this.promoID = promoID;
        this.promoUrl = promoUrl;
        this.cachePoint = cachePoint;
    }
    /**
     * Only the link is set; id and cachePoint stay null and are written to a parcel as null
     * entries.
     */
    public PromotionClass(String promoUrl){
        this.promoUrl = promoUrl;
    }


    public String getPromoID() {
        return promoID;
    }

    public void setPromoID(String promoID) {
        this.promoID = promoID;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public void setPromoUrl(String promoUrl) {
        this.promoUrl = promoUrl;
    }

    public String getCachePoint() {
        return cachePoint;
    }

    public void setCachePoint(String cachePoint) {
        this.cachePoint = cachePoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order promoID, promoUrl, cachePoint must match the indices 0, 1 and 2 read in the Parcel
        // constructor.
        dest.writeStringArray(new String[] { promoID, promoUrl, cachePoint });
    }

    // Creator
    public static final Parcelable.Creator<PromotionClass> CREATOR
            = new Parcelable.Creator<PromotionClass>() {
        public PromotionClass createFromParcel(Parcel in) {
            return new PromotionClass(in);
        }

        public PromotionClass[] newArray(int size) {
            return new PromotionClass[size];
        }
    };

    // "De-parcel object
    public PromotionClass(Parcel in) {
        // Three slots, matching the three entries written by writeToParcel.
        String[] data = new String[3];

        in.readStringArray(data);
        this.promoID = data[0];
        this.promoUrl = data[1];
        this.cachePoint = data[2];
    }
}
