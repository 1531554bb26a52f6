/*
 * Keeps the parent's URL and answer and changes only the request, adding the state that
 * SecondFragment.fnstate() returns when form() runs on the download thread.
 */
package com.ixbera.com;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// The electricity operators of the state picked in SecondFragment
public class Electricity_OPTSelectionActivity extends Data_OPTSelectionActivity {
    @Override
    protected List<NameValuePair> form() {
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "electricity"), new BasicNameValuePair("state", SecondFragment.fnstate()));
    }
}
