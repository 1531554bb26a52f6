// Stand-in for the support library's ActionBar: its title is the activity's title.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        // Unlike the support library, this stub changes the activity's own title.
        activity.setTitle(title);
    }
}
