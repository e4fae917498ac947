/*
 * Holds a privilege's identifier and image link, read from a server JSON object or passed
 * directly, and sent between Android components as a Parcelable. The two values go into one string
 * array in writeToParcel and come back out at the same positions in the Parcel constructor, which
 * CREATOR invokes.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Privileges implements Parcelable {

    private String privilegeID;
    private String privilegeUrl;
    public Privileges(JSONObject object) {
        // Null input and absent keys both leave the corresponding fields null; a JSONException
        // stops parsing and is dropped, so the object is still built.
        if (object != null) {
            try {

                if (object.has("resp_id")) {
                    this.privilegeID = object.getString("resp_id");
                }

                if (object.has("resp_image_link")) {
                    this.privilegeUrl = object.getString("resp_image_link");
                }

            } catch (JSONException e) {

            }

        }
    }

    public Privileges(String privilegeID, String privilegeUrl) {
        this.privilegeID = privilegeID;
        this.privilegeUrl = privilegeUrl;
    }

    public String getPrivilegeID() {
        return privilegeID;
    }

    public void setPrivilegeID(String privilegeID) {
        this.privilegeID = privilegeID;
    }

    public String getPrivilegeUrl() {
        return privilegeUrl;
    }

    public void setPrivilegeUrl(String privilegeUrl) {
        this.privilegeUrl = privilegeUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Position 0 is the id and position 1 the link, as read back in the Parcel constructor.
        dest.writeStringArray(new String[] { privilegeID, privilegeUrl });
    }

    /**
     * Returns the same static CREATOR instance on every call.
     */
    public static Parcelable.Creator<Privileges> getCreator() {
        return CREATOR;
    }
    // Creator
    public static final Parcelable.Creator<Privileges> CREATOR
            = new Parcelable.Creator<Privileges>() {
        public Privileges createFromParcel(Parcel in) {
            return new Privileges(in);
        }

        public Privileges[] newArray(int size) {
            return new Privileges[size];
        }
    };

    // "De-parcel object
    public Privileges(Parcel in) {
        // Length 2 must equal the length of the array written by writeToParcel.
        String[] data = new String[2];

        in.readStringArray(data);
        this.privilegeID = data[0];
        this.privilegeUrl = data[1];

    }
}
