/*
 * Root of the translations payload. Gson fills it from JSON: top-level english and amharic maps, a
 * defaultLanguage string, and one nested object per screen or dialog, each holding its own english
 * and amharic maps. Any key missing from the JSON leaves its field null, so callers must check
 * both the page object and its language map before reading an entry. Map values are plain Objects
 * from Gson's default mapping and need casting. The class only stores and returns references; it
 * does not choose a language or look up keys itself.
 */
package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Data {

    @SerializedName("english")
    @Expose
    private Map<String, Object> english;
    @SerializedName("amharic")
    @Expose
    private Map<String, Object> amharic;
    /**
     * Stored exactly as received; nothing checks that it names english or amharic, or that it is
     * non-null.
     */
    @SerializedName("defaultLanguage")
    @Expose
    private String defaultLanguage;
    /**
     * Each page field deserializes into its own class, although every one of them has the same
     * english/amharic shape. Supporting a new page therefore means a new field with its JSON key
     * here, a class for it, and accessors.
     */
    @SerializedName("signInPage")
    @Expose
    private SignInPage signInPage;
    @SerializedName("signUpPage")
    @Expose
    private SignUpPage signUpPage;
    @SerializedName("forgotPasswordPage")
    @Expose
    private ForgotPasswordPage forgotPasswordPage;
    @SerializedName("homePage")
    @Expose
    private HomePage homePage;
    @SerializedName("profilePage")
    @Expose
    private ProfilePage profilePage;
    @SerializedName("newRequestDialog")
    @Expose
    private NewRequestDialog newRequestDialog;
    @SerializedName("newJobDetailPage")
    @Expose
    private NewJobDetailPage newJobDetailPage;
    @SerializedName("cancelJobPage")
    @Expose
    private CancelJobPage cancelJobPage;
    @SerializedName("onGoingJobPage")
    @Expose
    private OnGoingJobPage onGoingJobPage;
    @SerializedName("serviceDetailPage")
    @Expose
    private ServiceDetailPage serviceDetailPage;
    @SerializedName("rateReviewDialog")
    @Expose
    private RateReviewDialog rateReviewDialog;
    @SerializedName("serviceHistoryPage")
    @Expose
    private ServiceHistoryPage serviceHistoryPage;
    @SerializedName("customerSupportPage")
    @Expose
    private CustomerSupportPage customerSupportPage;
    /**
     * The JSON key is spelled verityPhoneNumberPage. The SerializedName string must match the
     * server's key exactly, while the field and accessor names can be renamed freely without
     * changing the mapping.
     */
    @SerializedName("verityPhoneNumberPage")
    @Expose
    private VerityPhoneNumberPage verityPhoneNumberPage;
    @SerializedName("finishSignUpPage")
    @Expose
    private FinishSignUpPage finishSignUpPage;
    @SerializedName("mapsPage")
    @Expose
    private MapsPage mapsPage;
    @SerializedName("changePasswordPage")
    @Expose
    private ChangePasswordPage changePasswordPage;

    /**
     * No args constructor for use in serialization
     *
     */
    public Data() {
    }

    /**
     * Returns the stored map itself rather than a copy, so a caller's changes to it show up in
     * this object.
     */
    public Map<String, Object> getEnglish() {
        return english;
    }

    public void setEnglish(Map<String, Object> english) {
        this.english = english;
    }

    public Map<String, Object> getAmharic() {
        return amharic;
    }

    public void setAmharic(Map<String, Object> amharic) {
        this.amharic = amharic;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Accepts any string or null without checking it.
     */
    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public SignInPage getSignInPage() {
        return signInPage;
    }

    public void setSignInPage(SignInPage signInPage) {
        this.signInPage = signInPage;
    }

    public SignUpPage getSignUpPage() {
        return signUpPage;
    }

    public void setSignUpPage(SignUpPage signUpPage) {
        this.signUpPage = signUpPage;
    }

    public ForgotPasswordPage getForgotPasswordPage() {
        return forgotPasswordPage;
    }

    public void setForgotPasswordPage(ForgotPasswordPage forgotPasswordPage) {
        this.forgotPasswordPage = forgotPasswordPage;
    }

    public HomePage getHomePage() {
        return homePage;
    }

    public void setHomePage(HomePage homePage) {
        this.homePage = homePage;
    }

    public ProfilePage getProfilePage() {
        return profilePage;
    }

    public void setProfilePage(ProfilePage profilePage) {
        this.profilePage = profilePage;
    }

    public NewRequestDialog getNewRequestDialog() {
        return newRequestDialog;
    }

    public void setNewRequestDialog(NewRequestDialog newRequestDialog) {
        this.newRequestDialog = newRequestDialog;
    }

    public NewJobDetailPage getNewJobDetailPage() {
        return newJobDetailPage;
    }

    public void setNewJobDetailPage(NewJobDetailPage newJobDetailPage) {
        this.newJobDetailPage = newJobDetailPage;
    }

    public CancelJobPage getCancelJobPage() {
        return cancelJobPage;
    }

    public void setCancelJobPage(CancelJobPage cancelJobPage) {
        this.cancelJobPage = cancelJobPage;
    }

    public OnGoingJobPage getOnGoingJobPage() {
        return onGoingJobPage;
    }

    public void setOnGoingJobPage(OnGoingJobPage onGoingJobPage) {
        this.onGoingJobPage = onGoingJobPage;
    }

    public ServiceDetailPage getServiceDetailPage() {
        return serviceDetailPage;
    }

    public void setServiceDetailPage(ServiceDetailPage serviceDetailPage) {
        this.serviceDetailPage = serviceDetailPage;
    }

    public RateReviewDialog getRateReviewDialog() {
        return rateReviewDialog;
    }

    public void setRateReviewDialog(RateReviewDialog rateReviewDialog) {
        this.rateReviewDialog = rateReviewDialog;
    }

    public ServiceHistoryPage getServiceHistoryPage() {
        return serviceHistoryPage;
    }

    public void setServiceHistoryPage(ServiceHistoryPage serviceHistoryPage) {
        this.serviceHistoryPage = serviceHistoryPage;
    }

    public CustomerSupportPage getCustomerSupportPage() {
        return customerSupportPage;
    }

    public void setCustomerSupportPage(CustomerSupportPage customerSupportPage) {
        this.customerSupportPage = customerSupportPage;
    }

    public VerityPhoneNumberPage getVerityPhoneNumberPage() {
        return verityPhoneNumberPage;
    }

    public void setVerityPhoneNumberPage(VerityPhoneNumberPage verityPhoneNumberPage) {
        this.verityPhoneNumberPage = verityPhoneNumberPage;
    }

    public FinishSignUpPage getFinishSignUpPage() {
        return finishSignUpPage;
    }

    public void setFinishSignUpPage(FinishSignUpPage finishSignUpPage) {
        this.finishSignUpPage = finishSignUpPage;
    }

    public MapsPage getMapsPage() {
        return mapsPage;
    }

    public void setMapsPage(MapsPage mapsPage) {
        this.mapsPage = mapsPage;
    }

    /**
     * Null when the JSON has no changePasswordPage key, like every other page getter here.
     */
    public ChangePasswordPage getChangePasswordPage() {
        return changePasswordPage;
    }

    public void setChangePasswordPage(ChangePasswordPage changePasswordPage) {
        this.changePasswordPage = changePasswordPage;
    }

}
