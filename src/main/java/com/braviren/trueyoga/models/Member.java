/*
 * Holds a member's profile (barcode, contact numbers, email, id, name, type) plus a password
 * value. The JSON constructor copies each field whose key is present in a server response.
 * writeToParcel and the Parcel constructor move eight of the fields through a single string array
 * so a Member can be passed between Android components. Password is outside that array, so an
 * instance rebuilt from a parcel has a null password.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Member implements Parcelable {

    private String barcode;
    private String email;
    private String homeTel;
    private String workTel;
    private String memberID;
    private String mobile;
    private String name;
    private String type;
    private String password;

    public Member(JSONObject object) {
        if (object != null) {
            // Keys are checked one by one; a getString failure jumps to the catch, leaving every
            // later field null while earlier ones keep their values.
            try {

                if (object.has("resp_member_barcode")) {
                    this.barcode = object.getString("resp_member_barcode");
                }

                // Reads the same barcode key as the line above, so after JSON parsing password and
                // barcode hold equal values.
                if (object.has("resp_member_barcode")) {
                    this.password = object.getString("resp_member_barcode");
                }

                if (object.has("resp_member_email")) {
                    this.email = object.getString("resp_member_email");
                }

                if (object.has("resp_member_home_contact")) {
                    this.homeTel = object.getString("resp_member_home_contact");
                }

                if (object.has("resp_member_work_contact")) {
                    this.workTel = object.getString("resp_member_work_contact");
                }

                if (object.has("resp_member_id")) {
                    this.memberID = object.getString("resp_member_id");
                }

                if (object.has("resp_member_mobile_contact")) {
                    this.mobile = object.getString("resp_member_mobile_contact");
                }

                if (object.has("resp_member_name")) {
                    this.name = object.getString("resp_member_name");
                }

                if (object.has("resp_member_type")) {
                    this.type = object.getString("resp_member_type");
                }

            } catch (JSONException e) {

            }

        }
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomeTel() {
        return homeTel;
    }

    public void setHomeTel(String homeTel) {
        this.homeTel = homeTel;
    }

    public String getWorkTel() {
        return workTel;
    }

    public void setWorkTel(String workTel) {
        this.workTel = workTel;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eight entries in the order the Parcel constructor reads them.
        dest.writeStringArray(new String[] { barcode, email, homeTel, workTel, memberID, mobile, name, type });
    }

    public static Parcelable.Creator<Member> getCreator() {
        return CREATOR;
    }
    // Creator
    public static final Parcelable.Creator<Member> CREATOR
            = new Parcelable.Creator<Member>() {
        // Android locates this creator through the public static CREATOR field when unparcelling;
        // createFromParcel simply delegates to the Parcel constructor.
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        // Only allocates the array; every element starts null.
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    // "De-parcel object
    public Member(Parcel in) {
        // Eight slots, matching the array written in writeToParcel; each index below must match
        // that field's position there, for example index 4 is memberID in both places.
        String[] data = new String[8];

        in.readStringArray(data);
        this.barcode = data[0];
        this.email = data[1];
        this.homeTel = data[2];
        this.workTel = data[3];
        this.memberID = data[4];
        this.mobile = data[5];
        this.name = data[6];
        this.type = data[7];

    }

}
