/*
 * Runs app startup as a chain of callbacks: a Google Play services check, then after a short delay
 * a translation download, a wait for the FCM token, a fine location permission check, and finally
 * routing to the next screen. Translation success starts the token wait, and the token callback
 * either moves on or requests the permission. GoToNextActivity then either logs in again with the
 * stored access token or opens MainActivity. Each network or token step shows the shared loading
 * dialog, which its callback dismisses. A 401 or 492 answer to the translation or login request
 * clears stored data and returns to MainActivity.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.fcm.FCMTokenInterface;
import com.melsalia.sp.fcm.MyFirebaseInstanceIdService;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.location.BackgroundLocationService;
import com.melsalia.sp.models.preference.Preference;
import com.melsalia.sp.models.translations.TranslationsData;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.InternetConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Splash extends BaseActivity {
    /**
     * Request code for the Play services error dialog; onActivityResult matches it to restart the
     * splash after the user resolves the problem.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1922;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

try {
    // A false result means checkPlayServices already showed a dialog. The rest of startup is
    // skipped, and that dialog or onActivityResult carries on.
    if (!checkPlayServices()) {
        return;
    }
}catch (Exception e){

}



        //Clear old location service notification.
        BackgroundLocationService.clearNotification();

        // After a 500 ms delay, startup needs a connection. The translation request is the first
        // network step, and without a connection the only way forward is a dialog that closes the
        // splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (InternetConnection.isConnected(Splash.this))
                    getTranslationData();
                else
                CommonDialog.With(Splash.this)
                        .Show(CommonUtils.tr("No internet connection. Please try again later.", "None"), new CommonDialog.OnOkButtonClicked() {
                            @Override
                            public void onClicked() {
                                finish();
                            }
                        });
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Posts to the UI thread because it dismisses a dialog, whichever thread the token service
     * calls from. A failed token leads back into getToken, which shows the loading dialog and
     * registers the callback again, so each failure starts another wait.
     */
    public void onFailureMethod() {
        runOnUiThread(new Runnable() {
            public void run() {
                LoadingBox.dismissLoadingDialog();
                TokenNotFoundError();

            }
        });

    }

    /**
     * Ends the token wait. With fine location granted, startup moves on; otherwise the answer to
     * the permission request continues in onRequestPermissionsResult.
     */
    public void onTokenReceivedMethod() {
        runOnUiThread(new Runnable() {
            public void run() {
                LoadingBox.dismissLoadingDialog();
                if (isLocationPermissionGranted()) {
                    GoToNextActivity();
                } else {
                    requestPermission();
                }

            }
        });

    }


    /**
     * Waits 500 ms, then routes. A stored session whose user has a verified phone, admin approval
     * and at least one service logs in again with its access token. Any other case, including no
     * stored login data, opens MainActivity. The null check comes first, so the chained getters
     * run only when login data exists.
     */
    public void GoToNextActivity() {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (CommonData.getLoginData() != null && CommonData.getLoginData().getData().getUserDetails().getPhoneVerified() && CommonData.getLoginData().getData().getUserDetails().getServices().size() > 0 && CommonData.getLoginData().getData().getUserDetails().getAdminVerified()) {

                    LoginWithAccessTokenCall();
                }
                else
                    CommonUtils.GoToActivity(Splash.this, MainActivity.class);
            }
        }, 500);


    }

    public boolean isLocationPermissionGranted() {
        // Only fine location is checked; having coarse location alone counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    public void requestPermission() {
        // Request code 95 is the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 95);
    }


    /**
     * Sends the stored access token as a bearer token, together with the FCM token and app
     * version. On success the server's preferred language, or "EN" when it is null, is saved to
     * Preference. The fresh login data then replaces the stored copy before HomeActivity opens.
     */
    public void LoginWithAccessTokenCall() {
        LoadingBox.showLoadingDialog(Splash.this, CommonUtils.tr("Loading...", "None"));
        String Authtoken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().LoginViaAccessToken(lang, Authtoken, CommonData.getFCMToken(), CommonUtils.getAppVersion(Splash.this), new Callback<LoginData>() {
            @Override
            public void success(LoginData loginData, Response response) {
                String preferredLanguage = loginData.getData().getUserDetails().getPreferredLanguage() == null ? "EN" : loginData.getData().getUserDetails().getPreferredLanguage();
                Preference preference = CommonData.getPreference();
                preference.setSelectedLanguage(preferredLanguage);
                CommonData.savePreference(preference);

                CommonData.saveLoginData(loginData);
                LoadingBox.dismissLoadingDialog();
                CommonUtils.GoToActivity(Splash.this, HomeActivity.class);
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                try {
                    // 401 and 492 end the session: the background location service is stopped and
                    // stored data cleared before MainActivity opens. Other HTTP errors go to
                    // ErrorCodes and keep the stored session.
                    if (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 492) {

                        Splash.this.stopService(new Intent(getApplicationContext(), BackgroundLocationService.class));
                        CommonData.ClearData(getApplicationContext());
                        CommonUtils.GoToActivity(Splash.this, MainActivity.class);
                    } else {
                        ErrorCodes.checkCode(Splash.this, error, false);
                    }
                } catch (Exception e) {
                    // A failure with no HTTP response throws above and lands here. The session
                    // stays saved, and the shared error handling tells of the connection.
                    ErrorCodes.checkCode(Splash.this, error, false);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 95: {
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        GoToNextActivity();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // When the system would still show a rationale, the dialog's OK asks
                        // again. Otherwise the only choices left are the settings screen or
                        // closing the splash on cancel.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Splash.this,
                                permissions[i])) {
                            CommonDialog.With(Splash.this).Show(CommonUtils.tr("Melsalia app needs your device location. Please grant access.", "None"), new CommonDialog.OnOkButtonClicked() {
                                @Override
                                public void onClicked() {
                                    requestPermission();
                                }
                            });
                        } else {
                            CommonDialog.With(Splash.this).Show(CommonUtils.tr("Please grant access to LOCATION permission from settings screen to use this app.", "None"), new CommonDialog.ConfirmationDialogCallbacks() {
                                @Override
                                public void onOkClicked() {
                                    CommonUtils.openSettingsScreen(Splash.this);
                                }

                                @Override
                                public void onCancelClicked() {
                                    finish();
                                }
                            });
                        }
                    }
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Shows the loading dialog and registers this activity's callback with
     * MyFirebaseInstanceIdService. Both outcomes dismiss the dialog on the UI thread.
     */
    public void getToken()
    {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        MyFirebaseInstanceIdService.setCallback(new FCMTokenInterface() {
            @Override
            public void onTokenReceived(String token) {
                onTokenReceivedMethod();
            }

            @Override
            public void onFailure() {
                onFailureMethod();
            }
        });
    }








    /**
     * Retries the token wait from the start.
     */
    public void TokenNotFoundError() {
        getToken();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // RESULT_OK relaunches Splash and finishes this instance, so the Play services check
            // and startup run again in a fresh activity. Any other result leaves the splash open
            // with no further step.
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                   startActivity(new Intent(this,Splash.class));
                   finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows
     * Google's own dialog tied to REQUEST_GOOGLE_PLAY_SERVICES; any other problem shows a dialog
     * whose OK closes the splash.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        REQUEST_GOOGLE_PLAY_SERVICES).show();
            }else
            {
                CommonDialog.With(this)
                        .Show(CommonUtils.tr("Google play services not available on this device.", "None"),new CommonDialog.OnOkButtonClicked() {
                            @Override
                            public void onClicked() {
                                finish();
                            }
                        });
            }
            return false;
        }
        return true;
    }


    /**
     * First network step of startup, sent with only the language header and no token. On success
     * the translations are saved and the token wait begins. A Preference with the server's default
     * language is created only when none is stored, so an earlier choice survives.
     */
    public void getTranslationData() {
        LoadingBox.showLoadingDialog(Splash.this, CommonUtils.tr("Loading...", "None"));
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().getTranslationData(lang, new retrofit.Callback<TranslationsData>() {
            @Override
            public void success(TranslationsData translationsData, Response response) {
                LoadingBox.dismissLoadingDialog();
                CommonData.saveTranslationsData(translationsData);
                if (CommonData.getPreference() == null) {
                    Preference preference = new Preference();
                    preference.setSelectedLanguage(translationsData.getData().getDefaultLanguage());
                    CommonData.savePreference(preference);
                }
                getToken();


            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();

                try {
                    // For 401 or 492 the stored data is cleared and the user goes to MainActivity.
                    // A failure with no response keeps the stored data and tells of the
                    // connection.
                    if (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 492) {
                        Splash.this.stopService(new Intent(getApplicationContext(), BackgroundLocationService.class));
                        CommonData.ClearData(getApplicationContext());
                        CommonUtils.GoToActivity(Splash.this, MainActivity.class);
                    } else {
                        ErrorCodes.checkCode(Splash.this, error, false);

                    }
                } catch (Exception e) {
                    ErrorCodes.checkCode(Splash.this, error, false);


                }
            }
        });
    }

}
