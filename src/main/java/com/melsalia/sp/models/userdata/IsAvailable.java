package com.melsalia.sp.models.userdata;

import java.io.Serializable;

/**
 * The "isAvailable" object of the user details. The app reads nothing from it (availability
 * comes from availabilityStatus), so it has no fields and Gson skips its contents.
 */
public class IsAvailable implements Serializable {
}
