/*
 * Holds app settings. getBaseURL picks the API base address from a fixed app mode, and a system
 * property can override it.
 */
package com.melsalia.sp.config;

public class Config {



    public enum AppMode {
        DEV,
        TEST,
        CLIENT,
        LIVE
    }

    /**
     * Fixed at LIVE; init reads this mode each time getBaseURL is called.
     */
    private static AppMode appMode = AppMode.LIVE;

    // The system properties sp.googleUrl and sp.baseUrl, when set, point the app at another server.
    public static String GOOGLE_URL = System.getProperty("sp.googleUrl", "https://maps.googleapis.com/maps/api/geocode");



    private static String BASE_URL = "";



    private static String FLURRY_KEY = "";



    private static String BROWSER_KEY = "";



    private static String GCM_PROJECT_NUMBER = "";



    public static String getBaseURL(){

        // BASE_URL starts empty and is only set here, so it must be read through getBaseURL and
        // not directly.
        init(appMode);

        // When the sp.baseUrl property is set, it wins over the address chosen for the mode.
        return System.getProperty("sp.baseUrl", BASE_URL);
    }


    
    /**
     * Sets BASE_URL for the given mode. The default branch leaves it unchanged.
     */
    private static void init(AppMode appMode){
        switch (appMode){


            case DEV:

                BASE_URL = "http://192.168.43.91:3001/api";

                break;

            case TEST:

                BASE_URL = "https://devapi.service.example/api";

                break;

            case CLIENT:

                BASE_URL = "http://203.0.113.10:3001/api";

                break;

            case LIVE:

                BASE_URL = "https://api.service.example/api";

                break;

            default:

                break;

        }
    }
}
