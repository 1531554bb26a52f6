/*
 * Reuses the operator picker to list circles. form() asks for type circle for the operator id the
 * caller passed, and picked() returns that operator together with the chosen circle.
 */
package com.ixbera.com;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// The circles of the operator picked in OperatorSelectionActivity_Postpaid, handed back under its keys
public class CircleSelectionActivity_Two extends Data_OPTSelectionActivity {
    @Override
    protected List<NameValuePair> form() {
        // The caller's "operatorid" extra is sent here and echoed back in picked(), together with
        // its "operator" extra.
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("type", "circle"), new BasicNameValuePair("operator", getIntent().getStringExtra("operatorid")));
    }

    @Override
    protected void picked(HashMap<String, String> row) {
        Intent intent = new Intent();
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORNAME, getIntent().getStringExtra("operator"));
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_OPERATORID, getIntent().getStringExtra("operatorid"));
        // The row's name goes under RESULT_CIRCLCODE and its code under RESULT_CIRCLEID.
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLCODE, row.get(OPERATOR_NAME));
        intent.putExtra(OperatorSelectionActivity_Postpaid.RESULT_CIRCLEID, row.get(OPERATOR_CODE));
        setResult(RESULT_OK, intent);
        finish();
    }
}
