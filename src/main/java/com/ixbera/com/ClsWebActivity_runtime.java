package com.ixbera.com;

import android.content.Intent;

// The gateway payment of a recharge: hands the gateway's code back to the recharge screen instead of the wallet
public class ClsWebActivity_runtime extends ClsWebActivity {
    public static final String RESULT_WALLET = "RSPCODE";

    @Override
    public void transaction_successful() {
        returnCode();
    }

    @Override
    public void transaction_failed() {
        returnCode();
    }

    /**
     * Success and failure both return RESULT_OK; the caller reads the outcome from scode under
     * RSPCODE.
     */
    private void returnCode() {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_WALLET, scode));
        finish();
    }
}
