// Stand-in for the marketplace's REST backend: every endpoint of the app's ApiService under /api and the geocoding /json call under /geocode, on the JDK's HTTP server at 127.0.0.1, with its state in memory; its public methods do what the customer app and the admin panel would.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static backend.Http.arr;
import static backend.Http.obj;

/**
 * All accounts, tokens, orders, uploads and mails live only in this instance's maps. A new start()
 * begins empty, and everything is lost when the process ends, unlike a server that keeps its data
 * between runs.
 */
public final class Backend {

    /** A service provider's account. */
    private static final class Provider {
        String id, name, email, countryCode, phoneNo, newCountryCode, newNumber, salt, passwordHash, tempPasswordHash;
        boolean emailVerified, phoneVerified, adminVerified, firstTimeLogin = true, referralRewarded;
        String availability = "available", preferredLanguage = "EN", description, registeredFrom, offset;
        String deviceType, deviceToken, appVersion, token, hoursStart, hoursEnd, picOriginal, picThumbnail;
        String referralCode, referredBy, otp, otpTo;
        long otpExpires;
        JsonObject address;
        JsonArray documents = new JsonArray();
        Map<String, Double> services = new LinkedHashMap<>();
        Double lat, lng;
        double wallet;
        int referralBonus, ratingSum, ratingCount;
        final List<JsonObject> notifications = new ArrayList<>();
    }

    /** A customer's booking of one subcategory, addressed to one provider. */
    private static final class Order {
        String id, providerId, customerName, customerPhone, instructions, location, status = "Pending";
        String estimateTime, estimatePrice, actualTime, notes, reason, cancelledBy, ratingNote;
        double lat, lng;
        boolean later, basedOnInspection, customerPaid, cpRating, spConfirmed, confirmed, providerRated;
        long scheduleTime, requestExpiresAt, startedAt;
        JsonObject category, subcategory, details = new JsonObject();
        Double actualPrice, additionalCost;
        Integer customerRating;
    }

    private static final List<String> STEPS = Arrays.asList("Confirmed", "On the Way", "Started", "Completed");
    /** The calls under /api/service_provider/ (and the translations') and their HTTP methods; all but the first six need an access token. */
    private static final Map<String, String> CALLS = new LinkedHashMap<>();

    static {
        for (String c : ("/api/admin/getTranslationsData/serviceProvider GET, getServices GET, register POST, login POST, forgot_password GET, "
                + "uploadDocuments POST, loginViaAccessToken POST, updateServiceProvider POST, rateCustomer PUT, orderAccept PUT, orderReject PUT, "
                + "spConfirmOrder PUT, changeAvailabilityStatus PUT, changePreferredLanguage PUT, logout PUT, changePassword PUT, "
                + "updateCurrentLocation PUT, getNotifications GET, resendVerifyOTP GET, verifyOTP PUT, getOrderDetails GET, "
                + "getOnlyOrderDetails GET, cancelOrder PUT, getMyOrders GET, changeOrderStatus PUT, paymentReceived PUT, spReferalDetails GET").split(", ")) {
            CALLS.put(c.split(" ")[0], c.split(" ")[1]);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject catalogue = resource("services.json");
    private final JsonObject texts = resource("translations.json");
    private final Geocoder geocoder = new Geocoder(resource("places.json"));
    private final Map<String, Provider> providers = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private String minimumVersion = "0", latestVersion = "0";
    private long requestTimeout = 2 * 60 * 1000L;
    /** The language of the request being answered, from its preferredLanguage header: "AM" or "EN". */
    private String lang = "EN";

    private Backend() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so each backend has its
        // own URL. Callers must take it from baseUrl() and googleUrl() rather than from a fixed
        // host as with the real service.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ the Java API: start, settings, and what the customer app and the admin panel do

    /** Starts a backend with empty state on a free port of 127.0.0.1. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start", e);
        }
    }

    /** Runs a backend until the process ends, to try it with curl. */
    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("API " + b.baseUrl() + "\nGeocoding " + b.googleUrl());
        Thread.currentThread().join();
    }

    /** http://127.0.0.1:PORT/api, the app's base URL. */
    public String baseUrl() {
        return host + "/api";
    }

    /** http://127.0.0.1:PORT/geocode, what the app's GOOGLE_URL stands for. */
    public String googleUrl() {
        return host + "/geocode";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Logins with an app version below this one are refused with 456. */
    public synchronized void setMinimumAppVersion(String version) {
        minimumVersion = version;
    }

    /** Logins with an app version below this one are flagged not_latest_app_version. */
    public synchronized void setLatestAppVersion(String version) {
        latestVersion = version;
    }

    /** How long a provider has to answer a new request (two minutes unless set). */
    public synchronized void setRequestTimeout(long millis) {
        requestTimeout = millis;
    }

    /** The last code texted to this number (with or without its country code), or null. */
    public synchronized String otp(String phone) {
        String want = phoneDigits("", phone);
        for (Provider p : providers.values()) {
            if (p.otp != null && p.otpTo.endsWith(want)) {
                return p.otp;
            }
        }
        return null;
    }

    /** The last e-mail sent to this address, or null. */
    public synchronized String lastMail(String email) {
        return mails.get(email.trim().toLowerCase());
    }

    /** The id of the provider with this phone number (with or without its country code) or id. */
    public synchronized String providerId(String phoneOrId) {
        return provider(phoneOrId).id;
    }

    /** Pending, Expired, Rejected, Accepted, Confirmed, On the Way, Started, Payment Pending, Completed or Cancelled. */
    public synchronized String orderStatus(String orderId) {
        return refresh(order(orderId)).status;
    }

    /** The admin panel verifies a provider. Returns the ADMIN_VERIFICATION push data. */
    public synchronized Map<String, String> verifyProvider(String provider) {
        Provider p = provider(provider);
        p.adminVerified = true;
        // Here the admin's verification is this direct method call, with no admin panel or request
        // behind it.
        return push(p, null, "ADMIN_VERIFICATION", pm(p, "Your account has been verified. You can now receive jobs.", "መለያዎ ተረጋግጧል። አሁን ሥራዎችን መቀበል ይችላሉ።"));
    }

    /** A customer books a subcategory (_id or name) from this provider for now, at the provider's address. */
    public Map<String, String> bookOrder(String provider, String subcategory) {
        // The customer's name, phone and instructions are fixed values here, where the real
        // customer app would send its own user's. Callers that need other values use the long
        // overload.
        return bookOrder(provider, subcategory, "Abebe Kebede", "+251911000111", null, 0, 0, 0, "Please call when you arrive.", null);
    }

    /**
     * A customer books a subcategory (_id or name) from a provider that offers it, is verified,
     * available and has no current order. location null: the provider's own address (or Bole).
     * scheduleTime 0: now, else the epoch millis of a later appointment. details (may be null)
     * override the catalogue's example details and answers by name. Returns the ORDER_ARRIVED push
     * data: notificationType, orderId, orderType ("now" or "later") and notificationMessage.
     */
    public synchronized Map<String, String> bookOrder(String provider, String subcategory, String customerName, String customerPhone,
                                                      String location, double lat, double lng, long scheduleTime, String instructions,
                                                      Map<String, String> details) {
        Provider p = provider(provider);
        JsonObject[] found = subcategory(subcategory);
        if (found == null) {
            throw new IllegalArgumentException("no such subcategory: " + subcategory);
        }
        String subId = found[1].get("_id").getAsString();
        if (!p.adminVerified || !p.phoneVerified || !p.services.containsKey(subId) || !"available".equals(p.availability)) {
            throw new IllegalStateException("provider " + p.id + " can not take " + subcategory + " now: verified " + p.adminVerified
                    + ", offers it " + p.services.containsKey(subId) + ", " + p.availability);
        }
        for (Order busy : orders.values()) {
            if (busy.providerId.equals(p.id) && current(busy)) {
                throw new IllegalStateException("provider " + p.id + " can not take " + subcategory + " now: order " + busy.id + " is " + busy.status);
            }
        }
        Order o = new Order();
        o.id = newId();
        o.providerId = p.id;
        o.customerName = customerName;
        o.customerPhone = customerPhone;
        o.instructions = instructions;
        o.location = location != null ? location : p.address != null ? p.address.get("location").getAsString() : "Bole, Addis Ababa, Ethiopia";
        o.lat = location != null ? lat : p.address != null ? p.address.get("locationLat").getAsDouble() : 8.995;
        o.lng = location != null ? lng : p.address != null ? p.address.get("locationLong").getAsDouble() : 38.79;
        long now = System.currentTimeMillis();
        o.later = scheduleTime > 0;
        o.scheduleTime = o.later ? scheduleTime : now;
        o.requestExpiresAt = now + requestTimeout;
        o.category = found[0];
        Map<String, String> given = details == null ? new HashMap<String, String>() : details;
        if (found[1].has("details")) {
            for (Map.Entry<String, JsonElement> e : found[1].getAsJsonObject("details").entrySet()) {
                o.details.addProperty(e.getKey(), given.containsKey(e.getKey()) ? given.get(e.getKey()) : e.getValue().getAsString());
            }
            o.details.addProperty("price", fixedPrice(found[1], o.details));
        }
        JsonArray services = new JsonArray();
        for (Map.Entry<String, JsonElement> s : found[1].getAsJsonObject("services").entrySet()) {
            JsonArray props = new JsonArray();
            for (Map.Entry<String, JsonElement> q : s.getValue().getAsJsonObject().entrySet()) {
                props.add(obj("name", q.getKey(), "response", given.containsKey(q.getKey()) ? given.get(q.getKey()) : q.getValue().getAsString()));
            }
            services.add(obj("name", s.getKey(), "properties", props));
        }
        o.subcategory = obj("_id", subId, "name", found[1].get("name"), "services", services);
        orders.put(o.id, o);
        return push(p, o, "ORDER_ARRIVED", requestMessage(p, o));
    }

    /** The customer takes the provider's quote, so the order is Confirmed. Returns the REQUEST_ACCEPTED push data. */
    public synchronized Map<String, String> acceptQuote(String orderId) {
        Order o = expect(orderId, "Accepted");
        o.status = "Confirmed";
        o.confirmed = true;
        Provider p = providers.get(o.providerId);
        return push(p, o, "REQUEST_ACCEPTED", pm(p, String.format("%s accepted your quote for the %s job (%s).", o.customerName, subName(p, o), when(p, o)),
                String.format("%s ያቀረቡትን ዋጋ ተቀብለዋል፦ %s (%s)።", o.customerName, subName(p, o), when(p, o))));
    }

    /** The system asks the provider to confirm a Confirmed order before its time. Returns the SP_AVAILABLE_ORDER push data. */
    public synchronized Map<String, String> askAvailability(String orderId) {
        Order o = expect(orderId, "Confirmed");
        Provider p = providers.get(o.providerId);
        return push(p, o, "SP_AVAILABLE_ORDER", pm(p, String.format("Please confirm that you are available for the %s job (%s).", subName(p, o), when(p, o)),
                String.format("እባክዎ ለዚህ ሥራ ዝግጁ መሆንዎን ያረጋግጡ፦ %s (%s)።", subName(p, o), when(p, o))));
    }

    /** The system reminds the provider of a Confirmed appointment. Returns the SCHEDULED_TASK_REMINDED push data. */
    public synchronized Map<String, String> remind(String orderId) {
        Order o = expect(orderId, "Confirmed");
        Provider p = providers.get(o.providerId);
        return push(p, o, "SCHEDULED_TASK_REMINDED", pm(p, String.format("Reminder: the %s job for %s (%s).", subName(p, o), o.customerName, when(p, o)),
                String.format("ማስታወሻ፦ %s፣ ደንበኛ፦ %s (%s)።", subName(p, o), o.customerName, when(p, o))));
    }

    /** A request's time runs out now and the system takes it back. Returns the ORDER_SYSTEM_REJECTED push data. */
    public synchronized Map<String, String> expireRequest(String orderId) {
        Order o = refresh(order(orderId));
        if (!o.status.equals("Pending") && !o.status.equals("Expired")) {
            throw new IllegalStateException("order " + orderId + " is " + o.status + ", not a request");
        }
        o.requestExpiresAt = Math.min(o.requestExpiresAt, System.currentTimeMillis());
        refresh(o);
        Provider p = providers.get(o.providerId);
        return push(p, o, "ORDER_SYSTEM_REJECTED", pm(p, String.format("The %s request from %s has expired.", subName(p, o), o.customerName),
                String.format("የጥያቄው ጊዜ አልፏል፦ %s፣ ደንበኛ፦ %s።", subName(p, o), o.customerName)));
    }

    /** The customer pays a Payment Pending order: in cash (the provider then acknowledges it) or online (it completes). Returns the CONFIRM_PAYMENT push data. */
    public synchronized Map<String, String> payOrder(String orderId, boolean cash) {
        Order o = expect(orderId, "Payment Pending");
        if (o.customerPaid) {
            throw new IllegalStateException("order " + orderId + " is paid already");
        }
        o.customerPaid = true;
        if (!cash) {
            complete(o, false);
        }
        Provider p = providers.get(o.providerId);
        String amount = money(o.actualPrice);
        return push(p, o, "CONFIRM_PAYMENT", cash
                ? pm(p, String.format("%s paid Birr %s in cash. Please acknowledge.", o.customerName, amount),
                String.format("%s %s ብር በጥሬ ገንዘብ ከፍለዋል። እባክዎ ያረጋግጡ።", o.customerName, amount))
                : pm(p, String.format("%s paid Birr %s online.", o.customerName, amount), String.format("%s %s ብር በኦንላይን ከፍለዋል።", o.customerName, amount)));
    }

    /** The customer rates the provider (1 to 5 stars) for a finished order. */
    public synchronized void rateProvider(String orderId, int stars) {
        Order o = order(orderId);
        if (stars < 1 || stars > 5 || o.providerRated || o.actualTime == null) {
            throw new IllegalStateException("order " + orderId + " can not be rated " + stars + " now (" + o.status + ")");
        }
        o.providerRated = true;
        providers.get(o.providerId).ratingSum += stars;
        providers.get(o.providerId).ratingCount++;
    }

    /** The provider's rating of the customer for this order and its note, as "4 note", or null before one. */
    public synchronized String customerRating(String orderId) {
        Order o = order(orderId);
        return o.customerRating == null ? null : o.customerRating + " " + o.ratingNote;
    }

    /** The customer cancels an order that is not started yet. Returns the ORDER_CANCELLED push data. */
    public synchronized Map<String, String> cancelOrder(String orderId) {
        Order o = refresh(order(orderId));
        if (!Arrays.asList("Pending", "Accepted", "Confirmed", "On the Way").contains(o.status)) {
            throw new IllegalStateException("order " + orderId + " can not be cancelled: " + o.status);
        }
        o.status = "Cancelled";
        o.cancelledBy = "customer";
        Provider p = providers.get(o.providerId);
        return push(p, o, "ORDER_CANCELLED", pm(p, String.format("%s cancelled the %s order.", o.customerName, subName(p, o)),
                String.format("%s ትዕዛዙን ሰርዘዋል፦ %s።", o.customerName, subName(p, o))));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject body;
        try {
            Http.Request r = new Http.Request(ex);
            if (r.path.startsWith("/files/") && r.method.equals("GET")) {
                byte[] data;
                String type;
                synchronized (this) {
                    data = files.get(r.path.substring("/files/".length()));
                    type = fileTypes.get(r.path.substring("/files/".length()));
                }
                if (data != null) {
                    Http.send(ex, 200, type, data);
                    return;
                }
                throw new Http.Fail(404, "No such file");
            }
            synchronized (this) {
                lang = "AM".equalsIgnoreCase(r.header("preferredLanguage")) ? "AM" : "EN";
                body = route(r);
            }
        } catch (Http.Fail f) {
            status = f.status;
            body = reply(f.status, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = reply(500, "Internal error: " + e);
        }
        Http.send(ex, status, "application/json; charset=utf-8", Http.text(body).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(Http.Request r) {
        String success = m("Success", "ተሳክቷል");
        String call = r.path.startsWith("/api/service_provider/") ? r.path.substring("/api/service_provider/".length()) : r.path;
        if (call.equals("/geocode/json")) {
            method(r, "GET");
            // Geocoding is answered locally from the bundled places.json instead of by Google's
            // geocoding service.
            return geocoder.answer(r.query);
        }
        refuse(!CALLS.containsKey(call), 404, "Not found: " + r.method + " " + r.path);
        method(r, CALLS.get(call));
        switch (call) {
            case "/api/admin/getTranslationsData/serviceProvider":
                return ok(success, translations());
            case "getServices":
                return ok(success, catalogueForApp());
            case "register":
                return register(r);
            case "login":
                return login(r);
            case "forgot_password":
                return forgotPassword(r.required("email", m("Please enter valid email.", "እባክዎ ትክክለኛ ኢሜይል ያስገቡ።")));
            case "uploadDocuments":
                return uploadDocuments(r);
            default:
                break;
        }
        Provider p = auth(r);
        switch (call) {
            case "loginViaAccessToken":
                checkVersion(r.param("appVersion"));
                p.appVersion = or(r.param("appVersion"), p.appVersion);
                p.deviceToken = or(r.param("deviceToken"), p.deviceToken);
                return loginData(p, m("Logged in successfully.", "በተሳካ ሁኔታ ገብተዋል።"));
            case "logout":
                tokens.remove(p.token);
                p.token = null;
                p.deviceToken = null;
                return reply(200, m("Logged out successfully.", "በተሳካ ሁኔታ ወጥተዋል።"));
            case "updateServiceProvider":
                return updateProvider(r, p);
            case "changePassword":
                return changePassword(r, p);
            case "changePreferredLanguage":
                String l = or(r.param("preferredLanguage"), "").toUpperCase();
                refuse(!l.equals("EN") && !l.equals("AM"), 400, m("Unknown language.", "የማይታወቅ ቋንቋ።"));
                p.preferredLanguage = l;
                lang = l;
                return reply(200, m("Preferred language updated.", "የተመረጠው ቋንቋ ተቀይሯል።"));
            case "changeAvailabilityStatus":
                String a = or(r.param("availabilityStatus"), "");
                refuse(!a.equals("available") && !a.equals("unavailable"), 400,
                        m("Availability must be available or unavailable.", "ዝግጁነት available ወይም unavailable መሆን አለበት።"));
                p.availability = a;
                return reply(200, m("Availability updated.", "ዝግጁነትዎ ተቀይሯል።"));
            case "updateCurrentLocation":
                Double lat = number(r.param("locationLat"));
                Double lng = number(r.param("locationLong"));
                refuse(lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180, 400, m("Invalid location.", "ትክክል ያልሆነ አካባቢ።"));
                p.lat = lat;
                p.lng = lng;
                return reply(200, m("Location updated.", "አካባቢዎ ተዘምኗል።"));
            case "resendVerifyOTP":
                refuse(p.phoneVerified && p.newNumber == null, 400, m("Your phone number is verified already.", "ስልክ ቁጥርዎ አስቀድሞ ተረጋግጧል።"));
                sendOtp(p);
                return reply(200, m("A verification code has been sent to your phone.", "የማረጋገጫ ኮድ ወደ ስልክዎ ተልኳል።"));
            case "verifyOTP":
                return verifyOtp(p, r.required("OTP", m("Please enter OTP.", "እባክዎ የማረጋገጫ ኮዱን ያስገቡ።")));
            case "getNotifications":
                return obj("statusCode", 200, "message", success, "notificationList", Http.json(p.notifications));
            case "getMyOrders":
                return myOrders(p, success);
            case "getOrderDetails":
                return ok(success, orderJson(providerOrder(p, r.param("orderId"))));
            case "getOnlyOrderDetails":
                return obj("statusCode", 200, "message", success, "orderData", orderJson(providerOrder(p, r.param("orderId"))));
            case "spReferalDetails":
                JsonObject terms = catalogue.getAsJsonObject("referral");
                return ok(success, obj("_id", "referral-terms", "referralType", terms.get("referralType"), "referrerValue", terms.get("referrerValue"),
                        "refferredToValue", terms.get("refferredToValue"), "referalBonus", p.referralBonus, "__v", 0));
            default:
                return orderCall(call, r, p);
        }
    }

    private static void method(Http.Request r, String method) {
        refuse(!r.method.equals(method), 405, "Use " + method + " for " + r.path);
    }

    /** The provider whose access token the authorization header carries, as "bearer <token>" or bare. */
    private Provider auth(Http.Request r) {
        String token = or(r.header("authorization"), "").trim();
        String id = tokens.get(token.toLowerCase().startsWith("bearer ") ? token.substring(7).trim() : token);
        refuse(id == null, 401, m("Your session has expired. Please log in again.", "ክፍለ ጊዜዎ አብቅቷል። እባክዎ እንደገና ይግቡ።"));
        return providers.get(id);
    }

    private void checkVersion(String appVersion) {
        refuse(appVersion != null && !appVersion.trim().isEmpty() && compareVersions(appVersion, minimumVersion) < 0, 456,
                m("This version of the app is no longer supported. Please update the app to continue.",
                        "ይህ የመተግበሪያው ስሪት ከእንግዲህ አይደገፍም። ለመቀጠል እባክዎ መተግበሪያውን ያዘምኑ።"));
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject register(Http.Request r) {
        checkVersion(r.param("appVersion"));
        String cc = r.required("countryCode", m("Please choose your country code.", "እባክዎ የአገር ኮድ ይምረጡ።"));
        String phone = r.required("phoneNo", m("Please enter phone number first.", "እባክዎ መጀመሪያ ስልክ ቁጥር ያስገቡ።"));
        String password = or(r.param("password"), "");
        refuse(password.length() < 6, 400, m("Password must be at least 6 characters long.", "የይለፍ ቃል ቢያንስ 6 ቁምፊዎች መሆን አለበት።"));
        checkPhoneFree(cc, phone, null);
        String email = or(r.param("email"), "").trim();
        checkEmail(email, null);
        Provider referrer = null;
        String code = or(r.param("referralCode"), "").trim();
        for (Provider q : providers.values()) {
            referrer = q.referralCode.equalsIgnoreCase(code) ? q : referrer;
        }
        refuse(!code.isEmpty() && referrer == null, 400, m("The referral code is not valid.", "የሪፈራል ኮዱ ትክክል አይደለም።"));
        JsonArray documents = (JsonArray) parse(or(r.param("documentPics"), "[]"), "documentPics", true);
        Provider p = new Provider();
        p.id = newId();
        p.countryCode = cc;
        p.phoneNo = phone;
        p.email = email;
        setPassword(p, password);
        p.documents = documents;
        p.deviceType = r.param("deviceType");
        p.deviceToken = r.param("deviceToken");
        p.appVersion = r.param("appVersion");
        p.preferredLanguage = "AM".equalsIgnoreCase(or(r.param("preferredLanguage"), lang)) ? "AM" : "EN";
        p.referredBy = referrer == null ? null : referrer.id;
        // Accounts that the admin panel creates come from "dashboard"; these are the app's own.
        p.registeredFrom = "app";
        p.referralCode = "MS" + p.id.substring(0, 6).toUpperCase();
        providers.put(p.id, p);
        login(p);
        sendOtp(p);
        return loginData(p, m("Registered successfully. A verification code has been sent to your phone.", "በተሳካ ሁኔታ ተመዝግበዋል። የማረጋገጫ ኮድ ወደ ስልክዎ ተልኳል።"));
    }

    private JsonObject login(Http.Request r) {
        checkVersion(r.param("appVersion"));
        Provider p = byPhone(or(r.param("countryCode"), ""), r.required("phoneNo", m("Please enter your phone number.", "እባክዎ ስልክ ቁጥርዎን ያስገቡ።")));
        refuse(p == null, 400, m("This phone number is not registered.", "ይህ ስልክ ቁጥር አልተመዘገበም።"));
        refuse(!passwordMatches(p, or(r.param("password"), "")), 400, m("The password is incorrect.", "የይለፍ ቃሉ ትክክል አይደለም።"));
        p.deviceType = or(r.param("deviceType"), p.deviceType);
        p.deviceToken = or(r.param("deviceToken"), p.deviceToken);
        p.appVersion = or(r.param("appVersion"), p.appVersion);
        login(p);
        return loginData(p, m("Logged in successfully.", "በተሳካ ሁኔታ ገብተዋል።"));
    }

    /** A new access token replaces the provider's old one. */
    private void login(Provider p) {
        tokens.remove(or(p.token, ""));
        p.token = newId() + newId();
        tokens.put(p.token, p.id);
    }

    private JsonObject forgotPassword(String email) {
        Provider p = null;
        for (Provider q : providers.values()) {
            p = email.equalsIgnoreCase(q.email) ? q : p;
        }
        refuse(p == null, 400, m("No account is registered with this email.", "በዚህ ኢሜይል የተመዘገበ መለያ የለም።"));
        String temp = newId().substring(0, 8);
        p.tempPasswordHash = hash(p.salt, temp);
        String text = "Your temporary Melsalia password is " + temp + " . Sign in with it and set a new one under Profile > Change Password.";
        mails.put(p.email.toLowerCase(), text);
        // No e-mail leaves the process. The text is printed and kept under the lower-cased address
        // for lastMail(), where a newer mail replaces an older one.
        System.out.println("[e-mail to " + p.email + "] " + text);
        return reply(200, m("A temporary password has been sent to your email.", "ጊዜያዊ የይለፍ ቃል ወደ ኢሜይልዎ ተልኳል።"));
    }

    private JsonObject changePassword(Http.Request r, Provider p) {
        refuse(!passwordMatches(p, or(r.param("oldPassword"), "")), 400, m("The old password is incorrect.", "የድሮው የይለፍ ቃል ትክክል አይደለም።"));
        refuse(or(r.param("newPassword"), "").length() < 6, 400, m("New Password must be at least 6 characters long.", "አዲሱ የይለፍ ቃል ቢያንስ 6 ቁምፊዎች መሆን አለበት።"));
        setPassword(p, r.param("newPassword"));
        return reply(200, m("Password has been changed successfully.", "የይለፍ ቃሉ በተሳካ ሁኔታ ተቀይሯል።"));
    }

    /** The password, or the temporary one that forgot_password mailed. */
    private static boolean passwordMatches(Provider p, String password) {
        String h = hash(p.salt, password);
        return h.equals(p.passwordHash) || h.equals(p.tempPasswordHash);
    }

    private void setPassword(Provider p, String password) {
        p.salt = newId();
        p.passwordHash = hash(p.salt, password);
        p.tempPasswordHash = null;
    }

    /** Texts a new four-digit code to the number being verified: a pending new number, else the account's. */
    private void sendOtp(Provider p) {
        p.otp = String.format("%04d", random.nextInt(10000));
        p.otpTo = p.newNumber != null ? phoneDigits(p.newCountryCode, p.newNumber) : phoneDigits(p.countryCode, p.phoneNo);
        p.otpExpires = System.currentTimeMillis() + 10 * 60 * 1000L;
        // No SMS is sent. The code is printed and kept in p.otp, where otp() finds it by matching
        // the end of otpTo.
        System.out.println("[SMS to +" + p.otpTo + "] Your Melsalia verification code is " + p.otp);
    }

    private JsonObject verifyOtp(Provider p, String code) {
        refuse(p.otp == null || !p.otp.equals(code), 400, m("The verification code is not valid.", "የማረጋገጫ ኮዱ ትክክል አይደለም።"));
        refuse(System.currentTimeMillis() > p.otpExpires, 400, m("The verification code has expired. Please ask for a new one.", "የማረጋገጫ ኮዱ ጊዜው አልፏል። እባክዎ አዲስ ይጠይቁ።"));
        if (p.newNumber != null) {
            checkPhoneFree(p.newCountryCode, p.newNumber, p);
            p.countryCode = p.newCountryCode;
            p.phoneNo = p.newNumber;
            p.newCountryCode = null;
            p.newNumber = null;
        }
        p.phoneVerified = true;
        p.otp = null;
        return reply(200, m("Your phone number has been verified.", "ስልክ ቁጥርዎ ተረጋግጧል።"));
    }

    /**
     * Every field the app sends: name, email, description, address and operating_hours (JSON text),
     * services (JSON text of service_id and hourly_rate), countryCode and phoneNo (a new number waits
     * for its code), registeredFrom, offset, profilePic. An updated account waits for the admin again.
     */
    private JsonObject updateProvider(Http.Request r, Provider p) {
        if (!p.phoneVerified) {
            throw new Http.Fail(400, m("Please verify your Phone Number.", "እባክዎ ስልክ ቁጥርዎን ያረጋግጡ።"));
        }
        String name = r.param("name");
        refuse(name != null && name.trim().isEmpty(), 400, m("Please enter your name first.", "እባክዎ መጀመሪያ ስምዎን ያስገቡ።"));
        String email = r.param("email") == null ? null : r.param("email").trim();
        if (email != null) {
            checkEmail(email, p);
        }
        JsonObject address = r.param("address") == null ? null : (JsonObject) parse(r.param("address"), "address", false);
        if (address != null && (str(address.get("location")) == null || number(str(address.get("locationLat"))) == null
                || number(str(address.get("locationLong"))) == null)) {
            throw new Http.Fail(400, m("Please choose your address first.", "እባክዎ መጀመሪያ አድራሻዎን ይምረጡ።"));
        }
        JsonObject hours = r.param("operating_hours") == null ? null : (JsonObject) parse(r.param("operating_hours"), "operating_hours", false);
        Map<String, Double> services = r.param("services") == null ? null : new LinkedHashMap<String, Double>();
        for (JsonElement e : services == null ? new JsonArray() : (JsonArray) parse(r.param("services"), "services", true)) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject().get("service_id")) : null;
            refuse(id == null || subcategory(id) == null, 400, m("Unknown service: ", "የማይታወቅ አገልግሎት፦ ") + id);
            Double rate = number(str(e.getAsJsonObject().get("hourly_rate")));
            services.put(id, rate == null ? 0.0 : rate);
        }
        refuse(services != null && services.isEmpty(), 400, m("Please choose services first.", "እባክዎ መጀመሪያ አገልግሎቶችን ይምረጡ።"));
        String cc = or(r.param("countryCode"), p.countryCode);
        String phone = r.param("phoneNo") == null ? null : r.param("phoneNo").trim();
        boolean phoneChange = phone != null && !phoneDigits(cc, phone).equals(phoneDigits(p.countryCode, p.phoneNo));
        if (phoneChange) {
            checkPhoneFree(cc, phone, p);
        }
        // All checked: the update itself.
        p.name = name != null ? name.trim() : p.name;
        if (email != null && !email.equalsIgnoreCase(or(p.email, ""))) {
            p.email = email;
            p.emailVerified = false;
        }
        p.description = or(r.param("description"), p.description);
        if (address != null) {
            p.address = obj("location", str(address.get("location")), "locationLat", number(str(address.get("locationLat"))),
                    "locationLong", number(str(address.get("locationLong"))));
        }
        if (hours != null) {
            p.hoursStart = str(hours.get("start"));
            p.hoursEnd = str(hours.get("end"));
        }
        p.services = services != null ? services : p.services;
        p.registeredFrom = or(r.param("registeredFrom"), p.registeredFrom);
        p.offset = or(r.param("offset"), p.offset);
        if (r.file("profilePic") != null) {
            String[] urls = store(r.file("profilePic"));
            p.picOriginal = urls[0];
            p.picThumbnail = urls[1];
        }
        if (phoneChange) {
            p.newCountryCode = cc;
            p.newNumber = phone;
            p.phoneVerified = false;
            sendOtp(p);
        }
        p.adminVerified = false;
        p.firstTimeLogin = false;
        return loginData(p, phoneChange
                ? m("Profile updated. A verification code has been sent to your new phone number.", "መገለጫዎ ተዘምኗል። የማረጋገጫ ኮድ ወደ አዲሱ ስልክ ቁጥርዎ ተልኳል።")
                : m("Profile updated. Your account will be verified by the admin again.", "መገለጫዎ ተዘምኗል። መለያዎ በአስተዳዳሪ እንደገና ይረጋገጣል።"));
    }

    private JsonObject uploadDocuments(Http.Request r) {
        Http.Part doc = r.file("documentPic");
        for (Http.Part part : r.parts.values()) {
            doc = doc == null && part.filename != null && part.body.length > 0 ? part : doc;
        }
        if (doc == null) {
            throw new Http.Fail(400, m("Please attach a document.", "እባክዎ ሰነድ ያያይዙ።"));
        }
        String[] urls = store(doc);
        return ok(m("Document uploaded.", "ሰነዱ ተጭኗል።"), obj("documentpic", obj("original", urls[0], "thumbnail", urls[1])));
    }

    /** Keeps an uploaded file, and for an image a thumbnail of at most 200 pixels; returns the URLs of both. */
    private String[] store(Http.Part part) {
        String base = or(part.filename, "file").replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String name = newId().substring(0, 12) + "-" + base;
        String type = part.type.contains("*") ? URLConnection.guessContentTypeFromName(base) : part.type;
        // Uploads are kept in memory and served back by this same server under /files/, so their
        // URLs work only while this backend runs.
        files.put(name, part.body);
        fileTypes.put(name, or(type, "application/octet-stream"));
        String url = host + "/files/" + name;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.body));
            if (image == null) {
                return new String[]{url, url};
            }
            double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
            BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            files.put(name + "-thumb.jpg", out.toByteArray());
            fileTypes.put(name + "-thumb.jpg", "image/jpeg");
            return new String[]{url, url + "-thumb.jpg"};
        } catch (IOException | RuntimeException notAnImage) {
            return new String[]{url, url};
        }
    }

    private void checkPhoneFree(String cc, String phone, Provider self) {
        Provider other = byPhone(cc, phone);
        if (other != null && other != self) {
            throw new Http.Fail(400, m("This phone number is already registered.", "ይህ ስልክ ቁጥር አስቀድሞ ተመዝግቧል።"));
        }
    }

    private void checkEmail(String email, Provider self) {
        refuse(!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400, m("Please enter valid email address.", "እባክዎ ትክክለኛ የኢሜይል አድራሻ ያስገቡ።"));
        for (Provider q : providers.values()) {
            refuse(q != self && !email.isEmpty() && email.equalsIgnoreCase(q.email), 400, m("This email is already registered.", "ይህ ኢሜይል አስቀድሞ ተመዝግቧል።"));
        }
    }

    private Provider byPhone(String cc, String phone) {
        for (Provider p : providers.values()) {
            if (phoneDigits(p.countryCode, p.phoneNo).equals(phoneDigits(cc, phone))) {
                return p;
            }
        }
        return null;
    }

    /** A provider by id, or by phone number with or without its country code. */
    private Provider provider(String idOrPhone) {
        String want = phoneDigits("", idOrPhone);
        for (Provider q : providers.values()) {
            if (q.id.equals(idOrPhone) || (!want.isEmpty() && phoneDigits(q.countryCode, q.phoneNo).endsWith(want))) {
                return q;
            }
        }
        throw new IllegalArgumentException("no such provider: " + idOrPhone);
    }

    /** Country code and number as digits, without the number's leading zeros: "+251" and "0911 22" give "25191122". */
    private static String phoneDigits(String cc, String phone) {
        return or(cc, "").replaceAll("\\D", "") + or(phone, "").replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    /** The LoginData answer: token, the order under way, the requests still open, and the user details. */
    private JsonObject loginData(Provider p, String message) {
        JsonArray pending = new JsonArray();
        String current = null;
        for (Order o : orders.values()) {
            if (!o.providerId.equals(p.id)) {
                continue;
            }
            if (refresh(o).status.equals("Pending")) {
                pending.add(obj("notificationType", "ORDER_ARRIVED", "orderId", o.id, "orderType", o.later ? "later" : "now",
                        "notificationMessage", requestMessage(p, o)));
            }
            if (current(o)) {
                current = o.id;
            }
        }
        return ok(message, obj("accessToken", p.token, "currentOrder", current, "pendingRequests", pending, "userDetails", userDetails(p)));
    }

    /** The order that the provider is busy with: the login's currentOrder. */
    private static boolean current(Order o) {
        return o.status.equals("On the Way") || o.status.equals("Started") || (o.status.equals("Confirmed") && (!o.later || o.spConfirmed));
    }

    private JsonObject userDetails(Provider p) {
        JsonArray services = new JsonArray();
        for (Map.Entry<String, Double> s : p.services.entrySet()) {
            services.add(obj("service_id", s.getKey(), "hourly_rate", s.getValue()));
        }
        return obj("_id", p.id, "name", p.name, "email", p.email, "countryCode", p.countryCode, "phoneNo", p.phoneNo, "newNumber", p.newNumber,
                "emailVerified", p.emailVerified, "phoneVerified", p.phoneVerified, "adminVerified", p.adminVerified,
                "profilePicURL", obj("original", p.picOriginal, "thumbnail", p.picThumbnail),
                "rating", p.ratingCount == 0 ? 0 : Math.round((float) p.ratingSum / p.ratingCount),
                "availabilityStatus", p.availability, "isAvailable", obj("available", p.availability.equals("available")),
                "operating_hours", p.hoursStart == null ? null : obj("start", p.hoursStart, "end", p.hoursEnd),
                "description", p.description, "services", services, "address", p.address,
                "currentLocation", p.lat == null ? arr() : arr(p.lng, p.lat), "documentPics", p.documents, "firstTimeLogin", p.firstTimeLogin,
                "not_latest_app_version", p.appVersion != null && compareVersions(p.appVersion, latestVersion) < 0,
                "referral_code", p.referralCode, "referalBonus", p.referralBonus, "registeredFrom", p.registeredFrom,
                "preferredLanguage", p.preferredLanguage, "wallet", Math.round(p.wallet * 100) / 100.0);
    }

    // ------------------------------------------------------------------ orders

    private JsonObject orderCall(String call, Http.Request r, Provider p) {
        Order o = providerOrder(p, r.param("orderId"));
        switch (call) {
            case "orderAccept":
                answerable(o);
                if (o.details.has("price")) {
                    o.estimatePrice = money(o.details.get("price").getAsDouble());
                } else if ("true".equalsIgnoreCase(r.param("basedOnInspection"))) {
                    o.basedOnInspection = true;
                } else {
                    Double hours = number(r.param("estimateHours"));
                    if (hours == null || hours <= 0) {
                        throw new Http.Fail(400, m("Please enter estimated hours.", "እባክዎ የሚገመተውን ሰዓት ያስገቡ።"));
                    }
                    o.estimateTime = money(hours);
                    o.estimatePrice = money(Math.max(minimumCharge(), hours * rate(p, o)));
                }
                o.notes = r.param("notes");
                o.status = "Accepted";
                return reply(200, m("Your quote has been sent to the customer. You will be notified when the customer confirms.",
                        "ዋጋዎ ለደንበኛው ተልኳል። ደንበኛው ሲያረጋግጥ ይነገርዎታል።"));
            case "orderReject":
                answerable(o);
                o.reason = r.required("reason", m("The reason should not be empty.", "ምክንያቱ ባዶ መሆን የለበትም።"));
                o.status = "Rejected";
                return reply(200, m("The request has been rejected.", "ጥያቄው ውድቅ ተደርጓል።"));
            case "spConfirmOrder":
                need(o, "Confirmed");
                o.spConfirmed = true;
                return reply(200, m("Thank you for confirming. Please be on time.", "ስላረጋገጡ እናመሰግናለን። እባክዎ በሰዓቱ ይድረሱ።"));
            case "cancelOrder":
                need(o, o.status.equals("Accepted") || o.status.equals("On the Way") ? o.status : "Confirmed");
                o.reason = r.required("reason", m("The reason should not be empty.", "ምክንያቱ ባዶ መሆን የለበትም።"));
                o.status = "Cancelled";
                o.cancelledBy = "provider";
                return reply(200, m("The order has been cancelled.", "ትዕዛዙ ተሰርዟል።"));
            case "changeOrderStatus":
                return changeStatus(o, or(r.param("status"), ""), r.param("additional_cost"));
            case "paymentReceived":
                need(o, "Payment Pending");
                refuse(!o.customerPaid, 400, m("The customer has not paid for this order yet.", "ደንበኛው ለዚህ ትዕዛዝ ገና አልከፈለም።"));
                complete(o, true);
                return reply(200, m("Payment acknowledged. Thank you.", "ክፍያው ተረጋግጧል። እናመሰግናለን።"));
            default: // rateCustomer
                need(o, o.status.equals("Payment Pending") ? o.status : "Completed");
                Double rating = number(r.param("rating"));
                refuse(rating == null || rating < 1 || rating > 5, 400, m("Rating should be between 1-5.", "ደረጃው ከ1 እስከ 5 መሆን አለበት።"));
                refuse(o.cpRating, 400, m("You have rated this customer for this order already.", "ለዚህ ትዕዛዝ ደንበኛውን አስቀድመው ደረጃ ሰጥተዋል።"));
                o.cpRating = true;
                o.customerRating = rating.intValue();
                o.ratingNote = r.param("note");
                return reply(200, m("Thank you for rating the customer.", "ደንበኛውን ደረጃ ስለሰጡ እናመሰግናለን።"));
        }
    }

    /** Confirmed, On the Way, Started, Completed one step at a time; Completed prices the work and leaves the order Payment Pending. */
    private JsonObject changeStatus(Order o, String status, String additionalCost) {
        int from = STEPS.indexOf(o.status);
        if (from < 0 || STEPS.indexOf(status) != from + 1) {
            need(o, o.status.equals("Cancelled") ? "Confirmed" : o.status);
            throw new Http.Fail(400, String.format(m("The order can not go from %s to %s.", "ትዕዛዙ ከ%s ወደ %s ሊሄድ አይችልም።"), o.status, status));
        }
        long now = System.currentTimeMillis();
        if (status.equals("Started")) {
            o.startedAt = now;
        }
        if (status.equals("Completed")) {
            Double extra = or(additionalCost, "").trim().isEmpty() ? Double.valueOf(0) : number(additionalCost);
            if (extra == null || extra < 0) {
                throw new Http.Fail(400, m("Please enter the additional cost", "እባክዎ ተጨማሪ ወጪውን ያስገቡ"));
            }
            long minutes = Math.max(1, (now - o.startedAt + 59999) / 60000);
            double price = o.details.has("price") ? o.details.get("price").getAsDouble()
                    : Math.max(minimumCharge(), rate(providers.get(o.providerId), o) * minutes / 60.0);
            o.additionalCost = extra;
            o.actualTime = String.valueOf(minutes);
            o.actualPrice = Math.round((price + extra) * 100) / 100.0;
            status = "Payment Pending";
        }
        o.status = status;
        return reply(200, String.format(m("The order is now %s.", "ትዕዛዙ አሁን %s ነው።"), status));
    }

    /** Paid and done: the wallet is settled (commission owed on cash, earnings less commission online) and a first paid order pays the referral bonuses. */
    private void complete(Order o, boolean cash) {
        Provider p = providers.get(o.providerId);
        double commission = o.actualPrice * catalogue.get("commissionPercent").getAsDouble() / 100.0;
        p.wallet += cash ? -commission : o.actualPrice - commission;
        o.status = "Completed";
        if (p.referredBy != null && !p.referralRewarded) {
            p.referralRewarded = true;
            JsonObject terms = catalogue.getAsJsonObject("referral");
            bonus(providers.get(p.referredBy), terms.get("referrerValue").getAsInt());
            bonus(p, terms.get("refferredToValue").getAsInt());
        }
    }

    private void bonus(Provider p, int amount) {
        p.referralBonus += amount;
        p.wallet += amount;
        notify(p, pm(p, String.format("You earned a referral bonus of Birr %d.", amount), String.format("የ%d ብር የሪፈራል ጉርሻ አግኝተዋል።", amount)));
    }

    /** Accept and reject need an open request: 465 once the customer cancelled it, 466 once its time ran out. */
    private void answerable(Order o) {
        if (o.status.equals("Expired")) {
            throw new Http.Fail(466, m("This request has expired.", "የዚህ ጥያቄ ጊዜ አልፏል።"));
        }
        need(o, "Pending");
    }

    /** 465 for a cancelled order, 400 for any other status than the one needed. */
    private void need(Order o, String status) {
        refuse(o.status.equals("Cancelled"), 465, "customer".equals(o.cancelledBy)
                ? m("The customer has cancelled this order.", "ደንበኛው ይህን ትዕዛዝ ሰርዘዋል።") : m("This order has been cancelled.", "ይህ ትዕዛዝ ተሰርዟል።"));
        refuse(!o.status.equals(status), 400, String.format(m("This can not be done while the order is %s.", "ትዕዛዙ %s ላይ እያለ ይህ ሊደረግ አይችልም።"), o.status));
    }

    /** A request whose time ran out is Expired. */
    private Order refresh(Order o) {
        o.status = o.status.equals("Pending") && System.currentTimeMillis() >= o.requestExpiresAt ? "Expired" : o.status;
        return o;
    }

    private Order order(String id) {
        if (id == null || !orders.containsKey(id)) {
            throw new IllegalArgumentException("no such order: " + id);
        }
        return orders.get(id);
    }

    private Order expect(String id, String status) {
        Order o = refresh(order(id));
        if (!o.status.equals(status)) {
            throw new IllegalStateException("order " + id + " is " + o.status + ", not " + status);
        }
        return o;
    }

    private Order providerOrder(Provider p, String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null || !o.providerId.equals(p.id)) {
            throw new Http.Fail(404, m("Order not found.", "ትዕዛዙ አልተገኘም።"));
        }
        return refresh(o);
    }

    /** The provider's jobs (orders the customer confirmed): upcoming by time, past latest first. */
    private JsonObject myOrders(Provider p, String message) {
        List<Order> upcoming = new ArrayList<>();
        List<Order> past = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.providerId.equals(p.id) && o.confirmed) {
                (STEPS.subList(0, 3).contains(o.status) ? upcoming : past).add(o);
            }
        }
        Comparator<Order> bySchedule = (a, b) -> Long.compare(a.scheduleTime, b.scheduleTime);
        Collections.sort(upcoming, bySchedule);
        Collections.sort(past, Collections.reverseOrder(bySchedule));
        JsonArray up = new JsonArray();
        JsonArray done = new JsonArray();
        for (Order o : upcoming) {
            up.add(orderJson(o));
        }
        for (Order o : past) {
            done.add(orderJson(o));
        }
        return ok(message, obj("upcoming", up, "past", done));
    }

    /** One order as both myorders.Order (customer_id) and orderdetails.Data (customer, job_request_time_out) read it. */
    private JsonObject orderJson(Order o) {
        JsonObject customer = obj("_id", "cust-" + phoneDigits("", o.customerPhone), "name", o.customerName, "phoneNo", o.customerPhone);
        JsonObject category = obj("_id", o.category.get("_id"), "name", o.category.get("name"), "subcategories", arr(o.subcategory));
        return obj("_id", o.id, "customer", customer, "customer_id", customer, "instructions", o.instructions,
                "address", obj("location", o.location, "locationLongLat", arr(o.lng, o.lat)),
                "schedule_time", iso(o.scheduleTime), "orderType", o.later ? "later" : "now", "category_response", arr(category),
                "is_deleted", false, "started", o.startedAt > 0, "completed", o.actualTime != null,
                "actual_price", o.actualPrice, "actual_time", o.actualTime, "estimate_time", o.estimateTime, "estimate_price", o.estimatePrice,
                "order_status", o.status, "additional_cost", o.additionalCost, "based_on_inspection", o.basedOnInspection,
                "customer_paid", o.customerPaid, "cp_rating", o.cpRating, "notes", o.notes, "reason", o.reason,
                "details", o.details.has("price") ? arr(o.details) : arr(),
                "job_request_time_out", o.status.equals("Pending") ? Math.max(0, o.requestExpiresAt - System.currentTimeMillis()) : 0);
    }

    /** The provider's hourly rate for the order's subcategory, the minimum charge when none was set. */
    private double rate(Provider p, Order o) {
        Double rate = p.services.get(o.subcategory.get("_id").getAsString());
        return rate == null || rate <= 0 ? minimumCharge() : rate;
    }

    private double minimumCharge() {
        return catalogue.get("minimumCharge").getAsDouble();
    }

    /** Each detail count times its unit price, all times the area where the details give one. */
    private static double fixedPrice(JsonObject sub, JsonObject details) {
        double sum = 0;
        for (Map.Entry<String, JsonElement> e : sub.getAsJsonObject("prices").entrySet()) {
            sum += or(number(str(details.get(e.getKey()))), 0.0) * e.getValue().getAsDouble();
        }
        return sum * or(number(str(details.get("area"))), 1.0);
    }

    /** {category, subcategory} of the catalogue for a subcategory's _id or name, or null. */
    private JsonObject[] subcategory(String idOrName) {
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subcategories")) {
                JsonObject sub = s.getAsJsonObject();
                if (sub.get("_id").getAsString().equals(idOrName) || sub.get("name").getAsString().equalsIgnoreCase(idOrName)) {
                    return new JsonObject[]{c.getAsJsonObject(), sub};
                }
            }
        }
        return null;
    }

    /** The catalogue as CategoriesData reads it: categories with the _id and name of their subcategories. */
    private JsonArray catalogueForApp() {
        JsonArray data = new JsonArray();
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            JsonArray subs = new JsonArray();
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subcategories")) {
                subs.add(obj("_id", s.getAsJsonObject().get("_id"), "name", s.getAsJsonObject().get("name")));
            }
            data.add(obj("_id", c.getAsJsonObject().get("_id"), "name", c.getAsJsonObject().get("name"), "subcategories", subs));
        }
        return data;
    }

    /** translations.json as TranslationsData reads it: the "None" tables at the top, each page's under its key (SignInPage as signInPage). */
    private JsonObject translations() {
        JsonObject d = obj("defaultLanguage", texts.get("defaultLanguage"));
        for (Map.Entry<String, JsonElement> page : texts.entrySet()) {
            if (!page.getValue().isJsonObject()) {
                continue;
            }
            JsonObject english = new JsonObject();
            JsonObject amharic = new JsonObject();
            for (Map.Entry<String, JsonElement> t : page.getValue().getAsJsonObject().entrySet()) {
                english.addProperty(t.getKey(), t.getKey());
                if (!t.getValue().getAsString().isEmpty()) {
                    amharic.add(t.getKey(), t.getValue());
                }
            }
            String key = page.getKey();
            if (key.equals("None")) {
                d.add("english", english);
                d.add("amharic", amharic);
            } else {
                d.add(Character.toLowerCase(key.charAt(0)) + key.substring(1), obj("english", english, "amharic", amharic));
            }
        }
        return d;
    }

    // ------------------------------------------------------------------ pushes and notifications

    /** Records the notification for the provider and returns the data map that FCM would carry to the provider's device. */
    private Map<String, String> push(Provider p, Order o, String type, String message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("notificationType", type);
        if (o != null) {
            data.put("orderId", o.id);
            data.put("orderType", o.later ? "later" : "now");
        }
        data.put("notificationMessage", message);
        notify(p, message);
        // Nothing reaches FCM or any device. The returned map is the whole push, so a caller must
        // hand it to the app itself; the print only logs it.
        System.out.println("[push to " + or(p.deviceToken, "no device") + "] " + data);
        return data;
    }

    private void notify(Provider p, String message) {
        p.notifications.add(0, obj("_id", newId(), "message", message, "createdAt", iso(System.currentTimeMillis())));
    }

    private String requestMessage(Provider p, Order o) {
        return pm(p, String.format("New %s job request from %s (%s).", subName(p, o), o.customerName, when(p, o)),
                String.format("አዲስ የሥራ ጥያቄ፦ %s፣ ደንበኛ፦ %s (%s)።", subName(p, o), o.customerName, when(p, o)));
    }

    /** The order's subcategory in the provider's language (the Amharic of translations.json's None table, where it has one). */
    private String subName(Provider p, Order o) {
        String name = o.subcategory.get("name").getAsString();
        JsonElement amharic = texts.getAsJsonObject("None").get(name);
        return pm(p, name, amharic == null || amharic.getAsString().isEmpty() ? name : amharic.getAsString());
    }

    /** "now", or the appointment's date and time in Addis Ababa (without commas, see loginData). */
    private static String when(Provider p, Order o) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Africa/Addis_Ababa"));
        return o.later ? f.format(new Date(o.scheduleTime)) : pm(p, "now", "አሁን");
    }

    // ------------------------------------------------------------------ small helpers

    /** Refuses the request with this status and message when the condition holds. */
    private static void refuse(boolean when, int status, String message) {
        if (when) {
            throw new Http.Fail(status, message);
        }
    }

    private String m(String english, String amharic) {
        return lang.equals("AM") ? amharic : english;
    }

    private static String pm(Provider p, String english, String amharic) {
        return "AM".equals(p.preferredLanguage) ? amharic : english;
    }

    private static JsonObject reply(int status, String message) {
        return obj("statusCode", status, "message", message);
    }

    private static JsonObject ok(String message, JsonElement data) {
        return obj("statusCode", 200, "message", message, "data", data);
    }

    /** JSON text that a field carries: an array or an object as asked, else 400. */
    private JsonElement parse(String text, String field, boolean array) {
        JsonElement e;
        try {
            e = new JsonParser().parse(text);
        } catch (RuntimeException bad) {
            e = null;
        }
        if (e == null || (array ? !e.isJsonArray() : !e.isJsonObject())) {
            throw new Http.Fail(400, m("Invalid value for ", "ትክክል ያልሆነ ዋጋ፦ ") + field);
        }
        return e;
    }

    private static String str(JsonElement e) {
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static <T> T or(T value, T fallback) {
        return value == null ? fallback : value;
    }

    /** 250.0 as "250", 12.5 as "12.50". */
    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    /** Compares dotted versions number by number: "1.0.10" is above "1.0.9". */
    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\D+");
        String[] y = b.trim().split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** 24 hex digits, like the ids of the real backend. */
    private String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** SHA-256 of the salt and the password. */
    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject resource(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource /backend/" + name);
            }
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
