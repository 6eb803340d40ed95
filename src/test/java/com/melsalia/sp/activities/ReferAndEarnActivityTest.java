/*
 * Checks the refer-and-earn screen once a referral has paid out. A referrer and a friend who
 * signed up with the referrer's code both become verified providers. The friend's order is taken
 * through accept, quote, each status and payment, and only then is the referrer's login saved, so
 * Home opens as the referrer. The screen must show the code and the bonus figures, and Share must
 * start a chooser that wraps an ACTION_SEND carrying the code.
 */
package com.melsalia.sp.activities;

import android.content.Intent;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.activities.HomeActivityTest.home;
import static com.melsalia.sp.ProviderApi.newPhone;
import static com.melsalia.sp.activities.HomeActivityTest.text;
import static com.melsalia.sp.activities.HomeActivityTest.verifiedProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnActivityTest {

    @Test
    public void opensFromTheDrawerShowsCodeAndBonusAndSharesTheCode() throws Exception {
        AndroidSystem system = new AndroidSystem();
        LoginData referrer = verifiedProvider(newPhone(), "");
        String code = referrer.getData().getUserDetails().getReferral_code();
        String friend = newPhone();
        // Signing up with the referrer's code links the friend to the referrer for the bonus.
        String friendToken = verifiedProvider(friend, code).getData().getAccessToken();
        String orderId = BACKEND.bookOrder(friend, "svc-cleaning").get("orderId");
        call("PUT", "orderAccept", friendToken, "orderId", orderId);
        BACKEND.acceptQuote(orderId);
        // Statuses are sent one call at a time, in this order, with the friend's token.
        for (String status : new String[]{"On the Way", "Started", "Completed"}) {
            call("PUT", "changeOrderStatus", friendToken, "orderId", orderId, "status", status);
        }
        BACKEND.payOrder(orderId, false);
        // The referrer's session is saved only after every backend step, so Home and this screen
        // load the referrer's data.
        CommonData.saveLoginData(referrer);

        home(system).findViewById(R.id.menu_share).performClick();
        // Also waits until no dialog is showing before reading the screen's texts.
        assertTrue(system.waitFor(() -> system.current() instanceof ReferAndEarnActivity && system.dialog() == null, 10000));
        ReferAndEarnActivity screen = (ReferAndEarnActivity) system.current();
        assertEquals(code, text(screen, R.id.tvReferCode));
        assertEquals("My Referral Bonus : Birr. 50", text(screen, R.id.tv_my_earnings));
        assertEquals("Invite your friends and get Birr. 50 and the new user gets Birr. 25 when the new user successful completes a order.",
                text(screen, R.id.tv_refferer_benifits));

        screen.findViewById(R.id.btnShare).performClick();
        // The started intent is the chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("CODE : " + code + " "));
    }
}
