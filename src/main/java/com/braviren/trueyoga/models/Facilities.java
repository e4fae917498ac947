/*
 * Holds one facility entry: club type, type image, contact number, id, image link, name and
 * category. An instance can be built from JSON, from seven explicit values, or from a Parcel. The
 * JSON constructor copies only the keys that are present. writeToParcel and the Parcel constructor
 * write and read one seven-element string array in a shared order.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Facilities implements Parcelable{
    private String clubType;
    private String clubTypeImage;
    private String contactNo;
    private String clubId;
    private String imageLink;
    private String clubName;
    private String clubCategory;

    /**
     * Two keys feed fields with similar names: "resp_club_type" goes to clubType, while
     * "resp_type" goes to clubCategory. Likewise "resp_name" goes to clubName and "resp_id" to
     * clubId. Any JSONException ends the read and leaves the later fields null.
     */
    public Facilities(JSONObject objJSON) {
        if(objJSON!=null){
            try{
                if(objJSON.has("resp_club_type")){
                    clubType = objJSON.getString("resp_club_type");
                }
                if(objJSON.has("resp_club_type_image")){
                    clubTypeImage = objJSON.getString("resp_club_type_image");
                }

                if(objJSON.has("resp_contact_no")){
                    contactNo = objJSON.getString("resp_contact_no");
                }
                if(objJSON.has("resp_id")){
                    clubId = objJSON.getString("resp_id");
                }

                if(objJSON.has("resp_image_link")){
                    imageLink = objJSON.getString("resp_image_link");
                }
                if(objJSON.has("resp_name")){
                    clubName = objJSON.getString("resp_name");
                }
                if(objJSON.has("resp_type")){
                    clubCategory = objJSON.getString("resp_type");
                }
            }catch (JSONException e){

            }
        }
    }

    /**
     * The arguments are assigned without checks, so nulls pass straight through. The parameter
     * order matches the order of the Parcel array.
     */
    public Facilities(String clubType, String clubTypeImage, String contactNo, String clubId, String imageLink,
                      String clubName, String clubCategory) {
        this.clubType = clubType;
        this.clubTypeImage = clubTypeImage;
        this.contactNo = contactNo;
        this.clubId = clubId;
        this.imageLink = imageLink;
        this.clubName = clubName;
        this.clubCategory = clubCategory;
    }

    public String getClubType() {
        return clubType;
    }

    public void setClubType(String clubType) {
        this.clubType = clubType;
    }

    public String getClubTypeImage() {
        return clubTypeImage;
    }

    public void setClubTypeImage(String clubTypeImage) {
        this.clubTypeImage = clubTypeImage;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClubCategory() {
        return clubCategory;
    }

    public void setClubCategory(String clubCategory) {
        this.clubCategory = clubCategory;
    }

    public static final Creator<Facilities> CREATOR = new Creator<Facilities>() {
        @Override
        public Facilities createFromParcel(Parcel source) {
            return new Facilities(source);
        }

        @Override
        public Facilities[] newArray(int size) {
            return new Facilities[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index order is 0 clubType, 1 clubTypeImage, 2 contactNo, 3 clubId, 4 imageLink, 5
        // clubName, 6 clubCategory. The Parcel constructor reads the same indexes, so adding a
        // field means changing both methods and the array size.
        dest.writeStringArray(new String[] { clubType, clubTypeImage, contactNo, clubId, imageLink, clubName, clubCategory });
    }

    public Facilities(Parcel source){
        // The size 7 must equal the length of the written array, or readStringArray throws.
        String[] myStringArray = new String[7];
        source.readStringArray(myStringArray);
        clubType = myStringArray[0];
        clubTypeImage = myStringArray[1];
        contactNo = myStringArray[2];
        clubId = myStringArray[3];
        imageLink = myStringArray[4];
        clubName = myStringArray[5];
        clubCategory = myStringArray[6];
    }
}
