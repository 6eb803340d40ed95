package com.melsalia.sp.models.geoCode;

/**
 * Southwest corner of a viewport: {"lat":9.02,"lng":38.73}, a point like any other.
 */
public class Southwest extends Location {
}
