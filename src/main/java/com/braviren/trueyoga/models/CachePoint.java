/*
 * Holds a cached content string together with its module name and last-update marker. An instance
 * can be built from a JSON object, from three explicit values, or from a Parcel. writeToParcel and
 * the Parcel constructor share one layout: a three-element string array in the order content,
 * lastUpdate, module.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CachePoint implements Parcelable{
    private String content;
    private String lastUpdate;
    private String module;

    /**
     * Fields stay null when their key is absent or the object is null. Keys are read in the order
     * content, cache point, module, and a JSONException on one key skips the keys after it.
     */
    public CachePoint(JSONObject objJSON) {
        if(objJSON!=null){
            try{
                if(objJSON.has("resp_content")){
                    content = objJSON.getString("resp_content");
                }
                if(objJSON.has("resp_cache_point")){
                    lastUpdate = objJSON.getString("resp_cache_point");
                }
                if(objJSON.has("resp_module")){
                    module = objJSON.getString("resp_module");
                }
            }catch (JSONException e){

            }
        }
    }

    public CachePoint(String content, String lastUpdate, String module) {
        this.content = content;
        this.lastUpdate = lastUpdate;
        this.module = module;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public static final Creator<CachePoint> CREATOR = new Creator<CachePoint>() {
        @Override
        public CachePoint createFromParcel(Parcel source) {
            return new CachePoint(source);
        }

        @Override
        public CachePoint[] newArray(int size) {
            return new CachePoint[size];
        }
    };

    public static Creator<CachePoint> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the indexes read in CachePoint(Parcel). Null entries come back
        // as null after the round trip.
        dest.writeStringArray(new String[] { content, lastUpdate, module });
    }

    public CachePoint(Parcel source){
        String[] myStringArray = new String[3];
        source.readStringArray(myStringArray);
        content = myStringArray[0];
        lastUpdate = myStringArray[1];
        module = myStringArray[2];
    }
}
