package com.ixbera.com;

import okhttp3.FormBody;

// The states, handed back under Electricity_OPTSelectionActivity's keys
public class Electricity_OPTSelectionActivity_STATE extends Data_OPTSelectionActivity {
    @Override
    protected String url() {
        return URLS.Recharge123;
    }

    @Override
    protected FormBody form() {
        return new FormBody.Builder().add("type", "state").build();
    }
}
