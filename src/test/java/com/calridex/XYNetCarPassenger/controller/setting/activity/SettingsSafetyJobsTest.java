/*
 * Runs the settings, safety and help screens of the passenger app under Robolectric, logging in
 * before each test and tapping through the main screen's side menu, its safety panel or the
 * settings screen. Screens open through follow, which takes the next started intent from AppRun,
 * skips permission requests and opens the expected activity. Robolectric only records starts made
 * for a result, so pickers are answered by hand through the activity shadows. ask posts a form
 * with the logged-in passId added and returns the parsed JSON, so every test checks the server's
 * record as well as the screen. The Contacts provider answers the app's contact queries for the
 * emergency-contact tests.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.assist.activity.AgreementActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.AgreementDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/** Settings, safety and help, from the side menu and the booking tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSafetyJobsTest {

    /**
     * The main screen that the login leaves open; the menus and the safety panel are opened from
     * it.
     */
    private CallcarMainActivity main;

    @Before
    public void logIn() throws Exception {
        // FileProvider keeps the storage roots it found in a static cache; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The app starts only after the cache reset, so it comes up with the emptied cache.
        AppRun.start();
        main = AppRun.logIn("13800001901");
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    /**
     * The passId that the login saved in the config preferences; every ask appends it.
     */
    private static String passId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString("passId", "");
    }

    private static JsonObject ask(String form) throws Exception {
        // form is a list of fields joined by &, and passId is added last. The whole JSON answer is
        // returned; its response holds an object or an array depending on the method.
        return JsonParser.parseString(AppRun.post(form + "&passId=" + passId())).getAsJsonObject();
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so callers poll this until the app's answer replaces the
        // earlier toasts.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates land before views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the app, past the system's permission dialog the booking tab asks for meanwhile. */
    private static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent next;
        do {
            // A null from the 10-second wait ends the loop and makes the check below fail with
            // null as the class seen. A start with no component whose action ends in
            // REQUEST_PERMISSIONS is skipped.
            next = AppRun.nextStarted(10000);
        } while (next != null && next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return AppRun.open(expected, next);
    }

    /** Opens the side menu and taps an item of its list (0 trips … 4 settings) or a view of it. */
    private void menu(int item, int viewId) {
        // The login icon opens the side menu as a popup, which is read right away as the latest
        // popup window.
        main.findViewById(R.id.callcar_main_login).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A negative item means a view of the menu itself, found by viewId. Otherwise viewId is
        // unused and the list row at position item is clicked.
        if (item < 0) {
            menu.findViewById(viewId).performClick();
        } else {
            ListView list = menu.findViewById(R.id.person_center_lv);
            // The row view comes from the adapter's getView rather than from the list's children;
            // position and id are both passed as item.
            list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        }
    }

    private SettingActivity settings() throws Exception {
        // Item 4 of the side menu opens the settings screen.
        menu(4, 0);
        return follow(SettingActivity.class);
    }

    /** Picks an address in the picker the screen opened for a result, and hands the result back. */
    private static void pickAddress(Activity caller, String keyword) throws Exception {
        // Takes the intent the caller started for a result. Robolectric does not open it, so the
        // picker is opened here from that same intent.
        Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
        CallcarChoiceAddressActivity picker = AppRun.open(CallcarChoiceAddressActivity.class, asked);
        ((EditText) picker.findViewById(R.id.choice_address_edit)).setText(keyword);
        RecyclerView list = picker.findViewById(R.id.choice_address_list);
        // Typing the keyword starts a search; the first result row appearing within 5 seconds
        // means the answer has arrived.
        assertTrue(AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result code and intent are handed back to the caller, which delivers them
        // to its result handler just as a finished picker would.
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void confirmDelete() {
        // The latest dialog is the confirmation that the last long-click or add tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.setting_dialog_delete_ok).performClick();
    }

    @Test
    public void homeAndCompanyAreSetShownAndDeleted() throws Exception {
        // Item 3 of the settings opens the home and company addresses.
        settings().findViewById(R.id.setting_item3).performClick();
        SettingAddressActivity addresses = follow(SettingAddressActivity.class);
        TextView home = addresses.findViewById(R.id.setting_address_home_name);
        TextView company = addresses.findViewById(R.id.setting_address_company_name);
        // as a user would, wait for the screen's first look-up: it reads its answer by the last request sent
        assertTrue(AppRun.waitFor(() -> ReflectionHelpers.getField(addresses, "settingId") != null, 10000));

        // Tapping the empty home slot starts the address picker for a result.
        addresses.findViewById(R.id.setting_address_home).performClick();
        pickAddress(addresses, "合肥南站");
        assertTrue(AppRun.waitFor(() -> "合肥南站".equals(home.getText().toString()), 10000));
        addresses.findViewById(R.id.setting_address_company).performClick();
        pickAddress(addresses, "合肥软件园");
        assertTrue(AppRun.waitFor(() -> "合肥软件园".equals(company.getText().toString()), 10000));
        JsonObject saved = ask("method=passager.showAdress").getAsJsonObject("response");
        assertEquals("合肥南站", saved.get("addrHome").getAsString());
        assertEquals("合肥软件园", saved.get("addrCmpy").getAsString());
        assertTrue(saved.get("homeCityCode").getAsString().matches("\\d{4}00"));
        // opened afresh, the screen keeps each address's city from the server's answer
        SettingAddressActivity reopened = AppRun.open(SettingAddressActivity.class, new Intent());
        assertTrue(AppRun.waitFor(() -> ReflectionHelpers.getField(reopened, "settingId") != null, 10000));
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("homeAndCompyAddress", Context.MODE_PRIVATE);
        assertEquals(saved.get("homeCityCode").getAsString(), kept.getString("homeCityCode", ""));
        assertEquals(saved.get("cmpyCityName").getAsString(), kept.getString("compyCityName", ""));

        // the booking tab's address picker offers them first
        main.findViewById(R.id.callcar_main_termini).performClick();
        Intent asked;
        do {
            // Intents started for a result before the address picker's own are skipped until the
            // picker's intent is found.
            asked = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!CallcarChoiceAddressActivity.class.getName().equals(asked.getComponent().getClassName()));
        RecyclerView offered = AppRun.open(CallcarChoiceAddressActivity.class, asked).findViewById(R.id.choice_address_list);
        // Idling binds the picker's rows before they are read.
        idle();
        // The home address is offered in row 0 and the company address in row 1.
        assertEquals("合肥南站", ((TextView) offered.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.address)).getText().toString());
        assertEquals("合肥软件园", ((TextView) offered.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.address)).getText().toString());

        // The filled home slot, home1, is deleted by a long-click that the dialog confirms. The
        // empty home slot showing again means the delete went through, while the company's filled
        // slot stays.
        addresses.findViewById(R.id.setting_address_home1).performLongClick();
        confirmDelete();
        assertTrue(AppRun.waitFor(() -> addresses.findViewById(R.id.setting_address_home).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, addresses.findViewById(R.id.setting_address_company1).getVisibility());
        addresses.findViewById(R.id.setting_address_company1).performLongClick();
        confirmDelete();
        assertTrue(AppRun.waitFor(() -> addresses.findViewById(R.id.setting_address_company).getVisibility() == View.VISIBLE, 10000));
        // After both deletes the server still returns the company field, now empty, rather than
        // leaving it out.
        assertEquals("", ask("method=passager.showAdress").getAsJsonObject("response").get("addrCmpy").getAsString());
    }

    /** The phone's contacts app: the contacts the user keeps there. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds an id, a display name and a phone number, and each id equals its row's
         * place counted from 1, which query relies on. The test expects the app to refuse the
         * second number.
         */
        static final String[][] PEOPLE = {{"1", "妈妈", "139 0000 1111"}, {"2", "同事", "12"}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone look-ups name the contact's id at the end of the selection: a selection ending
            // in "= 1" returns 139 0000 1111.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (String[] p : PEOPLE) {
                    // endsWith keeps "= 1" from matching a selection that ends in "= 11".
                    if (selection.endsWith("= " + p[0])) {
                        phones.addRow(new Object[]{p[2]});
                    }
                }
                return phones;
            }
            // Any other URI is a single contact whose last path segment is its id: .../2 reads
            // PEOPLE[1] and gives id 2 with the name 同事.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, "display_name"});
            // A segment that is not a number, or an id outside 1 to 2, throws here.
            String[] p = PEOPLE[Integer.parseInt(uri.getLastPathSegment()) - 1];
            contact.addRow(new Object[]{p[0], p[1]});
            return contact;
        }

        // nothing else is asked of the contacts app
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void pickContact(Activity screen, int id) {
        // Answers the app's contact pick with the contacts URI of id, as the contacts app would
        // return it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id))));
    }

    @Test
    public void emergencyContactsComeFromThePhonesContactsFromTheSafetyPanel() throws Exception {
        // Registers Contacts under the system contacts authority, so the app's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The smart-call view has to be present before it can be tapped, hence the wait.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.main_smartcall_layout) != null, 10000));
        // The smart-call layout opens the safety panel popup, and its emergency-contact entry
        // opens the contact list.
        main.findViewById(R.id.main_smartcall_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ugency_linkman_layout).performClick();
        SettingContactActivity contacts = follow(SettingContactActivity.class);
        ListView list = contacts.findViewById(R.id.setting_contact_list);

        contacts.findViewById(R.id.setting_contact_add).performClick();
        // Contact 1's number is saved with its spaces removed.
        pickContact(contacts, 1);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        assertTrue(toast("添加成功"));
        JsonObject saved = ask("method=passager.selectContacts").getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("13900001111", saved.get("phone").getAsString());

        // Picking the same contact again is refused on the spot, so the toast is checked without
        // waiting.
        contacts.findViewById(R.id.setting_contact_add).performClick();
        pickContact(contacts, 1);
        assertTrue(toast("联系人已在列表"));
        contacts.findViewById(R.id.setting_contact_add).performClick();
        // Contact 2's short number is refused after the app tries to add it, and the server still
        // lists one contact.
        pickContact(contacts, 2);
        assertTrue(AppRun.waitFor(() -> toast("添加失败，请检查号码是否正确"), 10000));
        assertEquals(1, ask("method=passager.selectContacts").getAsJsonArray("response").size());

        // The list's long-click listener is called directly with a fresh row view for position 0,
        // and the dialog then confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        confirmDelete();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 0, 10000));
        assertEquals(0, ask("method=passager.selectContacts").getAsJsonArray("response").size());
    }

    @Test
    public void fiveContactsAreTheMost() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Adds five contacts through the server: C0 to C4, with phones 13900000000 to
            // 13900000004.
            ask("method=passager.addContacts&name=C" + i + "&phone=1390000000" + i);
        }
        settings().findViewById(R.id.setting_item1).performClick();
        SettingContactActivity contacts = follow(SettingContactActivity.class);
        ListView list = contacts.findViewById(R.id.setting_contact_list);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 10000));
        // Drains the for-result starts recorded so far, so the null below can only come from the
        // add tap.
        while (shadowOf(contacts).getNextStartedActivityForResult() != null) {
            // the screens opened on the way here
        }
        contacts.findViewById(R.id.setting_contact_add).performClick();
        // With five contacts the add tap starts no contact pick; a dialog with an add OK button
        // shows instead.
        assertNull(shadowOf(contacts).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.setting_dialog_add_ok).isShown());
    }

    @Test
    public void tripsAreSharedAutomaticallyWithTheTickedContacts() throws Exception {
        // One contact on the server gives the share list one row.
        ask("method=passager.addContacts&name=妈妈&phone=13900001111");
        SettingActivity settings = settings();
        settings.findViewById(R.id.setting_item2).performClick();
        SettingSafeSwitchActivity unchanged = follow(SettingSafeSwitchActivity.class);
        ListView loaded = unchanged.findViewById(R.id.setting_safe_contact_list);
        assertTrue(AppRun.waitFor(() -> loaded.getAdapter() != null && loaded.getAdapter().getCount() == 1, 10000));
        // left with no change: it closes at once, with no save sent
        unchanged.findViewById(R.id.setting_safe_back).performClick();
        assertTrue(unchanged.isFinishing());

        settings.findViewById(R.id.setting_item2).performClick();
        SettingSafeSwitchActivity share = follow(SettingSafeSwitchActivity.class);
        ListView list = share.findViewById(R.id.setting_safe_contact_list);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));

        // Turns automatic sharing on, ticks the only contact, and confirms the share time in the
        // wheel popup without turning the wheel.
        share.findViewById(R.id.setting_switch_icon).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        share.findViewById(R.id.setting_safe_share_time).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.setting_safe_wheelview_ok).performClick();
        // After changes, back saves first and the screen closes once the success toast shows.
        share.findViewById(R.id.setting_safe_back).performClick();
        assertTrue(AppRun.waitFor(() -> toast("设置成功"), 10000));
        assertTrue(share.isFinishing());
        JsonObject saved = ask("method=passager.selectShare").getAsJsonObject("response");
        // The switch and the ticked contact both come back from the server as "1".
        assertEquals("1", saved.get("autoShareTrip").getAsString());
        assertEquals("1", saved.getAsJsonArray("list").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void sosDialsThePoliceWhileTheCallIsAskedFor() throws Exception {
        // The call permission is denied, so the SOS tap cannot place the call itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        menu(-1, R.id.safe_tv);
        OneKeyPlicemanActivity sos = follow(OneKeyPlicemanActivity.class);
        sos.findViewById(R.id.pliceman_button).performClick();
        // dialing needs no permission: the first tap opens the dialer and asks for the call
        Intent dial = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
        // The second start, after the dialer, is the permission request.
        assertTrue(shadowOf(sos).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
    }

    @Test
    public void feedbackGoesOutWithAPhotoFromTheCamera() throws Exception {
        // Item 2 of the side menu opens feedback.
        menu(2, 0);
        FeedBackSuggestionsActivity feedback = follow(FeedBackSuggestionsActivity.class);
        // Sending with no text is refused at once.
        feedback.findViewById(R.id.feedback_suggestions_button).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());

        // The photo popup offers the camera, whose output has to be a content URI from the
        // FileProvider.
        feedback.findViewById(R.id.feedback_suggestions_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photograph_tv).performClick();
        Intent camera = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        // the camera writes through the FileProvider (left open: closing its descriptor needs
        // java.io opened to Robolectric)
        OutputStream out = feedback.getContentResolver().openOutputStream(shot);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream stays open, so it is flushed to get the JPEG bytes into the file before the
        // app reads them.
        out.flush();
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera's result leads to a crop of the same URI, and the crop's output is a file
        // path that is written directly.
        Intent crop = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(shot, crop.getData());
        Uri cut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(cut.getPath())) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(feedback).receiveResult(crop, Activity.RESULT_OK, null);
        // The screen's fileUrl turns non-empty once the uploaded cut's URL comes back, and the
        // preview then has a drawable.
        assertTrue(AppRun.waitFor(() -> !"".equals(ReflectionHelpers.getField(feedback, "fileUrl")), 10000));
        assertTrue(((ImageView) feedback.findViewById(R.id.feedback_suggestions_photo)).getDrawable() != null);

        ((EditText) feedback.findViewById(R.id.feedback_suggestions_et)).setText("司机很准时");
        // With text and a photo the feedback goes out, the thanks toast shows, and the screen
        // closes.
        feedback.findViewById(R.id.feedback_suggestions_button).performClick();
        assertTrue(AppRun.waitFor(() -> toast("感谢您提的宝贵意见"), 10000));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void faqAnswersAreShownAndRated() throws Exception {
        // Item 3 of the side menu opens the help centre.
        menu(3, 0);
        CustomerServiceCenterActivity help = follow(CustomerServiceCenterActivity.class);
        RecyclerView kinds = help.findViewById(R.id.wtfl_recycleview);
        RecyclerView questions = help.findViewById(R.id.cjwt_recycleview);
        // Waits for the three question kinds and for at least one question row.
        assertTrue(AppRun.waitFor(() -> kinds.getAdapter().getItemCount() == 3 && questions.findViewHolderForAdapterPosition(0) != null, 10000));
        // The third kind's questions replace the list, and idling binds them before row 0 is
        // tapped.
        kinds.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();
        ProblemDetailsActivity detail = follow(ProblemDetailsActivity.class);
        assertEquals("如何设置紧急联系人？", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        assertEquals("设置中心-紧急联系人中添加。", ((TextView) detail.findViewById(R.id.problem_detail)).getText().toString());
        // Marking the answer helpful turns its label violet once the server answers, and raises
        // that question's helpNum to 1.
        detail.findViewById(R.id.helpful_lin).performClick();
        int violet = detail.getResources().getColor(R.color.text_violet);
        assertTrue(AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.helpful_tv)).getCurrentTextColor() == violet, 10000));
        assertEquals(1, ask("method=user.getFaqInfo").getAsJsonArray("response").get(2).getAsJsonObject()
                .getAsJsonArray("list").get(0).getAsJsonObject().get("helpNum").getAsInt());

        // The help centre's phone button opens the dialer.
        help.findViewById(R.id.phone_btn).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void aboutContactAndAgreementPagesShowWhatTheServerServes() throws Exception {
        SettingActivity settings = settings();
        // Item 5 of the settings opens About, whose text is served by the server.
        settings.findViewById(R.id.setting_item5).performClick();
        SettingAboutUsActivity about = follow(SettingAboutUsActivity.class);
        assertEquals("出行服务，安全便捷。", ((TextView) about.findViewById(R.id.tv_aboutUs_Info)).getText().toString());
        about.findViewById(R.id.about_us_item1).performClick();
        SettingContactUsActivity contact = follow(SettingContactUsActivity.class);
        TextView call = contact.findViewById(R.id.service_call);
        assertEquals("客服电话 : 4000000000", call.getText().toString());
        // Tapping the service number opens it as a tel: URI.
        call.performClick();
        assertEquals("tel:4000000000", shadowOf(contact).getNextStartedActivity().getDataString());
        // The service link opens the agreement page titled 联系我们.
        contact.findViewById(R.id.service_url).performClick();
        AgreementDetailActivity page = follow(AgreementDetailActivity.class);
        assertEquals("联系我们", ((TextView) page.findViewById(R.id.agreement_title_tv)).getText().toString());

        // Item 7 opens the agreements list; its first item loads the software agreement into a
        // WebView, checked by the end of the URL's path.
        settings.findViewById(R.id.setting_item7).performClick();
        AgreementActivity agreements = follow(AgreementActivity.class);
        agreements.findViewById(R.id.setting_item1).performClick();
        AgreementDetailActivity software = follow(AgreementDetailActivity.class);
        WebView web = software.findViewById(R.id.agreement_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/softwareContract.html"));
    }
}
