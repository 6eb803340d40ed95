/*
 * Wraps the payload of a user-data update response: the updated UserData plus a flag that Gson
 * reads from the "phoneNoUpdateRequest" key.
 */
package com.melsalia.sp.models.updateuserdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

	@Expose
    @SerializedName("userData")
	private UserData userData;
	/**
	 * This is a boxed Boolean that stays null when the key is absent, so callers must null-check
	 * it before unboxing.
	 */
	@Expose
    @SerializedName("phoneNoUpdateRequest")
	private Boolean phoneNoUpdateRequest;

	/**
	 * 
	 * @return
	 *     The phoneNoUpdateRequest
	 */
	public Boolean getPhoneNoUpdateRequest() {
		return phoneNoUpdateRequest;
	}

	/**
	 * 
	 * @param phoneNoUpdateRequest
	 *     The phoneNoUpdateRequest
	 */
	public void setPhoneNoUpdateRequest(Boolean phoneNoUpdateRequest) {
		this.phoneNoUpdateRequest = phoneNoUpdateRequest;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}
}
