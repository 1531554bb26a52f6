// Stand-in for the support library's AppCompatActivity (not served by any registry): only the members the app calls.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        // Never null and a new object on each call. The support library returns one bar, or null
        // when the theme has none.
        return new ActionBar(this);
    }
}
