package com.ixbera.com;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The app's start in its host: the backend stand-in up on loopback, the launcher created, and what it shows printed. */
public class AppStart extends HostTest {
    @Test
    public void start() {
        System.out.println("backend stand-in at " + backend.url() + ", gateway stand-in at " + backend.gatewayUrl());
        // The login screen's content view is the root, so the window decor is left out.
        print(open(LoginActivity.class).findViewById(android.R.id.content), "");
    }

    /**
     * Prints the tree depth first, each level two spaces deeper, with a TextView's text and, when
     * set, its hint.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                + (((TextView) view).getHint() == null ? "" : " hint \"" + ((TextView) view).getHint() + "\"") : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
