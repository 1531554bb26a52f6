// Stand-in for the app's backend and its payment gateway (servers that can't be reached from here), on loopback.
// Written from the app's own calls: each path, the form fields it sends and the JSON it reads. Answers are computed
// from the requests and the state kept in memory; fixed reference data comes from data.tsv beside this file.
// Every message the backend "sends" (OTP SMS) goes to an outbox that is printed. The gateway answers unpaid unless
// a test's own call to setGatewayPays(true) says otherwise.
// Run on its own: java -cp target/classes backend.Backend [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final int DEPOSIT = 5000, LOAN_FEE = 300, MONTHLY_LIMIT = 25000;

    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final List<String[]> data = new ArrayList<>();
    private final Map<String, String> bills = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Long> wallets = new HashMap<>();
    private final List<Map<String, Object>> ledger = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<String> loans = new ArrayList<>();
    private final List<String> packages = new ArrayList<>();
    private final Map<String, Map<String, String>> vendors = new HashMap<>();
    private final Map<String, Map<String, String>> remitters = new HashMap<>();
    private final Map<String, Map<String, String>> beneficiaries = new LinkedHashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private final List<Map<String, Object>> transfers = new ArrayList<>();
    private final Map<String, Map<String, String>> payments = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private final Map<String, String> failures = new HashMap<>();
    private boolean gatewayPays;
    private int counter = 100;

    private Backend(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Backend.class.getResourceAsStream("data.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] record = line.split("\t");
                data.add(record);
                if (record[0].equals("bill")) bills.put(record[1] + "/" + record[2], record[3]);
                if (record[0].equals("vendor")) vendor(record[1], record[2], record[3], record[4], record[5]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on loopback; port 0 takes a free one. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend: " + backend.url() + "\ngateway: " + backend.gatewayUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /** The app's setting ixbera.domain. */
    public String url() {
        return base;
    }

    /** The app's setting ixbera.gateway. */
    public String gatewayUrl() {
        return base + "pg";
    }

    /** Whether the gateway's next payments succeed; only a test's own call sets it. */
    public synchronized void setGatewayPays(boolean pays) {
        gatewayPays = pays;
    }

    /** The vendor's device reporting where it is. */
    public synchronized void moveVendor(String mobile, double lat, double lng) {
        vendors.get(mobile).put("lat", String.valueOf(lat));
        vendors.get(mobile).put("long", String.valueOf(lng));
    }

    /** Has the next call to that path (its last part, such as "login") answer this body instead: "" for a failed call. */
    public synchronized void failNext(String call, String body) {
        failures.put(call, body);
    }

    /** The form of the last call to that path (its last part), null when none. */
    public synchronized Map<String, String> lastForm(String call) {
        return lastForms.get(call);
    }

    /** The last message sent to that number, null when none. */
    public synchronized String lastMessageTo(String number) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith(number + ": ")) return outbox.get(i).substring(number.length() + 2);
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        if (path.startsWith("/img/")) {
            body = BLANK_PNG;
            type = "image/png";
        } else {
            String answer;
            if (path.equals("/pg")) {
                answer = gateway(form);
                type = "text/html";
            } else if (path.equals("/wallet_history_page")) {
                answer = historyPage(form.get("uid"));
                type = "text/html";
            } else {
                String call = path.substring(path.lastIndexOf('/') + 1);
                lastForms.put(call, form);
                answer = failures.containsKey(call) ? failures.remove(call) : answer(call, form);
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String call, Map<String, String> f) {
        String uid = f.get("uid");
        switch (call) {
            case "send_sms":
                if (userByMobile(f.get("number")) != null) return result("status", "0");
                send(f.get("number"), f.get("msg"));
                return result("status", "1");
            case "registration": {
                if (userByMobile(f.get("mobile")) != null) return result("status", "0");
                String eid = String.valueOf(++counter);
                users.put(eid, fields("eid", eid, "emp_name", f.get("name"), "email", f.get("email"), "mob", f.get("mobile"), "pass", f.get("pass")));
                return result("status", "1");
            }
            case "login": {
                Map<String, String> user = userByMobile(f.get("mobile"));
                if (user == null || !user.get("pass").equals(f.get("pass"))) return result("status", "0");
                return result("status", "1", "eid", user.get("eid"), "emp_name", user.get("emp_name"), "email", user.get("email"), "mob", user.get("mob"));
            }
            case "send_sms_new":
                if (!users.containsKey(uid)) return result("status", "0");
                send(f.get("number"), f.get("msg"));
                return result("status", "1");
            case "wallet_balance":
                return result("amt", String.valueOf(balance(uid)));
            case "operator":
                return operators("operator", f.get("type"), f.containsKey("state") ? f.get("state") : f.getOrDefault("operator", "-"));
            case "electricity_state":
                return operators("state", null, null);
            case "cyberplat_electricity_bill_check": {
                String due = bills.get(f.get("operator") + "/" + f.get("number"));
                if (due == null) return result("status", 1, "message", "No bill found for this consumer number");
                return result("status", due.equals("0") ? 3 : 0, "message", due);
            }
            case "make_recharge":
            case "all_bills_recharge":
                return recharge(f);
            case "wallet_money_request": {
                Map<String, String> payment = payments.get(f.get("paymentid"));
                long amount = amount(f.get("amt"));
                if (payment == null || !"paid".equals(payment.get("state")) || amount(payment.get("Amount")) != amount || !users.containsKey(uid)) {
                    return result("result", "0");
                }
                payment.put("state", "credited");
                move(uid, amount, "Added through the gateway, " + f.get("paymentid"));
                return result("result", "1");
            }
            case "wallet_money": {
                long amount = amount(f.get("amt"));
                if (!users.containsKey(uid) || balance(uid) + amount < 0) return result("result", "0");
                move(uid, amount, f.getOrDefault("paymentid", "Wallet"));
                return result("result", "1");
            }
            case "wallet_transfer_new":
                if (!users.containsKey(uid) || balance(uid) < LOAN_FEE) return result("status", "0");
                move(uid, -LOAN_FEE, "Loan application fee");
                loans.add(f.get("msg"));
                return result("status", "1");
            case "wallet_history":
                return base + "wallet_history_page?uid=" + uid;
            case "my_orders": {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> order : orders) if (order.get("uid").equals(uid)) mine.add(order.get("row"));
                return json(fields("result", mine));
            }
            case "registration_one":
                if (!users.containsKey(uid) || balance(uid) < DEPOSIT) {
                    return result("status", "0", "message", "Insufficient wallet balance for the " + DEPOSIT + " deposit");
                }
                move(uid, -DEPOSIT, "Vendor deposit");
                vendor(f.get("mobile"), f.get("lat"), f.get("lng"), f.get("name"), f.get("address"));
                return result("status", "1", "message", "Vendor registered");
            case "vendor_details": {
                String nearest = null;
                double best = Double.MAX_VALUE, lat = Double.parseDouble(f.get("lat")), lng = Double.parseDouble(f.get("lng"));
                for (Map.Entry<String, Map<String, String>> vendor : vendors.entrySet()) {
                    double north = Double.parseDouble(vendor.getValue().get("lat")) - lat;
                    double east = (Double.parseDouble(vendor.getValue().get("long")) - lng) * Math.cos(Math.toRadians(lat));
                    double distance = north * north + east * east;
                    if (distance < best) {
                        best = distance;
                        nearest = vendor.getKey();
                    }
                }
                if (nearest == null) return result("status", "0", "message", "No vendor is registered yet");
                Map<String, String> vendor = vendors.get(nearest);
                return result("status", "1", "name", vendor.get("name"), "mobile", nearest, "address", vendor.get("address"),
                        "amount", String.valueOf(DEPOSIT), "img", base + "img/" + nearest + ".png");
            }
            case "fetch_lat_long_json.php": {
                Map<String, String> vendor = vendors.get(f.get("mobile"));
                if (vendor == null) return json(fields("result", new ArrayList<>()));
                return result("lat", Double.parseDouble(vendor.get("lat")), "long", Double.parseDouble(vendor.get("long")));
            }
            case "seeker_details.php":
                for (String[] seeker : records("seeker")) {
                    if (seeker[1].equals(f.get("mobile"))) return result("seeker_id", seeker[2], "user_name", seeker[3]);
                }
                return "{}";
            case "payment_request.php":
                if (!"00".equals(f.get("RSPCODE"))) return result("status", "1");
                packages.add(f.get("seeker_id") + " " + f.get("Amt"));
                return result("status", "0");
            default:
                return moneyTransfer(call, f);
        }
    }

    private String moneyTransfer(String call, Map<String, String> f) {
        String uid = f.get("uid");
        switch (call) {
            case "get_beneficiary_list_data": {
                Map<String, String> remitter = remitters.get(f.get("mobile"));
                if (remitter == null || !remitter.get("verified").equals("1")) return result("status", 0);
                return result("status", 1, "moblimit", Integer.parseInt(remitter.get("limit")));
            }
            case "add_customer_validation": {
                Map<String, String> remitter = remitters.get(f.get("mobile"));
                if (remitter == null) {
                    remitter = fields("id", String.valueOf(++counter), "verified", "0", "limit", String.valueOf(MONTHLY_LIMIT),
                            "name", f.get("fname") + " " + f.get("lname"));
                    remitters.put(f.get("mobile"), remitter);
                }
                if (remitter.get("verified").equals("1")) return result("status", "1", "isverify", "1", "rid", remitter.get("id"));
                otp(f.get("mobile"), remitter.get("id"), f.get("mobile"));
                return result("status", "1", "isverify", "0", "rid", remitter.get("id"));
            }
            case "verify_otc_sender": {
                if (!checkOtp(f.get("rid"), f.get("mobile"), f.get("varify_otc"))) return result("status", 0);
                remitters.get(f.get("mobile")).put("verified", "1");
                return result("status", 1);
            }
            case "get_beneficiary_list_data1": {
                Map<String, String> remitter = remitters.get(f.get("mobile"));
                List<Object> list = new ArrayList<>();
                for (Map<String, String> ben : beneficiaries.values()) {
                    if (ben.get("remitter").equals(f.get("mobile"))) {
                        list.add(fields("id", ben.get("id"), "name", ben.get("name"), "account", ben.get("account"),
                                "bank", ben.get("bank"), "ifsc", ben.get("ifsc"), "status", ben.get("status")));
                    }
                }
                return json(fields("customerId", remitter == null ? "" : remitter.get("id"), "data", list));
            }
            case "add_beneficiary_data": {
                Map<String, String> remitter = remitters.get(f.get("cmobile"));
                String bank = bankOf(f.get("ifsc"));
                if (remitter == null || bank == null) return result("status", 0);
                String id = String.valueOf(++counter);
                beneficiaries.put(id, fields("id", id, "remitter", f.get("cmobile"), "name", f.get("name"), "mobile", f.get("mobile"),
                        "account", f.get("acno"), "ifsc", f.get("ifsc"), "bank", bank, "status", "0"));
                return result("status", 1, "benId", Integer.parseInt(id), "custmerId", Integer.parseInt(remitter.get("id")));
            }
            case "resend_otp_verify":
            case "delete_beneficiary": {
                Map<String, String> ben = beneficiaries.get(f.get("benId"));
                if (ben == null) return result("status", 0);
                String ref = otp(ben.get("remitter"), ben.get("id"), String.valueOf(++counter));
                return result("status", 1, "otcRefCode", Integer.parseInt(ref), "benId", Integer.parseInt(ben.get("id")),
                        "custmeId", Integer.parseInt(remitters.get(ben.get("remitter")).get("id")));
            }
            case "verify_otc":
            case "verify_otc_delete_instantpay": {
                Map<String, String> ben = beneficiaries.get(f.get("benId"));
                if (ben == null || !checkOtp(ben.get("id"), f.get("otcRefCode"), f.get("varify_otc"))) return result("status", 0);
                if (call.equals("verify_otc")) ben.put("status", "1");
                else beneficiaries.remove(ben.get("id"));
                return result("status", 1);
            }
            case "account_verify": {
                for (String[] account : records("account")) {
                    if (account[1].equals(f.get("benIFSC")) && account[2].equals(f.get("benAccNo"))) {
                        return result("status", 1, "banName", account[3]);
                    }
                }
                return result("status", 0, "message", "Account not found at this IFSC");
            }
            case "getIFSC":
                return operators("bank", null, null);
            case "getBankIFSC":
                for (String[] bank : records("bank")) if (bank[1].equals(f.get("bname"))) return result("status", bank[2]);
                return result("status", "");
            case "remittance":
                return remittance(f);
            case "getTransactionHistory": {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> transfer : transfers) if (transfer.get("uid").equals(uid)) mine.add(transfer.get("row"));
                return json(fields("data", mine));
            }
            default:
                return "";
        }
    }

    private String recharge(Map<String, String> f) {
        String uid = f.get("client_userid");
        long amount = amount(f.get("amount"));
        if (!users.containsKey(uid) || amount <= 0 || balance(uid) < amount) {
            return result("status", "1", "message", "Insufficient wallet balance");
        }
        String operatorName = f.get("string_operator") != null ? f.get("string_operator") : f.get("operator");
        move(uid, -amount, f.get("rtype") + " " + f.get("number"));
        bills.replace(f.get("operator") + "/" + f.get("number"), "0");
        Map<String, Object> row = fields("id", String.valueOf(++counter), "st1", "ORD" + counter, "st2", f.get("rtype"),
                "st3", f.get("number"), "st4", operatorName, "img", base + "img/" + f.get("operator") + ".png", "amt", String.valueOf(amount));
        orders.add(fields("uid", uid, "row", row));
        return result("status", "0", "message", "Recharge of " + amount + " for " + f.get("number") + " successful");
    }

    private String remittance(Map<String, String> f) {
        String uid = f.get("uid");
        Map<String, String> remitter = remitters.get(f.get("mobile_number"));
        Map<String, String> ben = beneficiaries.get(f.get("bene_id"));
        long amount = amount(f.get("amount"));
        if (remitter == null || ben == null || !ben.get("remitter").equals(f.get("mobile_number")) || !ben.get("status").equals("1")) {
            return result("status", 0, "message", "Beneficiary not verified");
        }
        if (amount <= 0 || balance(uid) < amount || Long.parseLong(remitter.get("limit")) < amount) {
            return result("status", 0, "message", "Insufficient wallet balance or sender limit");
        }
        long charges = Math.round(amount * 0.02);
        String transId = "IMPS" + (++counter);
        move(uid, -amount, "Money transfer " + transId);
        remitter.put("limit", String.valueOf(Long.parseLong(remitter.get("limit")) - amount));
        transfers.add(fields("uid", uid, "row", fields("created_at", java.time.LocalDate.now().toString(), "amount", String.valueOf(amount - charges),
                "transfer_status", "SUCCESS", "ref_no", transId, "account_number", ben.get("account"))));
        return result("status", 1, "message", "Transaction Successful", "amount", String.valueOf(amount - charges), "charges", String.valueOf(charges),
                "transId", transId, "bank_name", ben.get("bank"), "account_number", ben.get("account"), "account_name", ben.get("name"));
    }

    private String gateway(Map<String, String> f) {
        String txnId = "TXN" + (++counter);
        Map<String, String> payment = new HashMap<>(f);
        payment.put("state", gatewayPays ? "paid" : "declined");
        payments.put(txnId, payment);
        String link = f.get("ReturnUrl") + "?RSPCODE=" + (gatewayPays ? "00" : "01") + "&TXNID=" + txnId;
        return "<html><body><p>Pay Rs " + f.get("Amount") + " for " + f.get("MobileNumber") + "</p><a href=\"" + link + "\">Continue</a></body></html>";
    }

    private String historyPage(String uid) {
        StringBuilder page = new StringBuilder("<html><body><h1>Wallet history</h1><table>");
        for (Map<String, Object> entry : ledger) {
            if (entry.get("uid").equals(uid)) {
                page.append("<tr><td>").append(entry.get("what")).append("</td><td>").append(entry.get("amount")).append("</td></tr>");
            }
        }
        return page.append("</table></body></html>").toString();
    }

    private String operators(String kind, String type, String parent) {
        List<Object> list = new ArrayList<>();
        for (String[] r : records(kind)) {
            if (kind.equals("operator") && !(r[1].equals(type) && (r[2].equals("-") || r[2].equals(parent)))) continue;
            String code = kind.equals("operator") ? r[3] : r[kind.equals("bank") ? 2 : 1];
            String name = kind.equals("operator") ? r[4] : r[kind.equals("bank") ? 1 : 2];
            list.add(fields("operator_code", code, "operator_name", name, "image", base + "img/" + code + ".png"));
        }
        return json(fields("operators", list));
    }

    private void vendor(String mobile, String lat, String lng, String name, String address) {
        vendors.put(mobile, fields("lat", lat, "long", lng, "name", name, "address", address));
    }

    private List<String[]> records(String kind) {
        List<String[]> list = new ArrayList<>();
        for (String[] record : data) if (record[0].equals(kind)) list.add(record);
        return list;
    }

    private String bankOf(String ifsc) {
        for (String[] bank : records("bank")) if (bank[2].equals(ifsc)) return bank[1];
        return null;
    }

    private Map<String, String> userByMobile(String mobile) {
        for (Map<String, String> user : users.values()) if (user.get("mob").equals(mobile)) return user;
        return null;
    }

    private long balance(String uid) {
        return wallets.getOrDefault(uid, 0L);
    }

    private void move(String uid, long amount, String what) {
        wallets.put(uid, balance(uid) + amount);
        ledger.add(fields("uid", uid, "what", what, "amount", amount));
    }

    private void send(String number, String message) {
        outbox.add(number + ": " + message);
        System.out.println("outbox " + number + ": " + message);
    }

    /** Sends a new OTP to mobile for subject, kept under a new reference; returns the reference. */
    private String otp(String mobile, String subject, String ref) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(ref, new String[]{subject, code});
        send(mobile, "Your OTP is " + code);
        return ref;
    }

    private boolean checkOtp(String subject, String ref, String code) {
        String[] otp = otps.get(ref);
        if (otp == null || !otp[0].equals(subject) || !otp[1].equals(code)) return false;
        otps.remove(ref);
        return true;
    }

    private static long amount(String value) {
        try {
            return Math.round(Double.parseDouble(value));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return (Map<String, V>) map;
    }

    private static String result(Object... keysAndValues) {
        List<Object> result = new ArrayList<>();
        result.add(fields(keysAndValues));
        return json(fields("result", result));
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) out.append(out.length() > 1 ? "," : "").append(json(item));
            return out.append(']').toString();
        }
        if (value == null) return "null";
        if (value instanceof Number) return value.toString();
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
