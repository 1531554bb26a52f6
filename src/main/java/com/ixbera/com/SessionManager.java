/*
 * Stores and reads the logged-in user's email, name, mobile and id in the private "MainData"
 * preferences file, which SessionManager_Vendor also uses.
 */
package com.ixbera.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "MainData";

    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_EID = "eid";
    public static final String KEY_EMP_NAME = "emp_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOB = "mob";
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is made per instance and reused by every createLoginSession call.
        editor = pref.edit();
    }

    public void createLoginSession( String email, String empname, String Mob,String eid) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_EMP_NAME, empname);
        editor.putString(KEY_MOB, Mob);
        editor.putString(KEY_EID, eid);
        // commit writes synchronously; each call overwrites all four values and sets the login
        // flag.
        editor.commit();
    }
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        // A key that was never saved comes back as a null value, not as a missing entry.
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_EMP_NAME, pref.getString(KEY_EMP_NAME, null));
        user.put(KEY_MOB, pref.getString(KEY_MOB, null));
        user.put(KEY_EID, pref.getString(KEY_EID, null));
// return user
        return user;
    }

}
