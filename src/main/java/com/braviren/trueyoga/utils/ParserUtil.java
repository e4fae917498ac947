/*
 * Gson helpers that turn JSON into objects and objects into JSON, building a fresh Gson for every
 * call.
 */
package com.braviren.trueyoga.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

public class ParserUtil {

    public static <T> T fromJson(String json, Class<T> clz) throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields marked with Gson's @Expose annotation are read here; the other overloads
        // read every field.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        
        return gson.fromJson(json, clz);
    }
    
    public static <T> T fromJson(Reader json, Class<T> clz) throws Exception{
    	GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        
        return gson.fromJson(json, clz);
    }
    
    public static String toJson(Object src, Type type) throws Exception {
    	GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        
        return gson.toJson(src, type);
    }
    
    public static String toJson(Object src) throws Exception {
    	GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        
        return gson.toJson(src);
    }
    
    /**
     * Takes a Type so that generic targets, such as a list of a model class, keep their element
     * type.
     */
    public static <T> T fromJson(String json, Type type) throws Exception {
        return new Gson().fromJson(json, type);
    }
}
