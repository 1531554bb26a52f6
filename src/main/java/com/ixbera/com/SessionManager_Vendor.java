/*
 * Records a vendor value in the same "MainData" preferences file as SessionManager and reads it
 * back.
 */
package com.ixbera.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager_Vendor {
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "MainData";

    /**
     * Same key as in SessionManager, so creating a vendor session also sets the shared login flag.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_VENDOR = "vendor";
    public SessionManager_Vendor(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createLoginSession( String vendor) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_VENDOR, vendor);
        editor.commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        // Null until createLoginSession has stored a value.
        user.put(KEY_VENDOR, pref.getString(KEY_VENDOR, null));
// return user
        return user;
    }
}
