package com.ixbera.com;

import android.content.Intent;

import java.util.HashMap;

import okhttp3.FormBody;

// The circles of the operator picked in OperatorSelectionActivity_Postpaid, handed back under its keys
public class CircleSelectionActivity_Two extends Data_OPTSelectionActivity {
    @Override
    protected FormBody form() {
        return new FormBody.Builder().add("type", "circle").add("operator", getIntent().getStringExtra("operatorid")).build();
    }

    @Override
    protected void picked(HashMap<String, String> row) {
        Intent intent = new Intent();
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORNAME, getIntent().getStringExtra("operator"));
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORID, getIntent().getStringExtra("operatorid"));
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLCODE, row.get(OPERATOR_NAME));
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLEID, row.get(OPERATOR_CODE));
        setResult(RESULT_OK, intent);
        finish();
    }
}
