/*
 * Drives the running app through the invite-friends flow, the welcome and intro guides, and
 * screens that nothing in the app starts, checking each step by what the user would see. Each test
 * starts with AppRun.start, which returns the back end's base address, and ends with AppRun.stop.
 * Screens are reached by clicking and then taking the next started intent with follow, which skips
 * the permission request the booking tab raises. The invite test decodes the rendered QR code with
 * ZXing, opens that link against the back end as a friend would, and then checks that the friend
 * shows up in the counts and the invite records.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.busquery.activity.BusSearchActivity;
import com.calridex.XYNetCarPassenger.controller.assist.activity.AssistActivity;
import com.calridex.XYNetCarPassenger.controller.assist.activity.AssistCustomerServiceActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarGuideActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainWelcome;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.GuideHelpActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.JourneyEndActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.MessageActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.PrivacyInfoPopup;
import com.calridex.XYNetCarPassenger.ncpackage.activity.CreditRecordActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.GuideActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.ServiceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/** Invite friends with the QR code, and the intro and welcome screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteIntroJobsTest {

    /**
     * Base address of the back end for the current test, set in start; the invite test appends a
     * decoded link's path and query to it.
     */
    private String base;

    @Before
    public void start() throws Exception {
        // AppRun.start runs before every test, so each test gets its own fresh back end and base.
        base = AppRun.start();
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    /** The next screen of the app, past the system's permission dialog the booking tab asks for meanwhile. */
    private static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent next;
        do {
            next = AppRun.nextStarted(10000);
        } while (next != null && next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return AppRun.open(expected, next);
    }

    private static RecommendActivity openInvite(CallcarMainActivity main) throws Exception {
        // The login control on the main screen opens a popup window, and the recommender entry in
        // that popup starts the invite screen.
        main.findViewById(R.id.callcar_main_login).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recommender_tv).performClick();
        return follow(RecommendActivity.class);
    }

    /** What a phone's camera reads from the picture on the screen. */
    private static String decode(Drawable shown) throws Exception {
        // The drawable is drawn onto an ARGB_8888 bitmap of its intrinsic size, so a 300 by 300
        // image gives 90000 ints of packed pixels. HybridBinarizer then turns them into black and
        // white for QRCodeReader, and decode fails if no code is found.
        Bitmap bitmap = Bitmap.createBitmap(shown.getIntrinsicWidth(), shown.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shown.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void theQrCodeCarriesTheInviteLinkAndAFriendWhoFollowsItIsRecorded() throws Exception {
        CallcarMainActivity main = AppRun.logIn("13800002001");
        // the icon the invite screen saved on an earlier visit: decoding it again, as a first
        // visit does, closes a file descriptor, which under native graphics needs java.io opened
        // to Robolectric (--add-opens java.base/java.io=ALL-UNNAMED)
        File icon = new File(Environment.getExternalStorageDirectory(), "p2Name.png");
        icon.getParentFile().mkdirs();
        icon.createNewFile();
        RecommendActivity invite = openInvite(main);
        TextView invited = invite.findViewById(R.id.yyq_count);
        // The invited count has to settle at zero before anything is shared, because the same
        // screen is checked again for one completed invite.
        assertTrue(AppRun.waitFor(() -> "0人".equals(invited.getText().toString()), 10000));

        // The QQ and moments buttons must not show a toast. A condition that never holds makes
        // waitFor a plain 200 ms pause, and then the toast count must still equal the one taken
        // before the clicks.
        int toasts = ShadowToast.shownToastCount();
        invite.findViewById(R.id.qq_btn).performClick();
        invite.findViewById(R.id.pyq_btn).performClick();
        AppRun.waitFor(() -> false, 200);
        assertEquals(toasts, ShadowToast.shownToastCount());

        invite.findViewById(R.id.ewm_btn).performClick();
        ErWeiMaShareActivity qr = follow(ErWeiMaShareActivity.class);
        ImageView shown = qr.findViewById(R.id.qr_image);
        // The QR image is filled in asynchronously, so the test waits for a drawable before
        // decoding it.
        assertTrue(AppRun.waitFor(() -> shown.getDrawable() != null, 10000));
        String link = decode(shown.getDrawable());
        // The code on the screen must carry exactly the Url extra the invite screen passed, and
        // that link must name the inviter's phone.
        assertEquals(qr.getIntent().getStringExtra("Url"), link);
        assertTrue(link, link.contains("invitePhone=13800002001"));

        // a friend opens the link (the back end's page) and registers with the phone given there
        Uri page = Uri.parse(link);
        // Only the decoded link's path and encoded query are kept, applied to this test's base,
        // with the friend's phone appended as one more parameter.
        try (InputStream in = new URL(base + page.getPath() + "?" + page.getEncodedQuery() + "&phone=13900002002").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("优惠券"));
        }
        // The friend then registers in two steps: one request asks for a code, and the logon sends
        // the code the server issued for that phone.
        AppRun.post("method=common.getCodeByPhone&loginMobile=13900002002");
        AppRun.post("method=passager.logon&loginMobile=13900002002&deviceId=friend&code=" + standin.ApiServer.smsCode("13900002002"));

        // The invite screen is reopened so that it fetches the counts again; the completed count
        // has to reach one.
        invite.finish();
        invite = openInvite(main);
        TextView completed = invite.findViewById(R.id.cgyq_count);
        assertTrue(AppRun.waitFor(() -> "1人".equals(completed.getText().toString()), 10000));
        invite.findViewById(R.id.tv_yaoqingjilu).performClick();
        CouponSharingDetailActivity records = follow(CouponSharingDetailActivity.class);
        ListView list = records.findViewById(R.id.xlv);
        // The list counts its header and footer views, so real rows exist only when the adapter's
        // count is above their sum. The first data row sits at the position equal to the header
        // count.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("13900002002", ((TextView) row.findViewById(R.id.invite_phone_tv)).getText().toString());
    }

    @Test
    public void welcomeLeadsThroughTheGuideToTheMainScreenOnce() throws Exception {
        // Opening the welcome screen must finish it and start the guide.
        CallcarMainWelcome welcome = AppRun.open(CallcarMainWelcome.class, new Intent());
        CallcarGuideActivity guide = follow(CallcarGuideActivity.class);
        assertTrue(welcome.isFinishing());
        View go = guide.findViewById(R.id.callcar_main_guide_btn);
        ViewPager pages = guide.findViewById(R.id.callcar_main_guide_vp);
        // The start button stays hidden on page 2 and appears on page 3, and tapping it goes to
        // the main screen.
        pages.setCurrentItem(2, false);
        assertEquals(View.GONE, go.getVisibility());
        pages.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(CallcarMainActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());

        // On a second opening, the welcome screen goes straight to the main screen and skips the
        // guide, which is the "once" in the test's name.
        AppRun.open(CallcarMainWelcome.class, new Intent());
        assertEquals(CallcarMainActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void theIntroGuideLeadsToLogIn() throws Exception {
        GuideActivity guide = AppRun.open(GuideActivity.class, new Intent());
        // A half-second pause lets any toast from startup appear, and none may have appeared.
        AppRun.waitFor(() -> false, 500);
        assertTrue(ShadowToast.getTextOfLatestToast() == null);
        View go = guide.findViewById(R.id.btn_start_main);
        ViewPager pages = guide.findViewById(R.id.viewpager);
        // Page 2 already shows the start button, and tapping it both opens login and records
        // START_MAIN as true in the config preferences.
        pages.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(LoginMainActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
        assertTrue(guide.getSharedPreferences("config", 0).getBoolean(GuideActivity.START_MAIN, false));
    }

    /** Opens a screen the way its manifest entry lets Android start it, by name. */
    private static <T extends Activity> T byManifest(Class<T> screen) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        assertTrue(screen.getSimpleName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null);
        return AppRun.open(screen, intent);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void theScreensNothingStartsOpenByTheirManifestEntries() throws Exception {
        BusSearchActivity bus =
                byManifest(BusSearchActivity.class);
        assertEquals("公交线路", title(bus));
        bus.findViewById(R.id.back_bn).performClick();
        assertTrue(bus.isFinishing());
        assertEquals("奖励规则", title(byManifest(RewardsRule.class)));
        MessageActivity messages =
                byManifest(MessageActivity.class);
        messages.findViewById(R.id.message_back).performClick();
        assertTrue(messages.isFinishing());
        AssistActivity assist = byManifest(AssistActivity.class);
        // The help screen lists five questions. Its service button leads to ServiceActivity, whose
        // call button starts a dial intent, and its other entry opens customer service.
        assertEquals(5, ((ListView) assist.findViewById(R.id.assist_question_list)).getAdapter().getCount());
        assist.findViewById(R.id.service_bn).performClick();
        follow(ServiceActivity.class).findViewById(R.id.service_call_bt).performClick();
        assertEquals(Intent.ACTION_DIAL, AppRun.nextStarted(1000).getAction());
        assist.findViewById(R.id.assist_sevice).performClick();
        follow(AssistCustomerServiceActivity.class);
        // These three screens are only checked to show their window after they open by name.
        for (Class<? extends Activity> plain : Arrays.asList(
                CreditRecordActivity.class,
                JourneyEndActivity.class,
                GuideHelpActivity.class)) {
            assertTrue(plain.getSimpleName(), byManifest(plain).getWindow().getDecorView().isShown());
        }

        PrivacyInfoPopup privacy =
                byManifest(PrivacyInfoPopup.class);
        // For each button the popup is shown again, so the latest popup window is a fresh one. The
        // log-in button must store "open" under openPrivacyInfoPopup and the close button "close".
        for (int button : new int[]{R.id.log_in_bt, R.id.close_ll}) {
            privacy.showLoginPopupWindow(privacy.getWindow().getDecorView());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
            assertEquals(button == R.id.log_in_bt ? "open" : "close",
                    privacy.getSharedPreferences("config", 0).getString("openPrivacyInfoPopup", ""));
        }
    }
}
