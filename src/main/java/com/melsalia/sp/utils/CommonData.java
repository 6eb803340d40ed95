/*
 * Keeps app-wide data in Paper storage: login, bookings, notifications, addresses, categories,
 * translations, preferences, the ongoing order, push payload, FCM token and two saved locations.
 * Static fields act as an in-memory cache for most of them. Most getters read storage only when
 * their cached field is empty, and each save sets the field and writes storage together, so the
 * two stay in step. Push data, the notification count and locations are read from storage on every
 * call. Paper must be initialised before any method runs, and ClearData wipes storage and then
 * re-initialises it.
 */
package com.melsalia.sp.utils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.melsalia.sp.models.addressess.AddressesData;
import com.melsalia.sp.models.notificationscreen.NotificationData;
import com.melsalia.sp.models.odersdata.myorders.MyBookings;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;
import com.melsalia.sp.models.preference.Preference;
import com.melsalia.sp.models.servicesdata.CategoriesData;
import com.melsalia.sp.models.translations.TranslationsData;
import com.melsalia.sp.models.userdata.LoginData;

import io.paperdb.Paper;

import java.util.Map;

public class CommonData implements Constants {

    /**
     * Cached copies of stored entries. Null means not yet loaded or nothing stored, so the
     * matching getter reads storage again on its next call.
     */
    private static LoginData loginData;
    private static MyBookings myBookings;
    private static NotificationData notificationData;
    private static OrderDetailData orderDetailData;
    private static AddressesData addressesData;
    private static CategoriesData categoriesData;
    private static TranslationsData translationsData;
    private static Preference preference;
    /**
     * Starts empty rather than null so getFCMToken can use isEmpty() as its not-yet-loaded test.
     */
    private static String FCMToken = "";
    private static LatLng cLatLng;
    private static Map<String, String> pushData = null;

    /**
     * Fallback coordinates returned by the location getters when nothing has been stored under
     * their keys.
     */
    private static Double DUMMY_LAT = -1.269304;
    private static Double DUMMY_LNG = 36.808607;


    private static LatLng cLatLngOnMap;

    public static LoginData getLoginData() {
        // If nothing is stored, read returns the null default and the field stays null, so every
        // call repeats the read until saveLoginData runs.
        if (loginData == null) {
            loginData = Paper.book().read("login_data", null);
        }
        return loginData;
    }

    public static void saveLoginData(LoginData loginData1) {
        loginData = loginData1;
        Paper.book().write("login_data", loginData);
    }


    public static NotificationData getNotificationData() {
        if (notificationData == null) {
            notificationData = Paper.book().read("notification_data_", null);
        }
        return notificationData;
    }

    public static void saveNotificationData(NotificationData notificationData1) {
        notificationData = notificationData1;
        Paper.book().write("notification_data_", notificationData);
    }

    public static int getNotificationCount() {
        // Not cached: each call reads storage and returns 0 when no count was ever saved.
        return Paper.book().read("notification_count", 0);
    }

    public static void saveNotificationCount(int notificationCount) {
        Paper.book().write("notification_count", notificationCount);
    }

    public static MyBookings getMyBookingsData() {
        if (myBookings == null) {
            // The key string must stay exactly as written, since it is the only link to bookings
            // saved earlier.
            myBookings = Paper.book().read("my_bokkings", null);
        }
        return myBookings;
    }

    public static void saveMyBookingsData(MyBookings myBookings1) {
        myBookings = myBookings1;
        Paper.book().write("my_bokkings", myBookings);
    }

    public static Map<String,String> getPushData(){
        // Unlike the cached getters, this always reads storage and overwrites the field, so a
        // value written by savePushData is seen at once.
        pushData =   Paper.book().read("push_data", null);
        return pushData;
    }

    public static void savePushData(Map<String,String> pushData1) {
        pushData =  pushData1;
        Paper.book().write("push_data", pushData);
    }

    public static AddressesData getAddressesData() {
        if (addressesData == null) {
            addressesData = Paper.book().read("address_data", null);
        }
        return addressesData;
    }

    public static void saveAddressesData(AddressesData addressesData1) {
        addressesData = addressesData1;
        Paper.book().write("address_data", addressesData);
    }

    public static CategoriesData getCategoriesData() {
        if (categoriesData == null) {
            // The key includes a space; changing it would orphan categories already stored.
            categoriesData = Paper.book().read("categories _data", null);
        }
        return categoriesData;
    }

    public static void saveCategoriesData(CategoriesData categoriesData1) {
        categoriesData = categoriesData1;
        Paper.book().write("categories _data", categoriesData);
    }

    public static String getFCMToken() {
        // An empty cached token triggers a storage read. The default "" keeps the field non-null
        // when none is stored, so the read repeats until a token is saved.
        if (FCMToken.isEmpty()) {
            FCMToken = Paper.book().read("fcm_token", "");
        }
        return FCMToken;
    }

    public static void updateFCMToken(String FCMToken1) {
        FCMToken = FCMToken1;
        Paper.book().write("fcm_token", FCMToken);
    }

    public static LatLng getMapCurrentLocation() {
        // Latitude and longitude fall back independently, so a missing latitude key yields
        // DUMMY_LAT even if a longitude is stored. A new LatLng is built on every call.
        cLatLngOnMap = new LatLng(Paper.book().read("map_current_latitude", DUMMY_LAT), Paper.book().read("map_current_longitude", DUMMY_LNG));
        return cLatLngOnMap;
    }

    public static void updateMapCurrentLocation(Location location) {
        // A null location is ignored, leaving the previously stored coordinates, or the fallbacks,
        // in effect.
        if (location != null) {
            Paper.book().write("map_current_latitude", location.getLatitude());
            Paper.book().write("map_current_longitude", location.getLongitude());
        }
    }

    public static LatLng getCurrentLocation() {
        // Uses its own key pair, separate from the map location, so updating one never changes the
        // other.
        cLatLng = new LatLng(Paper.book().read("current_latitude", DUMMY_LAT), Paper.book().read("current_longitude", DUMMY_LNG));
        return cLatLng;
    }

    public static void updateCurrentLocation(Location location) {
        if (location != null) {
            Paper.book().write("current_latitude", location.getLatitude());
            Paper.book().write("current_longitude", location.getLongitude());
        }
    }

    public static TranslationsData getTranslationsData() {
        if (translationsData == null) {
            translationsData = Paper.book().read("translations_data", null);
        }
        return translationsData;
    }

    public static void saveTranslationsData(TranslationsData translationsData1) {
        translationsData = translationsData1;
        Paper.book().write("translations_data", translationsData);
    }

    public static Preference getPreference() {
        if (preference == null) {
            preference = Paper.book().read("preference", null);
        }
        return preference;
    }

    public static void savePreference(Preference preference1) {
        preference = preference1;
        Paper.book().write("preference", preference);
    }

    public static OrderDetailData getOnGoingOrderDetail() {
        if (orderDetailData == null) {
            orderDetailData = Paper.book().read("on_going_order_detail", null);
        }
        return orderDetailData;
    }

    public static void saveOnGoingOrderDetail(OrderDetailData orderDetailData1) {
        orderDetailData = orderDetailData1;
        Paper.book().write("on_going_order_detail", orderDetailData);
    }

    public static void deleteOnGoingOrderDetail() {
        // Clearing the field as well as the key keeps getOnGoingOrderDetail from returning the old
        // cached order.
        orderDetailData = null;
        Paper.book().delete("on_going_order_detail");
    }

    // Wipes all stored data but keeps the FCM token
    public static void ClearData(Context context) {
        // Read before destroy() wipes it. getFCMToken falls back to storage if the field is empty,
        // so the token survives even if it was never read this session.
        String fcm = getFCMToken();
        addressesData = null;
        loginData = null;
        categoriesData = null;
        myBookings = null;
        notificationData = null;
        orderDetailData = null;
        // Removes every key in the default book, including locations, counts and push data.
        // translationsData, preference and pushData are not reset above, so they keep their
        // in-memory values.
        Paper.book().destroy();
        // Re-initialised before updateFCMToken writes the saved token back into the emptied
        // storage.
        Paper.init(context);
        updateFCMToken(fcm);
    }

    public static void ClearSpecificKey(String key) {
        // Only the stored entry is removed. A value cached in one of the fields above is
        // untouched, so its getter still returns it.
        Paper.book().delete(key);
    }
}
