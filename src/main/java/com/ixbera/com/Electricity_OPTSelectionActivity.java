package com.ixbera.com;

import okhttp3.FormBody;

// The electricity operators of the state picked in SecondFragment
public class Electricity_OPTSelectionActivity extends Data_OPTSelectionActivity {
    @Override
    protected FormBody form() {
        return new FormBody.Builder().add("type", "electricity").add("state", SecondFragment.fnstate()).build();
    }
}
