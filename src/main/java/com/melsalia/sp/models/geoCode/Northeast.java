package com.melsalia.sp.models.geoCode;

/**
 * Northeast corner of a viewport: {"lat":9.04,"lng":38.75}, a point like any other.
 */
public class Northeast extends Location {
}
