/*
 * Declares the server endpoints as a Retrofit 1 interface. Each annotated method names an HTTP
 * verb and a path, which is appended to the endpoint of the RestAdapter that built the proxy, as
 * RestClient does. Almost every call sends the UI language in a "preferredLanguage" header and the
 * session token in an "authorization" header. Login, registration, password reset, document
 * upload, service and translation lookups and reverse geocoding are sent without the token.
 * Methods that take a Callback return at once and report the result on it, while the one method
 * with a return value runs synchronously on the calling thread.
 */
package com.melsalia.sp.retrofit;

import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.documents.DocumentRes;
import com.melsalia.sp.models.geoCode.GetGeoCode;
import com.melsalia.sp.models.notificationscreen.NotificationData;
import com.melsalia.sp.models.odersdata.myorders.MyBookings;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;
import com.melsalia.sp.models.odersdata.orderdetailsonly.OrderDetailOlny;
import com.melsalia.sp.models.refferaldetails.RefferalDetails;
import com.melsalia.sp.models.servicesdata.CategoriesData;
import com.melsalia.sp.models.translations.TranslationsData;
import com.melsalia.sp.models.userdata.LoginData;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Retrofit interface used to make api calls
 */

public interface ApiService {


    /**
     * Sends no authorization header, so it works before the user has a session.
     */
    @GET("/service_provider/getServices")
    void GetServices(@Header("preferredLanguage") String preferredLanguage, Callback<CategoriesData> CategoriesDataCallback);

    /**
     * Sends the stored token as the authorization header to resume a session, with the device
     * token and app version as form fields.
     */
    @FormUrlEncoded
    @POST("/service_provider/loginViaAccessToken")
    void LoginViaAccessToken(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("deviceToken") String deviceToken,
                             @Field("appVersion") String appVersion, Callback<LoginData> loginNormalClass);

    /**
     * Identifies the account by the countryCode and phoneNo fields together with the password; no
     * email field is sent.
     */
    @FormUrlEncoded
    @POST("/service_provider/login")
    void LoginWithEmail(@Header("preferredLanguage") String preferredLanguage, @Field("password") String password,
                        @Field("deviceType") String deviceType,
                        @Field("countryCode") String countryCode,
                        @Field("phoneNo") String phoneNo,
                        @Field("appVersion") String appVersion, @Field("deviceToken") String deviceToken, Callback<LoginData> callback);

    /**
     * Sends each params entry as its own text part, the picture as the "profilePic" file part and
     * the services as a single string part. UpdateUserDetailsWithoutImage posts to the same path
     * without the picture part.
     */
    @Multipart
    @POST("/service_provider/updateServiceProvider")
    void UpdateUserDetails(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @PartMap Map<String, TypedString> params,
                           @Part("profilePic") TypedFile file,
                           @Part("services") String listString,
                           Callback<LoginData> callback);

    @Multipart
    @POST("/service_provider/updateServiceProvider")
    void UpdateUserDetailsWithoutImage(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @PartMap Map<String, TypedString> params,
                                       @Part("services") String listString,
                                       Callback<LoginData> callback);

    /**
     * Registration sends no authorization header; every field travels through the part map.
     */
    @Multipart
    @POST("/service_provider/register")
    void RegisterUser(@Header("preferredLanguage") String preferredLanguage, @PartMap Map<String, TypedString> params,
                      Callback<LoginData> callback);

    @FormUrlEncoded
    @PUT("/service_provider/rateCustomer")
    void rateCustomer(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Field("orderId") String id, @Field("rating") int rating, @Field("note") String note, Callback<CommonResponse> callback);



    /**
     * basedOnInspection is a boxed Boolean and estimateHours is a string; both are sent as form
     * fields alongside the order id.
     */
    @FormUrlEncoded
    @PUT("/service_provider/orderAccept")
    void AcceptOrder(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("orderId") String id, @Field("basedOnInspection") Boolean basedOnInspection, @Field("estimateHours") String estimateHours,
                     @Field("notes") String notes, Callback<CommonResponse> callback);

    @FormUrlEncoded
    @PUT("/service_provider/orderReject")
    void RejectOrder(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Field("orderId") String id, @Field("reason") String reason, Callback<CommonResponse> callback);

    @FormUrlEncoded
    @PUT("/service_provider/spConfirmOrder")
    void spConfirmOrderOrders(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Field("orderId") String id, Callback<CommonResponse> callback);

    @FormUrlEncoded
    @PUT("/service_provider/changeAvailabilityStatus")
    void changeAvailabilityStatus(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("availabilityStatus") String availabilityStatus, Callback<CommonResponse> callback);

    @FormUrlEncoded
    @PUT("/service_provider/changePreferredLanguage")
    void changePreferredLanguage(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("preferredLanguage") String language, Callback<CommonResponse> callback);


    @FormUrlEncoded
    @PUT("/service_provider/logout")
    void Logout(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Field("dummy") String logout, Callback<CommonResponse> callback);

    @FormUrlEncoded
    @PUT("/service_provider/changePassword")
    void changePassword(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword, Callback<CommonResponse> callback);

    /**
     * Has no Callback and returns the response, so Retrofit runs it synchronously on the calling
     * thread and throws RetrofitError on failure. On Android it must not be called from the main
     * thread.
     */
    @FormUrlEncoded
    @PUT("/service_provider/updateCurrentLocation")
    CommonResponse UpdatedSPLocation(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Field("locationLat") double locationLat, @Field("locationLong") double locationLong);

    /**
     * The email travels in the query string, and no token is sent.
     */
    @GET("/service_provider/forgot_password")
    void ForgotPassword(@Header("preferredLanguage") String preferredLanguage, @Query("email") String email, Callback<CommonResponse> callback);


    @GET("/service_provider/getNotifications")
    void getNotifications(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, Callback<NotificationData> callback);

    @GET("/service_provider/resendVerifyOTP")
    void ResendVarifyOTP(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, Callback<CommonResponse> callback);

    /**
     * The code travels as the "OTP" query parameter, while the String passed as obj becomes the
     * PUT body, serialized by the adapter's converter.
     */
    @PUT("/service_provider/verifyOTP")
    void VarifyOTP(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String authorization, @Query("OTP") String otp, @Body String obj, Callback<CommonResponse> callback);

    /**
     * getOrderDetails and getOrderDetailsOnly take the same orderId query but call different paths
     * and deserialize into different response types.
     */
    @GET("/service_provider/getOrderDetails")
    void getOrderDetails(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Query("orderId") String orderId, Callback<OrderDetailData> callback);

    @GET("/service_provider/getOnlyOrderDetails")
    void getOrderDetailsOnly(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Query("orderId") String orderId, Callback<OrderDetailOlny> callback);

    @FormUrlEncoded
    @PUT("/service_provider/cancelOrder")
    void cancelOrders(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("orderId") String orderId, @Field("reason") String comments, Callback<CommonResponse> callback);

    /**
     * Each map entry becomes a file part named by its key; no authorization header is sent.
     */
    @Multipart
    @POST("/service_provider/uploadDocuments")
    void uploadDocuments(@Header("preferredLanguage") String preferredLanguage, @PartMap Map<String, TypedFile> files, Callback<DocumentRes> callback);

    @GET("/service_provider/getMyOrders")
    void getAllOrders(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, Callback<MyBookings> callback);

    /**
     * This overload has no preferredLanguage header and no additional cost. Both overloads share
     * the path, and Java picks between them by the argument list at the call site.
     */
    @FormUrlEncoded
    @PUT("/service_provider/changeOrderStatus")
    void changeOrderStatus(@Header("authorization") String accessToken, @Field("orderId") String orderId, @Field("status") String status, Callback<CommonResponse> callback);

    /**
     * additional_cost is a boxed Double sent as a form field alongside the status.
     */
    @FormUrlEncoded
    @PUT("/service_provider/changeOrderStatus")
    void changeOrderStatus(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("orderId") String orderId, @Field("status") String status, @Field("additional_cost") Double additionalCost, Callback<CommonResponse> callback);

    @FormUrlEncoded
    @PUT("/service_provider/paymentReceived")
    void paymentReceived(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, @Field("orderId") String orderId, Callback<CommonResponse> callback);


    /**
     * Fetches the translation tables from the admin path rather than from service_provider.
     */
    @GET("/admin/getTranslationsData/serviceProvider")
    void getTranslationData(@Header("preferredLanguage") String preferredLanguage, Callback<TranslationsData> callback);

    @GET("/service_provider/spReferalDetails")
    void spReferalDetails(@Header("preferredLanguage") String preferredLanguage, @Header("authorization") String accessToken, Callback<RefferalDetails> callback);

    /**
     * The relative "/json" path only makes sense on the proxy from
     * RestClient.getGoogleApiInterface, whose endpoint is Config.GOOGLE_URL. Each map entry
     * becomes a query parameter, and no app headers are sent.
     */
    @GET("/json")
    void reverseGeocodeResult(@QueryMap HashMap<String, String> map,
                              Callback<GetGeoCode> callback);


}
