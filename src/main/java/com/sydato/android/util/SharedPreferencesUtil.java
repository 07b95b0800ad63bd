/*
 * Reads and writes single values in private SharedPreferences files named by the caller. The
 * shorter overloads reuse the file name as the key, so such a file holds one value under its own
 * name. Every path first resolves the file through getPreferenceFile, which yields null for a null
 * context or an empty name. Getters then fall back to defaults: -1 for long and int, false for
 * boolean, null for String.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtil {

     /*
    Generic method that sets shared preferences in the given sharedPreferencesName
    file; the file name is also used as the key.
     */

    public static <T> void setPreference(Context context , String sharedPreferencesName , T valueToStore , PREF_TYPE prefType){

        setPreference ( context , sharedPreferencesName , sharedPreferencesName , valueToStore , prefType);

    }

    /*
 Generic method that sets shared preferences in the given sharedPreferencesName
 file under the given key, which may differ from the file name.
 */

    public static <T> void setPreference(Context context, String sharedPreferencesName,
                                         String sharedPreferencesKeyVariableName, T valueToStore, PREF_TYPE prefType) {

        // A null context, an empty file name or an empty key writes nothing.
        if ((context == null) ||
                TextUtils.isEmpty(sharedPreferencesName) ||
                TextUtils.isEmpty(sharedPreferencesKeyVariableName)) {
            return;
        }

        SharedPreferences sharedPreferences =
                getPreferenceFile(context, sharedPreferencesName);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A value whose runtime type does not match prefType, for example an Integer with
            // LONG, is not stored, and apply() then commits an empty edit.
            switch (prefType) {

                case STRING:
                    if (valueToStore instanceof String) {
                        editor.putString(sharedPreferencesKeyVariableName, (String) valueToStore);
                    }
                    break;
                case INT:
                    if (valueToStore instanceof Integer) {
                        editor.putInt(sharedPreferencesKeyVariableName, (Integer) valueToStore);
                    }
                    break;
                case BOOLEAN:
                    if(valueToStore instanceof Boolean){
                      editor.putBoolean(sharedPreferencesKeyVariableName, (Boolean) valueToStore);
                    }
                    break;
                case LONG:
                    if(valueToStore instanceof Long){
                        editor.putLong(sharedPreferencesKeyVariableName, (Long) valueToStore);
                    }
                    break;
                default:

            }
            // apply() updates memory at once and writes to disk in the background, whereas
            // unSetPreference uses commit(), which blocks until the write is done.
            editor.apply();
        }
    }


    public static void unSetPreference( Context context , String sharedPreferencesName ){
        unSetPreference ( context , sharedPreferencesName , sharedPreferencesName );
    }


    public static void unSetPreference( Context context , String sharedPreferencesName , String sharedPreferencesKey) {

        if ((context == null)
                || TextUtils.isEmpty(sharedPreferencesName)
                || TextUtils.isEmpty(sharedPreferencesKey)) {
            return;
        }

        SharedPreferences sharedPreferences =
                getPreferenceFile(context, sharedPreferencesName);

        if(sharedPreferences != null){
            sharedPreferences.edit().remove(sharedPreferencesKey).commit();
        }
    }


    public static long getLongPreference( Context context , String sharedPreferencesName){
        return getLongPreference(context , sharedPreferencesName ,  sharedPreferencesName );
    }


    public static long getLongPreference( Context context , String sharedPreferencesName , String key){

        SharedPreferences sharedPreferences =
                getPreferenceFile(context, sharedPreferencesName);

        // A stored -1 cannot be told apart from a missing key, because -1 is also the default.
        long storedValue = -1;

        if(sharedPreferences != null){
            storedValue = sharedPreferences.getLong(key , -1);
        }

        return  storedValue;

    }

    public static boolean getBooleanPreference( Context context , String sharedPreferencesName){
        return getBooleanPreference(context , sharedPreferencesName , sharedPreferencesName) ;
    }


    public static boolean getBooleanPreference(Context context, String sharedPreferencesName, String key) {

        SharedPreferences sharedPreferences =
                getPreferenceFile(context, sharedPreferencesName);
        // false is returned both for a stored false and for a missing value.
        boolean storedValue = false;

        if (sharedPreferences != null) {
            storedValue = sharedPreferences.getBoolean(key, false);
        }
        return storedValue;

    }

    private static SharedPreferences getPreferenceFile(Context context, String sharedPreferencesName) {

        if ((context == null)
                || TextUtils.isEmpty(sharedPreferencesName)) {
            return null;
        }

        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }


    public static String getStringPreference( Context context , String sharedPreferencesName , String key){

        SharedPreferences sharedPreferences =
                getPreferenceFile(context, sharedPreferencesName);
        String storedValue = null;

        if(sharedPreferences != null){
            storedValue = sharedPreferences.getString(key , null);
        }

        return  storedValue;
    }

    public static Integer getIntPreference( Context context , String sharedPreferencesName , String key){

        SharedPreferences sharedPreferences =
                getPreferenceFile(context, sharedPreferencesName);
        // Never null: -1 is returned for a missing key or when no file could be resolved.
        Integer value = -1;

        if(sharedPreferences != null){
            value = sharedPreferences.getInt(key , -1);
        }

        return  value;
    }



    public enum PREF_TYPE{
        LONG , BOOLEAN , INT , STRING
    }

}
