/*
 * Drives single screens through Robolectric against the test backend. Each test signs up a user
 * with a given wallet balance, opens a screen, types fields by id and presses buttons by label. It
 * reads the outcome from toasts, dialogs, the backend's wallet balance or the intent the screen
 * started. backend.failNext replaces the next answer of the named endpoint, so each failure is
 * armed just before the call it targets. at() has to run before a vendor screen opens, because
 * those screens use the position it sets.
 */
package com.ixbera.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Loan form, UAT jobs, travel and the bus list, invoices, vendor sign-up and tracking, the web page, ListAdapter. */
public class SmallScreensTest extends HostTest {
    /**
     * setSelection alone is not relied on to reach the handler, so the spinner's item-selected
     * listener is called by hand. The position is passed also as the row id, with a null view, so
     * the screen's handler must not need the view.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /**
     * type is a spinner index, and 0 is the placeholder that gives "Select Loan Type". lakhs is
     * the seek-bar progress and tenure goes into edtnr. The Terms and Conditions dialog is the
     * first thing the form shows.
     */
    private LoanForm loan(int type, int lakhs, String tenure) {
        LoanForm form = open(LoanForm.class);
        assertEquals("Terms and Conditions", shadowOf(dialog()).getTitle().toString());
        select(form.findViewById(R.id.spinner1), type);
        SeekBar seekBar = form.findViewById(R.id.simpleSeekBar);
        seekBar.setProgress(lakhs);
        // setProgress never calls onStopTrackingTouch, which ends a real drag, so it is fired by
        // hand; with progress 5, edamt then reads "5 Lakhs".
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        type(form.findViewById(android.R.id.content), R.id.edtnr, tenure);
        press(form, "Apply");
        return form;
    }

    /**
     * 400 less the 100 left means a 300 fee was taken. The second application has 100 against that
     * 300 fee, so it is refused and the balance stays 100.
     */
    @Test
    public void loanApplicationTakesItsFeeFromTheWallet() throws Exception {
        String eid = user(newMobile(), 400);
        LoanForm form = loan(1, 5, "3");
        assertEquals("5 Lakhs", text(form.findViewById(android.R.id.content), R.id.edamt));
        assertEquals(100, balance(eid));
        click(dialog().getWindow().getDecorView(), R.id.btnok);
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));

        loan(1, 5, "3");
        assertEquals("insufficient wallet amount", toast());
        assertEquals(100, balance(eid));
    }

    @Test
    public void loanFormChecksTenureAndType() throws Exception {
        user(newMobile(), 400);
        loan(1, 5, "");
        assertEquals("Field Required", toast());
        loan(0, 5, "3");
        assertEquals("Select Loan Type", toast());
    }

    /**
     * The first Submit looks up the seeker by mobile; the same button later buys the package
     * chosen in spinner1.
     */
    private UatJobs seeker(String mobile) {
        UatJobs jobs = open(UatJobs.class);
        type(jobs.findViewById(android.R.id.content), R.id.edamt, mobile);
        press(jobs, "Submit");
        return jobs;
    }

    /**
     * 300 less package 1 leaves 100, so that package costs 200 and comes from the wallet. A mobile
     * the backend doesn't know gives a toast instead of a name.
     */
    @Test
    public void uatPackageIsPaidFromTheWalletForAKnownSeeker() throws Exception {
        String eid = user(newMobile(), 300);
        UatJobs jobs = seeker("9811111111");
        assertEquals("Priya Nair", text(jobs.findViewById(android.R.id.content), R.id.wamt));
        select(jobs.findViewById(R.id.spinner1), 1);
        press(jobs, "Submit");
        assertEquals(100, balance(eid));
        assertTrue(dialog().isShowing() && dialog().findViewById(R.id.btnok) != null);

        seeker("9800000009");
        assertEquals("Mobile Number doesn't Exist", toast());
    }

    /**
     * With 100 in the wallet, package 2 goes to the gateway for 500. Index 0 is refused both on
     * selection and on Submit. Reopening the gateway intent starts a fresh ClsWebActivity_UAT each
     * round. A paid or an unpaid result ends at the dashboard once its dialog is confirmed. An
     * empty result list or an empty body from payment_request.php makes the screen toast and
     * finish.
     */
    @Test
    public void uatPackageGoesThroughTheGatewayWhenTheWalletIsShort() throws Exception {
        user(newMobile(), 100);
        UatJobs jobs = seeker("9822222222");
        select(jobs.findViewById(R.id.spinner1), 0);
        assertEquals("please select package", toast());
        press(jobs, "Submit");
        assertEquals("please select package", toast());

        select(jobs.findViewById(R.id.spinner1), 2);
        press(jobs, "Submit");
        Intent gateway = next();
        assertEquals("500", gateway.getStringExtra("amount"));
        backend.setGatewayPays(true);
        ClsWebActivity_UAT web = open(gateway);
        payAtGateway(web);
        click(dialog().getWindow().getDecorView(), R.id.btnok);
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));

        backend.setGatewayPays(false);
        payAtGateway(open(gateway));
        View failed = dialog().getWindow().getDecorView();
        click(failed, R.id.btnok);
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));

        for (String answer : new String[]{"{\"result\":[]}", ""}) {
            backend.failNext("payment_request.php", answer);
            web = open(gateway);
            payAtGateway(web);
            assertEquals("Something went wrong", toast());
            assertTrue(web.isFinishing());
        }
    }

    /**
     * Tapping row 0 toasts "3", which is the row's bus id, not its position 0.
     */
    @Test
    public void travelOpensTheBusListWhoseRowsShowTheirId() {
        Travel travel = open(Travel.class);
        press(travel, "Bus");
        Intent buses = next();
        assertEquals(VideoChapterFragment_performance.class.getName(), nextName(buses));
        VideoChapterFragment_performance list = open(buses);
        ViewGroup rows = list.findViewById(R.id.list_video);
        assertEquals(8, rows.getChildCount());
        assertEquals("Gujarat Travels", text(rows.getChildAt(0), R.id.busname));
        assertEquals("09:00 PM - 04:00 AM", text(rows.getChildAt(0), R.id.bustime));
        tap(rows, 0, false);
        assertEquals("3", toast());
        travel.onBackPressed();
        assertEquals(MainActivity_Desh.class.getName(), nextName(next()));
    }

    /**
     * The 41 table children are the "Inv.#" header row plus 40 others for the twenty invoices the
     * title counts.
     */
    @Test
    public void invoicesShowTheTwentyInvoicesUnderAHeader() {
        GMainActivity invoices = open(GMainActivity.class);
        TableLayout table = invoices.findViewById(R.id.tableInvoices);
        assertEquals("Invoices (20)", invoices.getTitle().toString());
        assertEquals(41, table.getChildCount());
        assertEquals("Inv.#", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /**
     * Fills every field except the mobile, which the form takes from the signed-in user. Register
     * is left to the caller, so one form can be submitted again.
     */
    private Registration_Vendor vendorForm() {
        Registration_Vendor form = open(Registration_Vendor.class);
        View root = form.findViewById(android.R.id.content);
        type(root, R.id.adr, "12 Market Road");
        type(root, R.id.city, "Pune");
        type(root, R.id.pancard, "ABCDE1234F");
        type(root, R.id.adharcard, "123412341234");
        return form;
    }

    /** The device's position, as its GPS reports it. */
    private void at(double lat, double lng) {
        // Turns the GPS provider on before handing it the fix. Without at(), the vendor form opens
        // with a GPS alert instead.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    /** Track vendor, as the dashboard opens it: the details of the vendor nearest the user. */
    private Vendor_Details_OTP nearestVendor() {
        // Which vendor comes back follows the position set by at(): 19.07, 72.88 gives Mohan
        // Traders.
        press(open(MainActivity_Desh.class), "Track vendor");
        return open(next());
    }

    /**
     * 6000 less the 1000 left is the 5000 deposit that the details screen also shows. The saved
     * latitude 18.52 is read back from the backend, and the new vendor is the nearest one at that
     * spot. A second sign-up with 1000 left is refused for the deposit. An armed {} answer from
     * registration_one gives the generic toast.
     */
    @Test
    public void vendorSignsUpAtItsPositionAndPaysTheDeposit() throws Exception {
        String mobile = newMobile();
        String eid = user(mobile, 6000);
        at(18.52, 73.85);
        Registration_Vendor form = vendorForm();
        assertEquals(mobile, text(form.findViewById(android.R.id.content), R.id.mob));
        press(form, "Register");
        assertEquals("Vendor registered", toast());
        assertEquals(mobile, new SessionManager_Vendor(app).getUserDetails().get(SessionManager_Vendor.KEY_VENDOR));
        assertEquals(1000, balance(eid));
        assertEquals(18.52, first(call("android_json_app/fetch_lat_long_json.php", "mobile", mobile)).getDouble("lat"), 1e-6);
        View details = nearestVendor().findViewById(android.R.id.content);
        assertEquals(mobile, text(details, R.id.mob));
        assertEquals("12 Market Road", text(details, R.id.adr));
        assertEquals("5000", text(details, R.id.amt));

        form = vendorForm();
        press(form, "Register");
        assertEquals("Insufficient wallet balance for the 5000 deposit", toast());
        backend.failNext("registration_one", "{}");
        press(form, "Register");
        assertEquals("Something went wrong", toast());
    }

    /**
     * Each round presses Register with the current field and those after it still empty, and
     * expects "required" on the current field. It then fills that field, so each of the four
     * fields is shown to be checked.
     */
    @Test
    public void vendorFormWithoutAFixAlertsAndChecksEachField() throws Exception {
        user(newMobile(), 0);
        Registration_Vendor form = open(Registration_Vendor.class);
        assertEquals("GPS Alert!", shadowOf(dialog()).getMessage().toString());
        View root = form.findViewById(android.R.id.content);
        int[] fields = {R.id.adr, R.id.city, R.id.pancard, R.id.adharcard};
        for (int field : fields) {
            press(form, "Register");
            assertEquals("required", error(root, field));
            type(root, field, "x");
        }
    }

    /** Lets the tracking timer run, up to ten seconds, until done says so. */
    private static void poll(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Returns quietly when time runs out, so a wait that never ends shows up as a failed
        // assertion in the caller.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    /**
     * The first fix puts one "vendor" marker at 19.076. After the vendor moves to 19.1, 72.9,
     * there is still one marker, moved rather than added, and the camera follows it. After the
     * screen is destroyed, moving the vendor back and waiting 3.5 s leaves the marker at 19.1, so
     * updates stop with the screen.
     */
    @Test
    public void vendorTrackingFollowsTheVendorsPosition() throws Exception {
        user(newMobile(), 0);
        at(19.07, 72.88);
        Vendor_Details_OTP details = nearestVendor();
        assertEquals("Mohan Traders", text(details.findViewById(android.R.id.content), R.id.name));
        assertEquals("9833333333", new SessionManager_Vendor_OTP(app).getUserDetails().get(SessionManager_Vendor_OTP.KEY_MOBILE));
        press(details, "Track");
        // A controller is used instead of open() so the test can pause, stop and destroy this
        // screen itself.
        ActivityController<Live_Tracking> screen = Robolectric.buildActivity(Live_Tracking.class, next()).setup();
        Live_Tracking tracking = screen.get();
        // The polls below read this same list again, so they rely on theMap updating it in place.
        List<MarkerOptions> markers = tracking.theMap.getMarkers();
        poll(() -> !markers.isEmpty());
        assertEquals(1, markers.size());
        assertEquals("vendor", markers.get(0).getTitle());
        assertEquals(19.076, markers.get(0).getPosition().latitude, 1e-6);
        backend.moveVendor("9833333333", 19.1, 72.9);
        poll(() -> markers.get(0).getPosition().latitude > 19.09);
        assertEquals(1, markers.size());
        assertEquals(19.1, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(72.9, tracking.theMap.getCamera().longitude, 1e-6);

        screen.pause().stop().destroy();
        idle();
        backend.moveVendor("9833333333", 19.076, 72.88);
        Thread.sleep(3500);
        idle();
        assertEquals(19.1, markers.get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void webPageLoadsTheAddressItIsHanded() {
        Web_View_MAIN page = open(new Intent(app, Web_View_MAIN.class).putExtra("URL", backend.url() + "img/x.png"));
        WebView webView = page.findViewById(R.id.webgetbussiness);
        assertEquals(backend.url() + "img/x.png", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * getView shows the date in td. A click starts an intent whose id extra is "42", and the
     * details screen shows the id and the date on two lines.
     */
    @Test
    public void listAdapterRowOpensItsDetails() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        HashMap<String, String> row = new HashMap<>();
        row.put(Trans_History.ID, "42");
        row.put(Trans_History.DATE, "2026-12-01");
        rows.add(row);
        ListAdapter adapter = new ListAdapter(open(MainActivity_Desh.class), rows, "");
        View item = adapter.getView(0, null, new android.widget.FrameLayout(app));
        assertEquals("2026-12-01", text(item, R.id.td));
        item.performClick();
        Intent details = next();
        assertEquals("42", details.getStringExtra("id"));
        assertEquals("42\n2026-12-01", text(open(details).findViewById(android.R.id.content), R.id.td));
    }
}
