/*
 * Drives the passenger app's profile, phone number, e-mail and notice screens under Robolectric,
 * starting the app and logging in with one fixed number before each test and tapping through the
 * side menu of the main screen. The helper follow takes the next started intent from AppRun, skips
 * the system permission requests that the booking tab raises meanwhile, and opens the expected
 * activity from that intent. popup and toast read only what Robolectric's shadows recorded last,
 * so each one is read right after the tap that causes it. profile and notices post straight to the
 * server with the passId that the login stored in the config preferences, so each test checks what
 * the server saved as well as what the screen shows. Waits go through AppRun.waitFor with a
 * condition and a limit in milliseconds, and most tests assert on its boolean result.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import standin.ApiServer;

/** Profile, phone number, e-mail and notices, from the side menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The main screen that the login leaves open; every test starts its taps from here.
     */
    private CallcarMainActivity main;

    @Before
    public void logIn() throws Exception {
        // FileProvider keeps the storage roots it found in a static cache; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // and the otto bus is one for the process: screens other tests left open are still on it
        ReflectionHelpers.setStaticField(BusFactory.class, "bus", null);
        // The app starts only after both static resets, so it comes up with the emptied cache and
        // bus.
        AppRun.start();
        // The phone test relies on this exact number: it expects it shown masked as 138****1801
        // and reuses it as a number that is already registered.
        main = AppRun.logIn("13800001801");
    }

    @After
    public void stop() {
        // Runs after each test, so the next test starts the app again in logIn.
        AppRun.stop();
    }

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The content of the popup the last tap showed. */
    private static View popup() {
        // Robolectric keeps only the latest PopupWindow the application showed, so a later popup
        // replaces this one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static JsonObject profile() throws Exception {
        // The passId saved by the login picks the account; the response object of the JSON answer
        // holds the stored profile fields.
        return JsonParser.parseString(AppRun.post("method=passager.showPassInfo&passId=" + config().getString("passId", "")))
                .getAsJsonObject().getAsJsonObject("response");
    }

    private static boolean toast(String text) {
        // Compares against the latest toast only, so a newer toast hides this text even if it was
        // shown earlier; callers poll it until the app's answer arrives.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The next screen of the app, past the system's permission dialog that the booking tab asks
     * for meanwhile.
     */
    private static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent next;
        do {
            // Each wait gives up after 10 seconds; a null then ends the loop and makes the check
            // below fail with null as the class seen. A start with no component whose action ends
            // in REQUEST_PERMISSIONS is skipped, so a screen started after one is still found.
            next = AppRun.nextStarted(10000);
        } while (next != null && next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return AppRun.open(expected, next);
    }

    private PersionMessageActivity openProfile() throws Exception {
        // The login icon opens the side menu as a popup, and the photo in that popup leads to the
        // profile screen.
        main.findViewById(R.id.callcar_main_login).performClick();
        popup().findViewById(R.id.persion_photo_iv).performClick();
        return follow(PersionMessageActivity.class);
    }

    @Test
    public void profileNameSexAndPhotoReachTheServerAndTheSideMenu() throws Exception {
        PersionMessageActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.user_name_ed)).setText("小明😀");
        profile.findViewById(R.id.base_confirm_tv).performClick();
        // A nickname containing an emoji is refused before anything is sent, so the toast is
        // already there and no wait is needed.
        assertEquals("昵称格式不对", ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.user_name_ed)).setText("小明");
        // The sex picker is a popup with its own confirm button; choosing woman must then come
        // back from the server as sex 1.
        profile.findViewById(R.id.sex_tv).performClick();
        View sex = popup();
        sex.findViewById(R.id.woman_tv).performClick();
        sex.findViewById(R.id.base_confirm_tv).performClick();
        // Only the profile's confirm sends the name and sex, and the success toast arrives
        // asynchronously, hence the wait.
        profile.findViewById(R.id.base_confirm_tv).performClick();
        assertTrue(AppRun.waitFor(() -> toast("保存成功"), 10000));
        assertEquals("小明", profile().get("nickName").getAsString());
        assertEquals(1, profile().get("sex").getAsInt());

        // a photo from the gallery, cut by the crop screen through the FileProvider, then uploaded
        profile.findViewById(R.id.photo_ll).performClick();
        // The album choice starts a pick for a result; Robolectric only records that start, so the
        // test answers it itself below.
        popup().findViewById(R.id.photo_album).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 40 JPEG is written to external storage and returned as the picked image, so
        // the crop step has actual bytes to read.
        File picked = new File(Environment.getExternalStorageDirectory(), "gallery.jpg");
        // The parent directory is created first, since FileOutputStream fails when the directory
        // is missing.
        picked.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop request has to carry a content URI rather than the file URI handed back, which
        // shows that the app passed the picture through its FileProvider.
        assertEquals("content", crop.getData().getScheme());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the crop screen reads the picture through the FileProvider (left open: closing its
        // descriptor needs java.io opened to Robolectric) and writes its cut to the output
        byte[] shown = profile.getContentResolver().openInputStream(crop.getData()).readAllBytes();
        // out.getPath() is used as a file path, so the crop output here is expected to be a plain
        // file location and not a content URI.
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            o.write(shown);
        }
        // The result data is null: the app has to find the cut at the output it chose, not in the
        // result intent.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(AppRun.waitFor(() -> toast("修改成功"), 10000));
        String photo = profile().get("imgAvator").getAsString();
        // The server's avatar URL contains /files/, and the app keeps the same URL in config as
        // imageUrl.
        assertTrue(photo, photo.contains("/files/"));
        assertEquals(photo, config().getString("imageUrl", ""));

        // Finishing the profile returns to the main screen; its side menu is opened again so the
        // saved nickname can be read there.
        profile.finish();
        main.findViewById(R.id.callcar_main_login).performClick();
        assertEquals("小明", ((TextView) popup().findViewById(R.id.sliding_number_tv)).getText().toString());
    }

    /** An SMS from the code sender, as the telephony layer broadcasts it (a GSM deliver PDU, UCS-2 text). */
    private static Intent sms(String text) {
        // A fixed header taken as given; one length byte and then the UCS-2 bytes of the text are
        // appended after it.
        StringBuilder pdu = new StringBuilder("00040C81019600000000000871217140000000");
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is the byte count of the UTF-16BE text, in two hex digits. For example, "12"
        // becomes 00 31 00 32, so the length is 04. Beyond 255 bytes it would need three digits,
        // so texts must stay at most 127 characters.
        pdu.append(String.format("%02X", body.length));
        for (byte b : body) {
            // %02X writes a negative byte in its unsigned form, so -1 becomes FF and every byte
            // takes exactly two digits.
            pdu.append(String.format("%02X", b));
        }
        // The leading 1 keeps the PDU's leading zero bytes. "0012" alone would give just {0x12},
        // while "10012" gives {0x01, 0x00, 0x12}, and dropping the first byte leaves {0x00, 0x12}.
        // The hex string has an odd length, so that first byte is always 0x01 and no sign byte is
        // added.
        byte[] bytes = new BigInteger("1" + pdu, 16).toByteArray();
        // pdus holds one byte array per message part, and here there is a single part.
        return new Intent(SMSReceiver.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{Arrays.copyOfRange(bytes, 1, bytes.length)});
    }

    @Test
    public void phoneNumberChangesWithTheCodeSentToTheNewNumber() throws Exception {
        PersionMessageActivity profile = openProfile();
        profile.findViewById(R.id.phone_number).performClick();
        PhoneNumberActivity phone = follow(PhoneNumberActivity.class);
        // The current number is shown with its first three and last four digits kept.
        assertEquals("138****1801", ((TextView) phone.findViewById(R.id.phone_number_tv)).getText().toString());
        // The click handler is called directly, with no view.
        phone.changeNumberClicl(null);
        ReplaceNumberActivity replace = follow(ReplaceNumberActivity.class);
        EditText number = replace.findViewById(R.id.replace_phone_number);
        EditText code = replace.findViewById(R.id.auth_code_ed);

        // A seven-digit number is refused before any code is sent.
        number.setText("1380000");
        replace.findViewById(R.id.time_button_bt).performClick();
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());

        // the number in use already: the code goes out, the server refuses the change
        number.setText("13800001801");
        replace.findViewById(R.id.time_button_bt).performClick();
        // This wait is not asserted; it only lets the send finish before the code is read from the
        // server.
        AppRun.waitFor(() -> toast("验证码已发送"), 10000);
        // ApiServer.smsCode gives the code the server sent to that number.
        code.setText(ApiServer.smsCode("13800001801"));
        replace.findViewById(R.id.confirm_change_bt).performClick();
        assertTrue(AppRun.waitFor(() -> toast("该手机号已经被注册"), 10000));

        number.setText("13900001802");
        replace.findViewById(R.id.time_button_bt).performClick();
        // Waits until the server holds a code for the new number; that code is then read once and
        // reused.
        assertTrue(AppRun.waitFor(() -> ApiServer.smsCode("13900001802") != null, 10000));
        String sent = ApiServer.smsCode("13900001802");
        // Picks a code that differs from the sent one: 000000, or 111111 when 000000 is the sent
        // code.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        replace.findViewById(R.id.confirm_change_bt).performClick();
        assertTrue(AppRun.waitFor(() -> toast("验证码错误"), 10000));

        // The app's SMS receiver has to pull the code out of the message text and put it into the
        // code field.
        replace.sendBroadcast(sms("您的验证码是" + sent + "，5分钟内有效。"));
        // The condition is never true, so this only lets 100 ms pass while the broadcast is
        // handled.
        AppRun.waitFor(() -> false, 100);
        assertEquals(sent, code.getText().toString());
        replace.findViewById(R.id.confirm_change_bt).performClick();
        assertTrue(AppRun.waitFor(() -> toast("手机号修改成功"), 10000));
        // The new number replaces the old one both in config and in the server's loginMobile.
        assertEquals("13900001802", config().getString("phoneNumber", ""));
        assertEquals("13900001802", profile().get("loginMobile").getAsString());
        // Success starts the profile screen again; the check reads the profile instance that is
        // already open, which must show the new number masked.
        follow(PersionMessageActivity.class);
        assertEquals("139****1802", ((TextView) profile.findViewById(R.id.number_tv)).getText().toString());
    }

    @Test
    public void emailIsBoundWithTheCodeMailedToIt() throws Exception {
        PersionMessageActivity profile = openProfile();
        profile.findViewById(R.id.show_mailbox).performClick();
        BindMailboxActivity bind = follow(BindMailboxActivity.class);
        assertEquals("绑定邮箱", ((TextView) bind.findViewById(R.id.title_tv)).getText().toString());
        EditText mail = bind.findViewById(R.id.mailbox_et);
        EditText code = bind.findViewById(R.id.auth_code_ed);
        View send = bind.findViewById(R.id.mailbox_bt);

        // With no dot after the @ the send button stays disabled, and with a code typed in, next
        // is refused with a toast at once.
        mail.setText("xiaoming@example");
        assertFalse(send.isEnabled());
        code.setText("123456");
        bind.findViewById(R.id.next_bt).performClick();
        assertEquals("邮箱为空或不满足要求", ShadowToast.getTextOfLatestToast());

        // A full address enables sending; the tap starts a 60-second countdown on the button and
        // disables it.
        mail.setText("xiaoming@example.com");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("60秒可重发", ((TextView) send).getText().toString());
        assertFalse(send.isEnabled());
        assertTrue(AppRun.waitFor(() -> toast("发送成功，请查收"), 10000));
        // Moving the main looper's clock on by two seconds leaves 58 or 59, depending on when the
        // first tick ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) send).getText().toString().matches("5[89]秒可重发"));
        String sent = ApiServer.smsCode("xiaoming@example.com");
        // A wrong code, chosen the same way as in the phone test, fails with the change-failed
        // toast.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.next_bt).performClick();
        assertTrue(AppRun.waitFor(() -> toast("更换失败，请重试!"), 10000));

        code.setText(sent);
        bind.findViewById(R.id.next_bt).performClick();
        assertTrue(AppRun.waitFor(() -> toast("绑定成功"), 10000));
        // Binding finishes the screen, and the profile underneath shows the new address.
        assertTrue(bind.isFinishing());
        assertEquals("xiaoming@example.com", profile().get("email").getAsString());
        assertEquals("xiaoming@example.com", ((TextView) profile.findViewById(R.id.mailbox_tv)).getText().toString());
    }

    @Test
    public void noticesAreListedOpenedAndSwipedAway() throws Exception {
        // The message icon on the main screen opens the notice list.
        main.findViewById(R.id.callcar_main_msg).performClick();
        MoreNoticeActivity notices = follow(MoreNoticeActivity.class);
        ListView list = notices.findViewById(R.id.more_notice_listView);
        // More rows than header and footer views together means that at least the welcome notice
        // has loaded.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
        int first = list.getHeaderViewsCount();
        // Idling lays out the list's children before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the visible rows, so the adapter position is shifted by the first
        // visible one; with one header and nothing scrolled, the first notice is child 1.
        View row = list.getChildAt(first - list.getFirstVisiblePosition());
        assertTrue(((TextView) row.findViewById(R.id.notice_title_tv)).getText().toString().contains("欢迎"));
        ((ViewGroup) row).getChildAt(0).performClick();
        ShowContent content = follow(ShowContent.class);
        assertTrue(((TextView) content.findViewById(R.id.show_content)).getText().toString().contains("优惠券"));

        // swipe the row to the left: its delete button shows; a tap deletes it on the server
        swipeDelete(list, row);
        // A totalCount of 0 shows that the only notice, the welcome one, was deleted on the
        // server.
        assertTrue(AppRun.waitFor(() -> notices().contains("\"totalCount\":0"), 10000));
    }

    private static void swipeDelete(ListView list, View row) {
        // Every touch runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int w = list.getWidth();
        // The gesture starts 10 px inside the right edge and moves left 10 px at a time down to a
        // third of the width, each event timed later than the one before. With a width of 480:
        // down at 470, moves from 460 to 160, and up at 160 at t + 480.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int x = w - 20; x >= w / 3; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + w - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + w, MotionEvent.ACTION_UP, w / 3, y, 0));
        // Idling runs the layout and scrolling that the swipe queued, so the delete button is in
        // its final place.
        shadowOf(Looper.getMainLooper()).idle();
        // The row's second child holds the delete button as its own first child.
        TextView delete = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        // A container left edge inside the row width means the swipe slid the button into view.
        assertTrue(((View) delete.getParent()).getLeft() < row.getWidth());
        delete.performClick();
    }

    @Test
    public void olderNoticesComeOnPullUp() throws Exception {
        // ten paid trips: a notice each, after the welcome one
        String token = config().getString("tocken", "");
        for (int i = 0; i < 10; i++) {
            AppRun.trip(token, "&payMoneyCount=26");
        }
        // Ten trip notices plus the welcome one make 11.
        assertTrue(notices().contains("\"totalCount\":11"));
        main.findViewById(R.id.callcar_main_msg).performClick();
        MoreNoticeActivity notices = follow(MoreNoticeActivity.class);
        ListView list = notices.findViewById(R.id.more_notice_listView);
        // frame is the number of header and footer views, which ListView.getCount includes.
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        // The first page shows ten notices.
        assertTrue(AppRun.waitFor(() -> list.getCount() - frame == 10, 10000));
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        // Tapping the view at the list's last position brings the next page, which adds the
        // eleventh notice.
        assertTrue(AppRun.waitFor(() -> list.getCount() - frame == 11, 10000));

        // deleting the first row deletes its notice, the newest, not the welcome of the page loaded last
        shadowOf(Looper.getMainLooper()).idle();
        // The first row after the headers holds the newest notice.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        swipeDelete(list, row);
        assertTrue(AppRun.waitFor(() -> notices().contains("\"totalCount\":10"), 10000));
        // The welcome notice is still on the server, so the newest notice was the one removed.
        assertTrue(notices().contains("欢迎使用"));
        // the list reloaded then is the first page again, and its first row deletes as well
        AppRun.waitFor(() -> false, 1000);
        swipeDelete(list, list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
        assertTrue(AppRun.waitFor(() -> notices().contains("\"totalCount\":9"), 10000));
    }

    private static String notices() {
        // The checked exception is wrapped in an AssertionError, so this needs no throws clause
        // where it is called inside the waitFor conditions; a failed post fails the test.
        try {
            return AppRun.post("method=common.noticeInfoList&userId=" + config().getString("passId", ""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
