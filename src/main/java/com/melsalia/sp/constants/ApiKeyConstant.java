/*
 * Gathers fixed string key names as interface constants, so other classes can share these literals
 * instead of retyping them.
 */
package com.melsalia.sp.constants;

public interface ApiKeyConstant {

    String KEY = "key";
    String STREET_NUMBER = "street_number";
    String ROUTE = "route";
    String LOCALITY = "locality";
    String POSTAL_CODE = "postal_code";
    String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
    String COUNTRY = "country";
    String LATLNG = "latlng";
    String PLACE_ID = "place_id";
}
