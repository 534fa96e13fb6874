/*
 * Reads the signed-in profile from the AndroidHive preferences file and returns apikey, unitid and
 * appid in a new map.
 */
package com.Jalvivik.Cash.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

// The signed-in user's profile, stored at sign-in in the app's preferences.
public class PrefManager {
    private static final String PREF_NAME = "AndroidHive";
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.pref = context.getSharedPreferences(PREF_NAME, 0);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> profile = new HashMap<>();
        // All three keys are always put, so a value that was never stored shows up as null rather
        // than as a missing key.
        for (String name : new String[]{"apikey", "unitid", "appid"}) {
            profile.put(name, this.pref.getString(name, null));
        }
        return profile;
    }
}
