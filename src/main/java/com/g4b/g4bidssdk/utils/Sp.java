/*
 * Static helper around the private SharedPreferences file named USER_INFO, opened through
 * G4BIDSCore.mContext, which must be set before any method here is called. Each write uses commit,
 * so it runs synchronously and finishes before the method returns.
 */
package com.g4b.g4bidssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.g4b.g4bidssdk.G4BIDSCore;

import java.util.HashSet;
import java.util.Set;

public class Sp {
    private static final String NAME = "USER_INFO";
    private static SharedPreferences mSp;


    public static boolean clear() {
        // Returns commit's result, true only if the emptied file was written.
        return getSp().edit().clear().commit();
    }

    public static Long getLong(String key){
        // An absent key reads as 0.
        return getSp().getLong(key,0l);
    }

    public static Long getLong(String key,Long defaultValue){
        return getSp().getLong(key,defaultValue);
    }

    public static Set<String> getSet(String key,HashSet<String> defaultValue){
        return getSp().getStringSet(key,defaultValue);
    }

    private static SharedPreferences getSp() {
        // Looked up again on each call rather than held in a field.
        return G4BIDSCore.mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // An absent key reads as null.
        return getSp().getString(key, null);
    }

    public static String getString(String key,String defaultValue){
        return getSp().getString(key,defaultValue);
    }

    public static void putLong(String key,Long value){
        getSp().edit().putLong(key,value).commit();
    }

    public static void putSet(String key,HashSet<String> values){
        getSp().edit().putStringSet(key,values).commit();
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static void removeValue(String key){
        getSp().edit().remove(key).commit();
    }


}
