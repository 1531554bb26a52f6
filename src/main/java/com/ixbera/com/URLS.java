/*
 * Central table of server endpoint strings, read as static fields by the rest of the app. The
 * domain-based fields are concatenated once, when the class is first initialized, so a system
 * property set afterwards, or a later reassignment of domain, does not change them. The flight
 * fields are absolute strings on fixed hosts and ignore both properties.
 */
package com.ixbera.com;

public class URLS {
    // The backend and the payment gateway are settings (system properties); today's addresses are the defaults.
    public static String domain = System.getProperty("ixbera.domain", "https://portal.example/");
    /**
     * Read the same way as domain; none of the endpoints below are built from it.
     */
    public static String gateway = System.getProperty("ixbera.gateway", "https://pg.myongo.co.in:8000");
    /**
     * domain must end in a slash, since each path is appended with no separator.
     */
    public static String registration = domain + "recharge/App_json/registration";
    public static String registrationV = domain + "recharge/App_json/registration_one";

    public static String login = domain + "recharge/App_json/login";

    public static String Recharge = domain + "recharge/App_json/operator";

    public static String Recharge123 = domain + "recharge/App_json/electricity_state";

    public static String Rechargeurl = domain + "recharge/App_json/make_recharge";
    //for all online recharge
    public static String RechargeurlAB = domain + "recharge/App_json/all_bills_recharge";

    public static String forgotpassword = domain + "recharge/App_json/change_pwd";

   /**
    * Unlike most entries, this one and Rechargeurl_Dth sit under App_json_recharge rather than
    * App_json.
    */
   public static String Checkamount = domain + "recharge/App_json_recharge/cyberplat_electricity_bill_check";

    public static String sendsms= domain + "recharge/App_json/send_sms";
    public static String forgotSendOtp= domain + "recharge/App_json/forgotSendOtp";
    public static String sendsmsnew= domain + "recharge/App_json/send_sms_new";
    public static String Rechargeurl_Elect = domain + "recharge/App_json/make_recharge_electricity";
   /**
    * Same final segment as RechargeurlAB but under the other path prefix, so the two are distinct
    * endpoints.
    */
   public static String Rechargeurl_Dth = domain + "recharge/App_json_recharge/all_bills_recharge";
    public static String BusUidPid = domain + "recharge/App_json/bus_uid_pid";
    public static String YesUidPid = domain + "recharge/App_json/yeswallet";

    //Flight Urls
    public static String GET_AIRPORT_LIST_ALL = "https://www.portal.example/recharge/App_json/airport_list_all";
    /**
     * Written out in full rather than derived from domain, so the ixbera.domain property does not
     * redirect them.
     */
    public static String GET_AIRPORT_LIST = "https://www.portal.example/recharge/App_json/airport_list";
    public static String SET_FLIGHT_BOOKING_TICKET = "https://www.portal.example/recharge/App_json/flight_booking_details";
    public static String GET_MY_ALL_FLIGHT_BOOKINGS = "https://www.portal.example/recharge/App_json/all_flight_bookings";
    public static String SET_REFUND_AMOUNT_TO_WALLET  = "https://www.portal.example/recharge/App_json/update_flight_booking_details";

    //Flight Urls
    public static  String GET_FLIGHT_AVAILABILITY_REQ = "http://smsalertbox.com/api/flight/searchapi.php";
    /**
     * Second flight group: request endpoints on a separate host, also fixed.
     */
    public static String GET_FLIGHT_BOOKING_REQ = "http://smsalertbox.com/api/flight/bookingapi.php";
    public static String GET_FLIGHT_PRICING_REQ = "http://smsalertbox.com/api/flight/pricingapi.php";
    public static String GET_FLIGHT_TICKET_REQ = "http://smsalertbox.com/api/flight/ticketapi.php";
    public static String CANCEL_FLIGHT_TICKET_REQ = "http://smsalertbox.com/api/flight/cancellationapi.php";
    public static String GET_FLIGHT_AMENDMENT_REQ = "http://smsalertbox.com/api/flight/amendmentapi.php";
    public static String GET_FLIGHT_AMENDMENT_STATUS_REQ = "http://smsalertbox.com/api/flight/amendmentstatusapi.php";
    public static String GET_REFUND_AMOUNT = "http://smsalertbox.com/api/flight/refundapi.php";
}
