/*
 * Shows a table of invoices. On create it opens a spinner that cannot be cancelled and runs a
 * background task that only waits about two seconds. When that task finishes on the UI thread, it
 * closes the spinner and builds the table from the in-memory Invoices list. loadData rebuilds the
 * whole table each time: one header row, then for each invoice a four-column row followed by a
 * one-pixel gray separator row. mProgressBar and mTableLayout are set in onCreate and must exist
 * before startLoadData runs.
 */
package com.ixbera.com;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class GMainActivity extends AppCompatActivity {
    ProgressDialog mProgressBar;
    private TableLayout mTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gactivity_main);
        mProgressBar = new ProgressDialog(this);
        mTableLayout = findViewById(R.id.tableInvoices);
        // Stretching every column lets the four columns share the full table width instead of
        // sizing only to their content.
        mTableLayout.setStretchAllColumns(true);
        startLoadData();
    }

    public void startLoadData() {
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching Invoices..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        // The task's onPostExecute runs on the UI thread, and that callback is what triggers
        // loadData; the table is never built from this method directly.
        new LoadDataTask().execute(0);
    }

    class LoadDataTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Delays completion by about two seconds while the spinner shows; an interrupt is
                // only logged, and the task still returns normally.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Task Completed.";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the table is built; both steps run on the UI thread,
            // where view changes must happen.
            mProgressBar.dismiss();
            loadData();
        }
    }

    public void loadData() {
        // getDimension returns a pixel value already scaled for the screen, and the int cast
        // truncates it. Each setTextSize call below uses COMPLEX_UNIT_PX, so these sizes are not
        // scaled again; tm1 serves data cells and tm2 header cells.
        int tm1 = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        int tm2 = (int) getResources().getDimension(R.dimen.font_size_small);
        int tm3 = (int) getResources().getDimension(R.dimen.font_size_medium);

        Invoices obj = new Invoices();
        InvoiceData[] invoiceArray = obj.getInvoices();
        SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM, yyyy");
        DecimalFormat amountFormat = new DecimalFormat("0.00");

        int total = invoiceArray.length;
        // With the 20 sample invoices the title reads "Invoices (20)".
        getSupportActionBar().setTitle("Invoices (" + String.valueOf(total) + ")");

        // Clearing first keeps a repeated loadData call from appending a second copy of every row.
        mTableLayout.removeAllViews();

        // index -1 builds the header row
        for (int i = -1; i < total; i++) {
            // invoice stays null on the header pass; each read of its fields below sits behind an
            // i > -1 check or the else branch of an i == -1 check. For 20 invoices the loop runs
            // 21 times and adds 41 rows: one header, 20 data rows and 20 separators.
            InvoiceData invoice = null;
            if (i > -1) {
                invoice = invoiceArray[i];
            } else {
                TextView dummy = new TextView(this);
                dummy.setText("");
            }

            // col1: invoice number
            TextView textViewInvoiceNumber = new TextView(this);
            TableRow.LayoutParams textViewInvoiceNumber_params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            textViewInvoiceNumber.setLayoutParams(textViewInvoiceNumber_params);
            textViewInvoiceNumber.setGravity(Gravity.LEFT);
            // setPadding takes raw pixels: 5 on the left and 15 above and below.
            textViewInvoiceNumber.setPadding(5, 15, 0, 15);
            if (i == -1) {
                textViewInvoiceNumber.setText("Inv.#");
                textViewInvoiceNumber.setBackgroundColor(Color.parseColor("#f0f0f0"));
                textViewInvoiceNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm2);
            } else {
                textViewInvoiceNumber.setBackgroundColor(Color.parseColor("#f8f8f8"));
                textViewInvoiceNumber.setText(String.valueOf(invoice.invoiceNumber));
                textViewInvoiceNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm1);
            }

            // col2: invoice date
            TextView textViewInvoiceDate = new TextView(this);
            // Header and data date cells differ here only in layout params and text size; the
            // gravity and padding set just below are shared by both.
            if (i == -1) {
                textViewInvoiceDate.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                textViewInvoiceDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm2);
            } else {

                textViewInvoiceDate.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                textViewInvoiceDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm1);
            }
            textViewInvoiceDate.setGravity(Gravity.LEFT);
            textViewInvoiceDate.setPadding(5, 15, 0, 15);
            if (i == -1) {
                textViewInvoiceDate.setText("Date");
                textViewInvoiceDate.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                textViewInvoiceDate.setBackgroundColor(Color.parseColor("#ffffff"));
                textViewInvoiceDate.setTextColor(Color.parseColor("#000000"));
                // SimpleDateFormat built with only a pattern uses the device's default locale, so
                // the month abbreviation follows that locale.
                textViewInvoiceDate.setText(dateformat.format(invoice.invoiceDate));            }

            // col3: customer details
            //   sub-col1: customer name
            //   sub-col2: customer address
            LinearLayout linearLayout = new LinearLayout(this);
            // Vertical stacking puts the customer name above the address inside one table cell; in
            // the header this container holds only the label.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(0, 10, 0, 10);
            linearLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            // customer name
            TextView textViewCustomerName = new TextView(this);
            if (i == -1) {
                textViewCustomerName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                textViewCustomerName.setPadding(5, 5, 0, 5);
                textViewCustomerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm2);
            } else {
                textViewCustomerName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                textViewCustomerName.setPadding(5, 0, 0, 5);
                textViewCustomerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm1);
            }
            textViewCustomerName.setGravity(Gravity.TOP);
            if (i == -1) {
                textViewCustomerName.setText("Customer");
                textViewCustomerName.setBackgroundColor(Color.parseColor("#f0f0f0"));
            } else {
                textViewCustomerName.setBackgroundColor(Color.parseColor("#f8f8f8"));
                textViewCustomerName.setTextColor(Color.parseColor("#000000"));
                // This tm2 call replaces the tm1 size set a few lines above, so customer names in
                // data rows use tm2 while their addresses use tm1.
                textViewCustomerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm2);
                textViewCustomerName.setText(invoice.customerName);
            }
            linearLayout.addView(textViewCustomerName);
            //customer address
            if (i > -1) {
                // Only data rows get an address line, so the header's customer cell has a single
                // label.
                TextView textViewCustomerAddress = new TextView(this);
                textViewCustomerAddress.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                textViewCustomerAddress.setGravity(Gravity.RIGHT);
                textViewCustomerAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm1);
                textViewCustomerAddress.setPadding(5, 1, 0, 5);
                textViewCustomerAddress.setTextColor(Color.parseColor("#aaaaaa"));
                textViewCustomerAddress.setBackgroundColor(Color.parseColor("#f8f8f8"));
                textViewCustomerAddress.setText(invoice.customerAddress);
                linearLayout.addView(textViewCustomerAddress);
            }

            // col4: amount details
            //   sub-col1: invoice amount
            //   sub-col2: amount due
            LinearLayout linearLayoutAmt = new LinearLayout(this);
            linearLayoutAmt.setOrientation(LinearLayout.VERTICAL);
            // Right gravity on the container, together with right gravity on each child,
            // right-aligns both amount lines within the cell.
            linearLayoutAmt.setGravity(Gravity.RIGHT);
            linearLayoutAmt.setPadding(0, 10, 0, 10);
            linearLayoutAmt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT));

            //sub-col1: amount
            TextView textViewAmount = new TextView(this);
            if (i == -1) {
                textViewAmount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                textViewAmount.setPadding(5, 5, 1, 5);
                // The container background follows the header/data split, so the whole amount cell
                // matches the colour of its first line.
                linearLayoutAmt.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                textViewAmount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                textViewAmount.setPadding(5, 0, 1, 5);
                linearLayoutAmt.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            textViewAmount.setGravity(Gravity.RIGHT);

            if (i == -1) {
                textViewAmount.setText("Inv.Amount");
                textViewAmount.setBackgroundColor(Color.parseColor("#f7f7f7"));
                textViewAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm2);
            } else {
                textViewAmount.setBackgroundColor(Color.parseColor("#ffffff"));
                textViewAmount.setTextColor(Color.parseColor("#000000"));
                // Always two decimals: invoice 3, with amount 360.0, shows 360.00.
                textViewAmount.setText(amountFormat.format(invoice.invoiceAmount));
                textViewAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm1);
            }
            linearLayoutAmt.addView(textViewAmount);

            //sub-col2: amount due
            if (i > -1) {
                TextView textViewAmountDue = new TextView(this);
                textViewAmountDue.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                textViewAmountDue.setGravity(Gravity.RIGHT);
                textViewAmountDue.setTextSize(TypedValue.COMPLEX_UNIT_PX, tm1);
                textViewAmountDue.setPadding(2, 2, 1, 5);
                textViewAmountDue.setTextColor(Color.parseColor("#00afff"));
                textViewAmountDue.setBackgroundColor(Color.parseColor("#ffffff"));
                String dueStr = "";
                // compareTo returns 1 only when amountDue is larger. new BigDecimal(0.01) holds
                // the exact binary value of the double, slightly above one cent, so an amount of
                // exactly 0.01 or less gets no label. The sample due amount of 20.0 gives
                // "Due:20.00"; otherwise the text stays empty, but the view is still added.
                if(invoice.amountDue.compareTo(new BigDecimal(0.01)) == 1) {
                    dueStr = "Due:" + (amountFormat.format(invoice.amountDue));
                    dueStr = dueStr.trim();
                }
                textViewAmountDue.setText(dueStr);
                linearLayoutAmt.addView(textViewAmountDue);
            }

            // table row
            TableRow tr = new TableRow(this);
            // The header row gets id 0 and invoice rows get 1 to total, so a row id minus one is
            // that invoice's index in invoiceArray.
            tr.setId(i + 1);
            TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            trParams.setMargins(0, 0, 0, 0);
            tr.setPadding(0, 0, 0, 0);
            tr.setLayoutParams(trParams);
            tr.addView(textViewInvoiceNumber);
            tr.addView(textViewInvoiceDate);
            tr.addView(linearLayout);
            tr.addView(linearLayoutAmt);
            if (i > -1) {
                // Only data rows receive a click listener; the header row has none.
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TableRow tableRow = (TableRow) v;
                    }
                });
            }
            // Rows are appended in loop order, so the invoices appear in array order under the
            // header.
            mTableLayout.addView(tr, trParams);

            if (i > -1) {
                // add light gray separator line
                TableRow trSep = new TableRow(this);
                TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                trParamsSep.setMargins(0, 0, 0, 0);
                trSep.setLayoutParams(trParamsSep);
                TextView tvSep = new TextView(this);
                TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                // A span of 4 makes the single separator cell cover all four columns of an invoice
                // row.
                tvSepLay.span = 4;
                tvSep.setLayoutParams(tvSepLay);
                tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                // The height is one pixel. Separators follow data rows only, so none sits between
                // the header and the first invoice.
                tvSep.setHeight(1);
                trSep.addView(tvSep);
                mTableLayout.addView(trSep, trParamsSep);
            }
        }
    }
}
