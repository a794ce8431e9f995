/*
 * Static helpers that keep last-seen ids in a SharedPreferences file whose name is DB_NAME plus
 * personID, one file per person. The file holds two kinds of value: a string per function type and
 * a single int for dynamics. Writes use apply, which saves in the background. Getters and savers
 * return early on a null context, except clearLastID.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvetra.util.Helper;

public class LastIDCache {

    private static final String DB_NAME = "DynamicParam";

    /**
     * The key is "LastID_" plus the type, so each function type has its own slot. Example: type 2
     * is stored under "LastID_2".
     */
    public static void saveLastIDByFunType(Context context, String personID,
                                           int functionType,
                                           String funValue) {
        Helper.log("saveLastID:" + (context == null) + " personID:" + personID +
                " funType:" + functionType + " lastID:" + funValue);

        if (context == null) {
            return;
        }
        SharedPreferences sharedDB = context.getSharedPreferences(DB_NAME +
                personID, 0);
        SharedPreferences.Editor mEditor = sharedDB.edit();
        mEditor.putString("LastID_" + functionType, funValue);
        mEditor.apply();

        return;
    }

    /**
     * Two different defaults: "" when the context is null and "-1" when the key is missing.
     */
    public static String getLastByFunType(Context context, String personID,
                                          int functionType) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedDB = context.getSharedPreferences(DB_NAME +
                personID, 0);
        return sharedDB.getString("LastID_" + functionType, "-1");
    }

    /**
     * The key "LastID_DYNAMIC_4" differs from "LastID_4", so this int never collides with the
     * string stored for function type 4.
     */
    public static void saveLastIDByDynamic(Context context, String personID,
                                           int funValue) {
        Helper.log("saveLastID:" + (context == null) + " personID:" + personID +
                " funType:" + " lastID:" + funValue);

        if (context == null) {
            return;
        }
        SharedPreferences sharedDB = context.getSharedPreferences(DB_NAME +
                personID, 0);
        SharedPreferences.Editor mEditor = sharedDB.edit();
        mEditor.putInt("LastID_DYNAMIC_4", funValue);
        mEditor.apply();

        return;
    }

    /**
     * Returns -1 both for a null context and for a missing key, so callers cannot tell the two
     * apart.
     */
    public static int getLastByDynamic(Context context, String personID) {
        if (context == null) {
            return -1;
        }
        SharedPreferences sharedDB = context.getSharedPreferences(DB_NAME +
                personID, 0);
        return sharedDB.getInt("LastID_DYNAMIC_4", -1);
    }

    /**
     * Clears every key in the person's file, both kinds. There is no null check, so a null context
     * throws here.
     */
    public static void clearLastID(Context context, String personID) {
        SharedPreferences sharedDB = context.getSharedPreferences(DB_NAME + personID, 0);
        SharedPreferences.Editor mEditor = sharedDB.edit();
        mEditor.clear();
        mEditor.apply();
    }
}
