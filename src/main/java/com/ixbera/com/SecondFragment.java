/*
 * Lets a user pay an electricity bill in steps. The user picks a state, then an operator, enters
 * the consumer number and that operator's extra fields, fetches the bill, and pays it from the
 * wallet, online, or both. On creation the fragment reads the app's signing-certificate
 * fingerprints and the Firebase token into fields, and starts Amt, which loads the wallet balance
 * into walletamount. The check button runs pay(), whose Checkamount reply fills the amount field
 * once the user accepts it. The pay button then runs proceed() and chkpaisa(), which post the
 * recharge through ElecAsynck either directly or after ClsWebActivity_runtime returns to
 * onActivityResult. The steps share state through instance fields, so each later step relies on
 * the fields an earlier step set.
 */
package com.ixbera.com;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecondFragment extends Fragment {

    View view;
    /**
     * Request state shared between the click handlers and the background tasks: tk, mt, ftk and
     * ATKN are the certificate and Firebase tokens sent with requests, mode names how the payment
     * is funded, msg holds the last server message and error the recharge status string.
     */
    String money,msg,statecode,tk = "",ftk,ATKN,mode,mt,error;
    Button elecbill,secondButton;
    TextView operator,amt1,amtt,checkpay,elecoperator1;
    TextInputLayout cycle1, amountLayout,cityy;
    EditText cyclet,bunit,eleccycle,elecviewcard,city;
    CheckBox chkBoxTerms;
    /**
     * wlt_amt is "yes" while the wallet checkbox is ticked and "no" otherwise; name, number,
     * opcode, cycle, sbunit and getcity are snapshots of the form taken on each button click and
     * read later by the request tasks.
     */
    String cycle, uid, code, wlt_amt = "no", scode, name,number,amount,opcode,getcity,subd,sbunit,mobile;
    /**
     * amount_amt and temp1 carry the amount that Checkamount sends; status is the integer status
     * of its reply.
     */
    int status,amount_amt,finalamount;
    /**
     * amount_amt1 is the bill total parsed from the amount field; temp2 is the amount ElecAsynck
     * posts, either the full total or, before a split payment, the part left after the wallet.
     */
    double amount_amt1,temp2;

    /**
     * Set only when Checkamount gets status 0, to the returned bill plus 50; it stays 0.0 if no
     * bill was fetched and is posted as famt either way.
     */
    double famt;

    public static String RESULT_CIRCLCODE = "operatorid";
    public static String RESULT_OPERATORNAME = "operator";
    /**
     * Request codes that onActivityResult uses to tell the state picker, operator picker and
     * online payment results apart.
     */
    private static final int REQUEST_OPERATOR = 1;
    private static final int REQUEST_OPERATOR_STATE = 2;
    public static String nm;
    public static String op;
    String response1;
    ProgressDialog pDialog;


    private static final int REQUEST_WALLET = 4;
    /**
     * Set from the state picker's result; static so other classes can read it through fnstate()
     * without a reference to this fragment.
     */
    public static String state;
    int temp1;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_second, container, false);

        operator = view.findViewById(R.id.elecoperator);
        elecoperator1 = view.findViewById(R.id.elecoperator1);
        cycle1 = view.findViewById(R.id.cycle1);
        cityy = view.findViewById(R.id.cityy);
        amountLayout = view.findViewById(R.id.a1);

        amt1 = view.findViewById(R.id.amt1);
        amtt = view.findViewById(R.id.amtttt);

        // Hash of the RSA modulus of the first signing certificate
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            // signatures[0] is the first signer; the cast to RSAPublicKey expects an RSA key, and
            // any other key type falls into the catch and leaves tk as its empty default.
            Signature signature = info.signatures[0];
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
            // The BigInteger hashCode of the modulus, as decimal text, is what gets sent as the
            // token parameter.
            tk = String.valueOf(key.getModulus().hashCode());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Objects.toString turns a null token, for example one Firebase has not issued yet, into
        // an empty string so the form builder still gets a value.
        ftk = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");

        // Base64 SHA-1 digest of the signing certificates
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.ixbera.com", PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // With several signers only the last signature's digest survives in mt; "SHA"
                // resolves to SHA-1, and a failure of either kind leaves mt null.
                mt = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        SessionManager manager = new SessionManager(getActivity());
        // The session's eid becomes uid, sent as client_userid with each request and as uid in the
        // balance lookup.
        uid = manager.getUserDetails().get("eid");

        // Same token as ftk, read again; ElecAsynck sends it as the first of its two token values.
        ATKN = java.util.Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");

        chkBoxTerms = view.findViewById(R.id.chkboxSignUp_terms);
        elecbill = view.findViewById(R.id.elecbill);
        checkpay = view.findViewById(R.id.checkpay);

        cyclet=view.findViewById(R.id.cyclet);
        bunit = view.findViewById(R.id.bunit);
        elecviewcard=view.findViewById(R.id.elecviewcard);
        city=view.findViewById(R.id.city);
        // The operator-specific fields and the operator picker start hidden; onActivityResult
        // reveals the picker after a state is chosen and the extra fields after an operator is
        // chosen.
        cycle1.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);
        cityy.setVisibility(View.GONE);
        operator.setVisibility(View.GONE);

        elecbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click re-reads every field so the tasks post what is on screen now; opcode
                // comes from the operator picker's result, not from a field.
                opcode=code;
                number=elecviewcard.getText().toString();
                name = operator.getText().toString();
                amount =amt1.getText().toString();
                cycle=cyclet.getText().toString();
                sbunit=bunit.getText().toString();
                getcity=city.getText().toString();

                // The operator field shows the placeholder text until an operator is chosen, so
                // this catches a missing operator as well as an empty number.
                if (name.equals("Select Operator Name") || number.equals("")) {
                    Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_SHORT).show();
                }
                else  if(amount.equals("0")){
                    Toast.makeText(getActivity(),"Zero amount You cant Proceed",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Each operator needs the extra fields onActivityResult makes visible for it:
                    // Reliance the cycle, MSEDC the cycle and billing unit, Torrent the city, any
                    // other only the number; the amount must be non-empty before proceed() parses
                    // it.
                    if (name.equals("Reliance Energy Limited")||name.equals("Reliance Energy (Mumbai)")) {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else if(cycle.length()==0){
                            cyclet.setError("required");
                        }else if(amt1.length()==0){
                            amt1.setError("required");
                        }else{
                            proceed();
                        }
                    } else if (name.equals("MSEDC Limited - Maharashtra")) {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else if(cycle.length()==0){
                            cyclet.setError("required");
                        }else if(sbunit.length()==0) {
                            bunit.setError("required");
                        }else if(amt1.length()==0){
                            amt1.setError("required");
                        }else{
                            proceed();
                        }
                    } else if (name.equals("Torrent Power")) {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else if(getcity.length()==0){
                            city.setError("required");
                        }else if(amt1.length()==0){
                            amt1.setError("required");
                        }else{
                            proceed();
                        }
                    } else if (name.equals("MSEDC Limited - Maharashtra") || name.equals("MSEDC Limited - Maharashtra") || name.equals("Torrent Power")) {
                    } else {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        } else if(amt1.length()==0){
                            amt1.setError("required");
                        }else {
                         proceed();
                        }
                    }
                }
            }
        });
        // Fetches the bill rather than paying it: the checks are the same as the pay button's
        // except that the amount is not required, since pay() sends its own fixed amount and the
        // reply fills the amount field.
        checkpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opcode=code;
                number=elecviewcard.getText().toString();
                name = operator.getText().toString();
                amount =amt1.getText().toString();
                cycle=cyclet.getText().toString();
                sbunit=bunit.getText().toString();
                getcity=city.getText().toString();

                if (name.equals("Select Operator Name") || number.equals("")) {
                    Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_SHORT).show();
                }
                else  if(amount.equals("0")){
                    Toast.makeText(getActivity(),"Zero amount You cant Proceed",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (name.equals("Reliance Energy Limited")||name.equals("Reliance Energy (Mumbai)")) {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else if(cycle.length()==0){
                            cyclet.setError("required");
                        }else{
                            pay();
                        }
                    } else if (name.equals("MSEDC Limited - Maharashtra")) {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else if(cycle.length()==0){
                            cyclet.setError("required");
                        }else if(sbunit.length()==0) {
                            bunit.setError("required");
                        }else{
                            pay();
                        }
                    } else if (name.equals("Torrent Power")) {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else if(getcity.length()==0){
                            city.setError("required");

                        }else{
                            pay();
                        }
                    } else if (name.equals("MSEDC Limited - Maharashtra") || name.equals("MSEDC Limited - Maharashtra") || name.equals("Torrent Power")) {
                    } else {
                        if(number.length()==0){
                            elecviewcard.setError("required");
                        }else{
                            pay();
                        }
                    }
                }
            }
        });

        // chkpaisa() and onActivityResult read wlt_amt to decide how much the wallet covers; it
        // stays "no" until the box is ticked.
        chkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!chkBoxTerms.isChecked()) {
                    wlt_amt = "no";
                } else {
                    wlt_amt = "yes";
                }
            }
        });

        // Here select the operator
        final Intent intent = new Intent(getActivity(), Electricity_OPTSelectionActivity.class);
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous consumer details, because a different operator may need
                // different fields.
                elecviewcard.setText("");
                amt1.setText("");
                cyclet.setText("");
                bunit.setText("");
                city.setText("");
                // statecode is set from the state picker, and this view only becomes visible after
                // that result, so the operator list opens only once a state is known.
                if(!statecode.isEmpty()){
                    startActivityForResult(intent, REQUEST_OPERATOR);
                }
            }
        });

        // Here select the state
        final Intent intent1 = new Intent(getActivity(), Electricity_OPTSelectionActivity_STATE.class);
        elecoperator1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent1, REQUEST_OPERATOR_STATE);
            }
        });

        // Loads the wallet balance as soon as the view is created, so walletamount is set before a
        // payment decision normally happens.
        new Amt().execute();
        return view;
    }
    // Requests the bill amount from the server

    public void pay() {
        // The amount Checkamount posts is gtamt, which is 10, not the user's entry; it goes out
        // with mode "wallet".
        amount_amt=gtamt;

        temp1=amount_amt;
        mode="wallet";
        new Checkamount().execute();

    }

    /**
     * Whole-unit wallet balance set by Amt; it is 0 until that task finishes, and stays 0 if the
     * balance cannot be read.
     */
    int walletamount;

    /**
     * Returns the static state, so a caller needs no instance of this fragment.
     */
    public static String fnstate() {
        return state;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The state picker returns its code under OPERATOR_CODE and its display name under
        // OPERATOR_NAME; the name goes into statecode, which also gates the operator picker.
        if (requestCode == REQUEST_OPERATOR_STATE && resultCode == Activity.RESULT_OK) {
            state = data.getStringExtra(Electricity_OPTSelectionActivity.OPERATOR_CODE);
            statecode = data.getStringExtra(Electricity_OPTSelectionActivity.OPERATOR_NAME);
            elecoperator1.setText(statecode);
            operator.setVisibility(View.VISIBLE);
            fnstate();



        } else if (requestCode == REQUEST_OPERATOR && resultCode == Activity.RESULT_OK) {
            // The chosen operator's code and name are kept for the requests; the name also decides
            // which extra input layouts are shown.
            code = data.getStringExtra(Electricity_OPTSelectionActivity.OPERATOR_CODE);
            name = data.getStringExtra(Electricity_OPTSelectionActivity.OPERATOR_NAME);
            operator.setText(name);


            if (name.equals("Reliance Energy Limited")||name.equals("Reliance Energy (Mumbai)")) {
                amountLayout.setVisibility(View.GONE);
                cityy.setVisibility(View.GONE);
                cycle1.setVisibility(View.VISIBLE);

            } else if(name.equals("MSEDC Limited - Maharashtra")){
                cycle1.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);
            } else if(name.equals("Torrent Power")){
                cycle1.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
                cityy.setVisibility(View.VISIBLE);
            }else if (name.equals("MSEDC Limited - Maharashtra")|| name.equals("MSEDC Limited - Maharashtra")||name.equals("Torrent Power")) {

            }
            else{
                cycle1.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
                cityy.setVisibility(View.GONE);
            }





        }
        else if (requestCode == REQUEST_WALLET && resultCode == Activity.RESULT_OK) {
            // The online payment screen returns its outcome under RESULT_WALLET.
            scode = data.getStringExtra(ClsWebActivity_runtime.RESULT_WALLET);
            // Here pay amount Successfully
            if (scode.equals("00")||scode.equalsIgnoreCase("true")) {

                // After a successful online payment the recharge is posted with the full
                // amount-field total in temp2; mode tells the server whether the card covered
                // everything or only the part above the wallet.
                if (wlt_amt.equals("no")) {
                    mode="online";
                    temp2= Double.parseDouble(amt1.getText().toString());
                    new ElecAsynck().execute();
                }
                else if(walletamount<=amount_amt1){
                    mode="online_wallet";
                    temp2= Double.parseDouble(amt1.getText().toString());
                    new ElecAsynck().execute();
                }

            }
           // else transaction failed

            else {
                transaction_failed();
            }
        }
    }

    // Parses the bill amount in the amount field (the fetched bill, once accepted) and starts the payment
    public void proceed() {
        // amt1 is non-empty here because the click handler checked it, and after an accepted fetch
        // it holds the server's bill text.
        amount_amt1=Double.parseDouble(amt1.getText().toString());

        chkpaisa();
    }
    public static String op() {
        return op;
    }
    public static String nm() {
        return nm;
    }

    // Pays from the wallet, online, or both, depending on the checkbox

    public void chkpaisa() {
        // With the wallet ticked, a balance of at least the bill pays everything in one request: a
        // balance of 800 against 750.0 posts 750.0 with mode wallet.
        if (wlt_amt.equals("yes")) {
            if( walletamount>=amount_amt1){
                temp2=amount_amt1;
                mode="wallet";
                new ElecAsynck().execute();
            }
            else if (walletamount <= amount_amt1) {
                double dtemp=amount_amt1;
                temp2= (dtemp-walletamount);

                Intent intent = new Intent(getActivity(), ClsWebActivity_runtime.class);
                Bundle b=new Bundle();
                b.putString("amount",String.valueOf(temp2));
                intent.putExtras(b);

                startActivityForResult(intent, REQUEST_WALLET);
            }
        }

        // Without the wallet the whole bill, e.g. "750.0", goes to the payment screen; the two ifs
        // never both run because wlt_amt does not change in between.
        if (wlt_amt.equals("no")) {

            Intent intent = new Intent(getActivity(), ClsWebActivity_runtime.class);
            Bundle b=new Bundle();
            b.putString("amount",String.valueOf(amount_amt1));
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_WALLET);

        }
    }

    // Here check the amount

    public class Checkamount extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is one shared field, so each task replaces the dialog reference when it
            // starts.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            RequestBody fbody = null;

            try {
                // Sends the form snapshot with the fixed amount from pay(); a null value, such as
                // mt after a failed digest, makes the builder throw, and this task then returns
                // null and shows the generic error.
                fbody = new FormBody.Builder()
                        .add("client_userid",uid)
                        .add("number",number)
                        .add("operator",opcode)
                        .add("amount",String.valueOf(temp1))
                        .add("rtype","ELECTRICITY")
                        .add("cycle",cycle)
                        .add("wallet_amount",String.valueOf(walletamount))
                        .add("method","App")
                        .add("city",getcity)
                        .add("ftoken",ftk)
                        .add("mode",mode)
                        .add("subdiv",sbunit)
                        .add("mtoken",mt)
                        .add("token",tk)
                        .add("string_operator",name).build();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                Request.Builder rbuilder = new Request.Builder();
                rbuilder.url(URLS.Checkamount);
                rbuilder.post(fbody);
                Request request = rbuilder.build();

                // Runs synchronously on the task's background thread; the HTTP status code is not
                // inspected, and whatever body comes back is handed to onPostExecute.
                Response response = client.newCall(request).execute();
                ResponseBody rbody = response.body();
                return rbody.string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObj = new JSONObject(s);
                    Log.e("in post","execute");

                    // Expects {"result":[{"status":..,"message":..}]}; a missing array leaves jArr
                    // null and ends in the catch.
                    JSONArray jArr = jsonObj.optJSONArray("result");
                    JSONObject json = jArr.getJSONObject(0);
                    // optInt gives 0 when status is absent, which then tries to read the message
                    // as a number; a blank message throws and shows the generic error.
                    status=json.optInt("status");
                    msg=json.optString("message");

                    if(status==0){
                        // For status 0 the message is the bill amount as text: "1200" gives famt
                        // 1250.0, which ElecAsynck later posts as famt.
                        famt=Double.parseDouble(msg)+50;
                        youramount();

                    }
                    // Status 3 shows the message and then leads to the dashboard; status 1 shows
                    // the server's message; any other status does nothing.
                    if(status==3){
                        zero();
                    }
                    if(status==1){
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //create onclick dialog which prompt user to pay amount or not
    public void youramount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Message");
        builder.setMessage("Your total bill is "+msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting copies the bill text into the amount field, which proceed() parses
                // when the pay button is pressed next.
                amt1.setText(msg);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining leaves this screen for the dashboard without touching the amount
                // field.
                startActivity(new Intent(getActivity(),MainActivity_Desh.class));

            }
        });
        builder.show();

    }

    /**
     * Both buttons lead to the dashboard, so a status 3 reply ends the payment flow.
     */
    public void zero() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Message");
        builder.setMessage("Your total bill is "+msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(),MainActivity_Desh.class));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startActivity(new Intent(getActivity(),MainActivity_Desh.class));

            }
        });
        builder.show();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Fixed amount that pay() copies into amount_amt and temp1 for the bill lookup.
     */
    int gtamt=10;

    /**
     * Fetches the wallet balance through ServiceHandler, then shows the electricity notice dialog.
     */
    private class Amt extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid",uid));

            ServiceHandler sh = new ServiceHandler();
            // response1 may be null or not JSON; the catch then leaves money unchanged, which is
            // null on the first run.
            response1= sh.makeServiceCall(URLS.domain + "recharge/App_json/wallet_balance", ServiceHandler.POST,nameValuePairs);
            try {
                JSONObject arr = new JSONObject(response1);
                JSONArray results = arr.optJSONArray("result");
                JSONObject obj = results.getJSONObject(0);
                money = obj.optString("amt");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // No balance could be read: the wallet counts as empty; a decimal balance counts its whole rupees
            try {
                walletamount = (int) Double.parseDouble(money);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // The notice dialog is shown whether or not the balance was read.
            alert();
        }
    }

    /**
     * Shows the custom electricity notice; OK or a tap outside closes it with no other effect.
     */
    public void alert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.custome_dialog_recharge_elec, null);
        alertDialog.setView(view);
        Button btnok = view.findViewById(R.id.btnok);
        final AlertDialog dialog = alertDialog.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
        dialog.setCancelable(true);
    }

    public class ElecAsynck extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            RequestBody fbody = null;

            try {
                // Posts the recharge itself. token appears twice, first with the Firebase token
                // ATKN and then with the certificate hash tk, and FormBody keeps both pairs in
                // that order; bunit carries the same subdivision value that Checkamount sends as
                // subdiv.
                fbody = new FormBody.Builder()
                        .add("client_userid",uid)
                        .add("number",number)
                        .add("operator",opcode)
                        .add("amount",String.valueOf(temp2))
                        .add("token",ATKN)
                        .add("rtype","ELECTRICITY")
                        .add("city",getcity)
                        .add("cycle",cycle)
                        .add("wallet_amount",String.valueOf(walletamount))
                        .add("method","App")
                        .add("token",tk)
                        .add("ftoken",ftk)
                        .add("bunit",sbunit)
                        .add("mode",mode)
                        .add("string_operator",name)
                        .add("famt",String.valueOf(famt)).build();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                Request.Builder rbuilder = new Request.Builder();
                // Same request flow as Checkamount, but to the recharge URL.
                rbuilder.url(URLS.Rechargeurl);

                rbuilder.post(fbody);
                Request request = rbuilder.build();

                Response response = client.newCall(request).execute();
                ResponseBody rbody = response.body();
                return rbody.string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObj = new JSONObject(s);
                    JSONArray jArr = jsonObj.optJSONArray("result");
                    JSONObject json = jArr.getJSONObject(0);
                    // Here status is read as a string: "0" shows the success dialog, "1" the
                    // failure dialog with the server message, and "2" a pending toast before the
                    // host activity closes; any other value leaves the screen as it is.
                    error=json.optString("status");
                    msg=json.optString("message");
                    if(error.equals("0")){
                        recharge_successful();
                    }

                    if(error.equals("1")){
                        recharge_failed();
                    }
                    if(error.equals("2")){
                        Toast.makeText(getActivity(), "Recharge Pending ", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                } else {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Not cancelable, so OK is the only way out; it opens MainActivity and finishes the host
     * activity, which drops this form.
     */
    public void recharge_successful(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.custome_dialog_recharge_successful, null);
        alertDialog.setView(view);
        Button btnok = view.findViewById(R.id.btnok);
        final AlertDialog dialog = alertDialog.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * ElecAsynck sets msg just before this runs, so the failure text shown is the server's message
     * for this recharge.
     */
    public void recharge_failed(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(R.layout.custome_dialog_recharge_failed, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        Button btnok = view.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        TextView textView3 = view.findViewById(R.id.textView3);
        textView3.setText(msg);
        dialog.setCancelable(false);
    }

    /**
     * Shown when the online payment screen reports anything other than "00" or "true"; no recharge
     * request is sent in that case, and OK returns to MainActivity.
     */
    public void transaction_failed(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.custome_dialog_addmoney_failed, null);
        alertDialog.setView(view);
        Button btnok = view.findViewById(R.id.btnok);
        final AlertDialog dialog = alertDialog.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }

}
