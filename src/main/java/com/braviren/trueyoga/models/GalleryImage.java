package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gallery image entry, built from a server JSON object, from explicit values, or from a Parcel.
 */
public class GalleryImage implements Parcelable {


    private String imageID;
    private String image_url;
    private String image_base64;

    /**
     * A missing key leaves its field null, and a null object leaves all three fields null. A
     * JSONException silently stops the remaining steps, but the object is still constructed.
     */
    public GalleryImage(JSONObject object) {
        if (object != null) {
            try {

                if (object.has("resp_gallery_id")) {
                    this.imageID = object.getString("resp_gallery_id");
                }

                if (object.has("resp_image_link")) {
                    this.image_url = object.getString("resp_image_link");
                }

                // This runs after both reads, so image_base64 stays null if either read throws.
                this.image_base64 = "";

            } catch (JSONException e) {

            }

        }
    }

    public GalleryImage(String image_url, String imageID, String image_base64) {
        this.image_url = image_url;
        this.imageID = imageID;
        this.image_base64 = image_base64;
    }

    public String getImage_base64() {
        return image_base64;
    }

    public void setImage_base64(String image_base64) {
        this.image_base64 = image_base64;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static Parcelable.Creator<GalleryImage> getCreator() {
        return CREATOR;
    }

    // This is where you write the values you want to save to the `Parcel`.
    // The `Parcel` class has methods defined to help you save all of your values.
    // Note that there are only methods defined for simple values, lists, and other Parcelable objects.
    // You may need to make several classes Parcelable to send the data you want.
    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // The order must match the Parcel constructor: id, url, base64. Null entries are kept as
        // nulls.
        out.writeStringArray(new String[] { imageID, image_url, image_base64 });
    }

    // Creator
    public static final android.os.Parcelable.Creator<GalleryImage> CREATOR
            = new android.os.Parcelable.Creator<GalleryImage>() {
        public GalleryImage createFromParcel(android.os.Parcel in) {
            return new GalleryImage(in);
        }

        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };

    // "De-parcel object
    public GalleryImage(android.os.Parcel in) {
        // readStringArray needs this length to equal the written count of 3, or it throws.
        String[] data = new String[3];

        in.readStringArray(data);
        this.imageID = data[0];
        this.image_url = data[1];
        this.image_base64 = data[2];
    }

}
