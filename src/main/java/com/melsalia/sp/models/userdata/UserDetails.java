/*
 * Mirrors the service provider's profile as sent in JSON. Each field is bound by @SerializedName
 * to a key that sometimes differs from the Java name, such as "_id" for id and "operating_hours"
 * for operatingHours. Gson fills the fields directly, and the getters and setters only read and
 * replace them, with no checks or copies. Nested values (ProfilePicURL, OperatingHours,
 * IsAvailable, Address, Service) are model types from this same package.
 */
package com.melsalia.sp.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDetails {

    /**
     * The three verification flags and firstTimeLogin are boxed Booleans that stay null when their
     * keys are absent. Unboxing them without a null check throws NullPointerException.
     */
    @Expose
    @SerializedName("emailVerified")
    private Boolean emailVerified;
    @Expose
    @SerializedName("phoneVerified")
    private Boolean phoneVerified;
    @Expose
    @SerializedName("adminVerified")
    private Boolean adminVerified;
    /**
     * This is a nested object, not a string. Gson expects a JSON object under "profilePicURL" and
     * fails with a JsonSyntaxException if the server sends a plain string there.
     */
    @Expose
    @SerializedName("profilePicURL")
    private ProfilePicURL profilePicURL;
    /**
     * Bound to the JSON key "_id". Renaming the field is harmless, but the annotation string must
     * stay as it is or the value will no longer be read.
     */
    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("countryCode")
    private String countryCode;
    @Expose
    @SerializedName("phoneNo")
    private String phoneNo;
    @Expose
    @SerializedName("newNumber")
    private String newNumber;
    /**
     * Declared as Integer, so a fractional value such as 4.5 under "rating" makes Gson's parse
     * fail with a JsonSyntaxException instead of being rounded.
     */
    @Expose
    @SerializedName("rating")
    private Integer rating;
    @Expose
    @SerializedName("availabilityStatus")
    private String availabilityStatus;
    /**
     * Read from the snake_case key "operating_hours" even though the field name is camelCase.
     */
    @Expose
    @SerializedName("operating_hours")
    private OperatingHours operatingHours;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("isAvailable")
    private IsAvailable isAvailable;
    /**
     * Starts empty so a profile without a "services" key yields an empty list. Gson keeps this
     * default because it builds the object through the implicit no-argument constructor, but an
     * explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("services")
    private List<Service> services = new ArrayList<Service>();
    @Expose
    @SerializedName("address")
    private Address address;
    @Expose
    @SerializedName("firstTimeLogin")
    private Boolean firstTimeLogin;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Has the same empty-list default as services. The list holds the numbers in the order they
     * appear in the JSON array, and nothing here fixes their count or order.
     */
    @Expose
    @SerializedName("currentLocation")
    private List<Double> currentLocation = new ArrayList<Double>();
    /**
     * Unlike the other flags, this defaults to false, so getNot_latest_app_version returns false
     * rather than null when the key is missing.
     */
    @Expose
    @SerializedName("not_latest_app_version")
    private Boolean not_latest_app_version = false;

    /**
     * The keys "referral_code" and "referalBonus" are spelled differently and must match the
     * server's JSON exactly. Changing the spelling in either annotation would stop that value from
     * being read.
     */
    @Expose
    @SerializedName("referral_code")
    private String referral_code;

    @Expose
    @SerializedName("referalBonus")
    private Integer referalBonus;


    @Expose
    @SerializedName("registeredFrom")
    private String registeredFrom;
    @Expose
    @SerializedName("preferredLanguage")
    private String preferredLanguage;
    /**
     * A boxed Double that is null when the key is absent, so callers that unbox it must check for
     * null first.
     */
    @Expose
    @SerializedName("wallet")
    private Double wallet;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The _id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return The countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @param countryCode The countryCode
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return The phoneNo
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * @param phoneNo The phoneNo
     */
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * @return The newNumber
     */
    public String getNewNumber() {
        return newNumber;
    }

    /**
     * @param newNumber The newNumber
     */
    public void setNewNumber(String newNumber) {
        this.newNumber = newNumber;
    }

    /**
     * @return The rating
     */
    public Integer getRating() {
        return rating;
    }

    /**
     * @param rating The rating
     */
    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /**
     * @return The operatingHours
     */
    public OperatingHours getOperatingHours() {
        return operatingHours;
    }

    /**
     * @param operatingHours The operating_hours
     */
    public void setOperatingHours(OperatingHours operatingHours) {
        this.operatingHours = operatingHours;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The isAvailable
     */
    public IsAvailable getIsAvailable() {
        return isAvailable;
    }

    /**
     * @param isAvailable The isAvailable
     */
    public void setIsAvailable(IsAvailable isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * @return The services
     */
    public List<Service> getServices() {
        // Returns the stored list, not a copy, so adding or removing services through it changes
        // this profile directly.
        return services;
    }

    /**
     * @param services The services
     */
    public void setServices(List<Service> services) {
        // Accepts null, which replaces the empty default; later getServices calls then return
        // null.
        this.services = services;
    }

    /**
     * @return The profilePicURL
     */
    public ProfilePicURL getProfilePicURL() {
        return profilePicURL;
    }

    /**
     * @param profilePicURL The profilePicURL
     */
    public void setProfilePicURL(ProfilePicURL profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    /**
     * @return The address
     */
    public Address getAddress() {
        return address;
    }

    /**
     * @param address The address
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    public Boolean getAdminVerified() {
        return adminVerified;
    }

    public void setAdminVerified(Boolean adminVerified) {
        this.adminVerified = adminVerified;
    }

    public Boolean getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(Boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public Boolean getFirstTimeLogin() {
        return firstTimeLogin;
    }

    public void setFirstTimeLogin(Boolean firstTimeLogin) {
        this.firstTimeLogin = firstTimeLogin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Works like getServices: the caller receives the live list, not a copy.
     */
    public List<Double> getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(List<Double> currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Boolean getNot_latest_app_version() {
        return not_latest_app_version;
    }

    public void setNot_latest_app_version(Boolean not_latest_app_version) {
        this.not_latest_app_version = not_latest_app_version;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public Integer getReferalBonus() {
        return referalBonus;
    }

    public void setReferalBonus(Integer referalBonus) {
        this.referalBonus = referalBonus;
    }

    public String getRegisteredFrom() {
        return registeredFrom;
    }

    public void setRegisteredFrom(String registeredFrom) {
        this.registeredFrom = registeredFrom;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public Double getWallet() {
        return wallet;
    }

    public void setWallet(Double wallet) {
        this.wallet = wallet;
    }
}
