/*
 * Keeps one set of name, mobile, address, amount and image values in its own "OTP" preferences
 * file. createLoginSession overwrites the set as a whole, and getUserDetails reads it back as a
 * map.
 */
package com.ixbera.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager_Vendor_OTP {
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "OTP";

    public static final String KEY_NAME = "name";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ADDRESS = "address";
    /**
     * Stored under the key text "anount"; readers should use this constant rather than retyping
     * the key.
     */
    public static final String KEY_AMOUNT = "anount";
    public static final String KEY_IMAGE = "img";


    public SessionManager_Vendor_OTP(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Unlike the other managers, it sets no login flag and only replaces the five values.
     */
    public void createLoginSession( String name,String mobile,String address,String anount,String img) {

        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_ADDRESS, address);
        editor.putString(KEY_AMOUNT, anount);
        editor.putString(KEY_IMAGE, img);

        // commit writes synchronously before returning.
        editor.commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        // Each absent key gives a null value in the map.
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_ADDRESS, pref.getString(KEY_ADDRESS, null));
        user.put(KEY_AMOUNT, pref.getString(KEY_AMOUNT, null));
        user.put(KEY_IMAGE, pref.getString(KEY_IMAGE, null));
// return user
        return user;
    }
}
