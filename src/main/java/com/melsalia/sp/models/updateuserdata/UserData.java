package com.melsalia.sp.models.updateuserdata;

/**
 * The "userData" object of an update-user-data answer. The app reads nothing from it, so it has
 * no fields and Gson skips its contents.
 */
public class UserData {
}
