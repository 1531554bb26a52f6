/*
 * Points the picker at URLS.Recharge123 with type=state. Replies must carry the same three fields
 * per row, and the chosen state returns through the inherited picked().
 */
package com.ixbera.com;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// The states, handed back under Electricity_OPTSelectionActivity's keys
public class Electricity_OPTSelectionActivity_STATE extends Data_OPTSelectionActivity {
    @Override
    protected String url() {
        return URLS.Recharge123;
    }

    @Override
    protected List<NameValuePair> form() {
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "state"));
    }
}
