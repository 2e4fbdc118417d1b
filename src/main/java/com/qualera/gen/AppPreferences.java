/*
 * Keeps the app's settings in a single SharedPreferences file, named by the static prefsName and
 * opened in private mode through the application context from AppController. It offers typed
 * getters and setters for fixed keys (profile fields, activation key, best score, best time, best
 * user and the user list) alongside generic int, string and string-set access. Every setter writes
 * through the one shared editor and calls commit, which writes synchronously, so the value is
 * stored before the call returns. Most getters fall back to 0, an empty string or an empty set
 * when a key is absent.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppPreferences
{
    /**
     * Must be assigned before the first AppPreferences is constructed, since the constructor opens
     * the file under this name.
     */
    public static String prefsName;

    int mode = Context.MODE_PRIVATE;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private static AppPreferences instance;

    /**
     * Opens the file and takes one editor that all setters below reuse for their writes.
     */
    public AppPreferences() {
        context = AppController.getInstance().getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, mode);
        editor = prefs.edit();
    }

    /**
     * Returns instance when it is set; otherwise builds a new object against the current
     * prefsName.
     */
    public static AppPreferences getInstance () {
        return instance != null ? instance : new AppPreferences();
    }

    public int getInt (String key) {
        return prefs.getInt(key, 0);
    }

    public String getActKey () {
        return prefs.getString("act_key", "");
    }

    public void setBestTime (int bestTime) {
        editor.putInt("best_time", bestTime);
        editor.commit();
    }

    /**
     * Stores the value, or adds it to the stored value when accumulate is true.
     */
    public void addToInt (String key, int val, boolean accumulate) {
        // A missing key reads as 0, so with 5 stored, addToInt(key, 3, true) stores 8, while
        // addToInt(key, 3, false) stores 3.
        int newVal = accumulate ? (val + getInt(key)) : val;
        editor.putInt(key, newVal);
        editor.commit();
    }

    /** A screen's usage counter under its key, as the usage report collects it. */
    public Map<String, Integer> getUsageCount (String key) {
        // The map always holds exactly one entry, and an unknown key maps to 0.
        Map<String, Integer> counts = new HashMap<>();
        counts.put(key, getInt(key));
        return counts;
    }

    public void setString (String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    public void setStringSet (String key, Set<String> val) {
        editor.putStringSet(key, val);
        editor.commit();
    }

    /**
     * A higher score always wins, and an equal score wins only with a strictly lower time. With a
     * stored 7.5 at 120, a 7.5 at 100 is saved and true is returned, while a 7.5 at 120 returns
     * false. With nothing stored, a score of 0 is never saved because its time cannot be below 0.
     */
    public boolean updateBestScore (float score, int time) {
        float bestScore = getBestScore();
        int bestTime = getBestTime();

        if (score < bestScore) {
            return false;
        }
        if (score == bestScore) {
            if (time >= bestTime) {
                return false;
            }
        }

        editor.putFloat("best_score", score);
        editor.commit();

        // The best time is committed in a second write, after the score.
        setBestTime(time);

        return true;
    }

    public float getBestScore () {
        return prefs.getFloat("best_score", 0);
    }

    public Set<String> getStringSet (String key) {
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public int getBestTime () {
        return prefs.getInt("best_time", 0);
    }

    public String getString (String key) {
        return prefs.getString(key, "");
    }

    public String getBestUser () {
        return prefs.getString("best_user", "");
    }

    public void setActKey (String key) {
        editor.putString("act_key", key);
        editor.commit();
    }

    public String getMobileNumber () {
        return prefs.getString("mobile_number", "");
    }

    public void setBestUser (String user) {
        editor.putString("best_user", user);
        editor.commit();
    }

    public String getOtherName () {
        return prefs.getString("other_name", "");
    }

    public void setMobileNumber (String number) {
        editor.putString("mobile_number", number);
        editor.commit();
    }

    public String getState () {
        return prefs.getString("state", "");
    }

    public void setOtherName (String names) {
        editor.putString("other_name", names);
        editor.commit();
    }

    public String getSurname () {
        return prefs.getString("surname", "");
    }

    public void setState (String state) {
        editor.putString("state", state);
        editor.commit();
    }

    public String getUsers () {
        // Without a stored value, the comma-separated default list is returned.
        return prefs.getString("users", "USER1,USER2,USER3");
    }

    public void setSurname (String surname) {
        editor.putString("surname", surname);
        editor.commit();
    }

    public void setUsers (String users) {
        editor.putString("users", users);
        editor.commit();
    }
}
