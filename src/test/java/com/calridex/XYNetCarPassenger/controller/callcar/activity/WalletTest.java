/*
 * Exercises the wallet, top-up, coupon and invoice screens under Robolectric, reached from the
 * main screen's side menu by a logged-in user. Each test calls logIn itself, which starts the app,
 * logs in, keeps the session token and waits until the cash account is stored. paidTrip and trip
 * then create finished trips on the server through AppRun.trip before the menu is opened. menu
 * taps a row of the side-menu popup, and next, shown, texts and nextIntent from MyTripsTest follow
 * the screens that open and read what they show. AppRun.stop runs after every test.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import static com.calridex.XYNetCarPassenger.controller.callcar.activity.MyTripsTest.next;
import static com.calridex.XYNetCarPassenger.controller.callcar.activity.MyTripsTest.shown;
import static com.calridex.XYNetCarPassenger.controller.callcar.activity.MyTripsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.journey.activity.InputInvoiceActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.InvoiceActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.JourneyDetailsNewActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.BillManagerActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.BillPdfActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity1;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.ExpenseDetailActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.MoneyPackageDetailActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.TopUpMoneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet from the side menu: balance and records, top-up, coupons; invoices from my trips. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The main screen from logIn; menu opens the side menu from it.
     */
    private CallcarMainActivity main;
    /**
     * The session token from config, which trip and the direct invoice posts need.
     */
    private String token;

    @After
    public void stop() {
        AppRun.stop();
    }

    private void logIn(String phone) throws Exception {
        // The app is started here rather than in a @Before method, so it starts when a test calls
        // logIn.
        AppRun.start();
        main = AppRun.logIn(phone);
        token = prefs("tocken");
        // the main screen stores the cash account from the profile it fetches
        AppRun.waitFor(() -> !prefs("casherNum").isEmpty(), 10000);
    }

    private static String prefs(String key) {
        // Mode 0 is Context.MODE_PRIVATE. A missing key reads as an empty string, which the
        // casherNum wait in logIn relies on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString(key, "");
    }

    /** A finished trip paid in cash (26 yuan), as the booking and pay screens leave it. */
    private String paidTrip() throws Exception {
        // Only payMoneyCount is sent, so the whole 26 yuan counts as paid with no deduction.
        return trip("&payMoneyCount=26");
    }

    /** A finished trip (26 yuan), paid with the given form fields unless they are null. */
    private String trip(String payment) throws Exception {
        // The returned string is the trip's order id, which invoiceListLoadsPastItsFirstPage posts
        // as orderIds; trip(null) leaves the trip unpaid for the pay-screen test.
        return AppRun.trip(token, payment);
    }

    private void menu(int item) {
        // Tapping the login area opens the side menu; the latest popup window is taken as that
        // menu.
        main.findViewById(R.id.callcar_main_login).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.person_center_lv);
        // The row view comes straight from the adapter and is passed with its position as the id.
        // In these tests item 0 leads to my trips and item 1 to the wallet.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    private static View row(ListView list, int row) {
        // Adds the header count so that row 0 is the first data row; with one header, for example,
        // row 0 is adapter position 1.
        int at = row + list.getHeaderViewsCount();
        // Builds a fresh row view from the adapter, not one on screen; clicks on it run that row's
        // own listeners.
        return list.getAdapter().getView(at, null, list);
    }

    @Test
    public void balanceRecordsAndAnUnpaidTopUp() throws Exception {
        logIn("13800000171");
        paidTrip();
        menu(1);
        MoneyPackageActivity wallet = next(MoneyPackageActivity.class);
        assertTrue(shown(wallet, "￥ 10").contains("[其中赠费金额 10]"));

        wallet.findViewById(R.id.base_confirm_tv).performClick();
        MoneyPackageDetailActivity records = next(MoneyPackageDetailActivity.class);
        ListView rows = records.findViewById(R.id.money_details);
        // Waits until at least one data row sits between the header and footer rows.
        AppRun.waitFor(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 8000);
        // Position 1 is passed with row 0's view as the first record after the list header.
        rows.performItemClick(row(rows, 0), 1, 1);
        ExpenseDetailActivity record = next(ExpenseDetailActivity.class);
        // The record shows the 26 yuan of paidTrip. The first argument is the failure message, so
        // a mismatch prints the text that was shown.
        assertTrue(shown(record, "26元"), shown(record, "26元").contains("C91"));

        wallet.findViewById(R.id.top_up_ll).performClick();
        TopUpMoneyActivity topUp = next(TopUpMoneyActivity.class);
        topUp.findViewById(R.id.top_up_money2).performClick();
        topUp.findViewById(R.id.zhifubao_cb).performClick();
        topUp.findViewById(R.id.pay_bt).performClick();
        // The pay attempt ends with the "订单支付取消" toast; waitFor polls for it for up to 10 s.
        AppRun.waitFor(() -> "订单支付取消".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("订单支付取消", ShadowToast.getTextOfLatestToast());
        // the report of the unfinished payment is acknowledged: no "网络繁忙"
        assertFalse(AppRun.waitFor(() -> ShadowToast.showedToast("网络繁忙"), 3000));
        // The top-up screen stays open after the cancelled payment.
        assertFalse(topUp.isFinishing());
        // A newly opened wallet screen loads the balance again, and it is still 10 because the
        // top-up was not paid.
        MoneyPackageActivity again = AppRun.open(MoneyPackageActivity.class, new Intent());
        assertTrue(shown(again, "￥ 10").contains("[￥ 10]"));
    }

    @Test
    public void topUpAmountChecks() throws Exception {
        logIn("13800000172");
        menu(1);
        MoneyPackageActivity wallet = next(MoneyPackageActivity.class);
        wallet.findViewById(R.id.top_up_ll).performClick();
        TopUpMoneyActivity topUp = next(TopUpMoneyActivity.class);
        topUp.findViewById(R.id.top_up_money_other).performClick();
        // The other-amount entry is a popup; its content view holds the field and the confirm
        // button.
        View other = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText amount = other.findViewById(R.id.other_money_ed);
        View confirm = other.findViewById(R.id.other_thanks_confirm);
        // 1001 and 0 leave confirm disabled, and 88 enables it.
        amount.setText("1001");
        assertFalse("over 1000", confirm.isEnabled());
        amount.setText("0");
        assertFalse("nothing", confirm.isEnabled());
        amount.setText("88");
        assertTrue(confirm.isEnabled());
        // With the field cleared, confirm sets no amount, so paying is refused with "请选择充值金额".
        amount.setText("");
        confirm.performClick();
        topUp.findViewById(R.id.pay_bt).performClick();
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCouponFromTheWalletSwitchesTheMainScreensTab() throws Exception {
        logIn("13800000173");
        menu(1);
        MoneyPackageActivity wallet = next(MoneyPackageActivity.class);
        wallet.findViewById(R.id.coupon_rl).performClick();
        // The request Intent is kept so the coupon list's result can later be delivered to the
        // wallet for this request.
        Intent started = shadowOf(wallet).peekNextStartedActivityForResult().intent;
        CouponListActivity1 coupons = next(CouponListActivity1.class);
        ListView list = coupons.findViewById(R.id.coupon_lv);
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        // Expects exactly 3 coupons for this account, not counting header and footer rows.
        AppRun.waitFor(() -> list.getCount() - frame == 3, 8000);
        assertEquals(3, list.getCount() - frame);
        View express = null;
        // Keeps the last of the three rows whose texts include "快车券"; it stays null if none does.
        for (int i = 0; i < 3; i++) {
            express = texts(row(list, i)).contains("快车券") ? row(list, i) : express;
        }
        assertNotNull(express);
        express.findViewById(R.id.affirm_btn).performClick();
        // Using the coupon finishes the list with result code 88.
        assertEquals(88, shadowOf(coupons).getResultCode());
        // Delivering that result to the wallet makes it start CallcarMainActivity, whose Intent
        // nextIntent picks up.
        shadowOf(wallet).receiveResult(started, 88, shadowOf(coupons).getResultIntent());
        Intent back = MyTripsTest.nextIntent(CallcarMainActivity.class);
        assertEquals("2", back.getStringExtra("use_range"));
        // onNewIntent is called by hand with that Intent; use_range "2" moves the view pager to
        // page 0.
        main.onNewIntent(back);
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void invoiceForTheSelectedTrips() throws Exception {
        logIn("13800000174");
        paidTrip();
        paidTrip();
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        // Here shown serves only as a wait for the trips to load.
        shown(trips, "已完成");
        trips.findViewById(R.id.base_confirm_tv).performClick();
        InvoiceActivity invoice = next(InvoiceActivity.class);
        ListView list = invoice.findViewById(R.id.journey_lv);
        shown(invoice, "26元");
        View start = invoice.findViewById(R.id.tv_start);
        // Starting the invoice stays disabled until a trip is checked.
        assertFalse("no trip selected", start.isEnabled());
        row(list, 0).findViewById(R.id.change_checkbox).performClick();
        // Each checked trip adds 26.0, so one trip gives 26.0 and two give 52.0.
        assertTrue(shown(invoice, "选中1个行程,共26.0元").contains("选中1个行程,共26.0元"));
        row(list, 1).findViewById(R.id.change_checkbox).performClick();
        assertTrue(shown(invoice, "选中2个行程,共52.0元").contains("选中2个行程,共52.0元"));
        start.performClick();
        InputInvoiceActivity form = next(InputInvoiceActivity.class);
        View submit = form.findViewById(R.id.confirm_bn);
        ((EditText) form.findViewById(R.id.et_invoice_email)).setText("me@example.com");
        // With only the email filled, submit stays disabled. Adding a title enables it, and the
        // email format is checked on submit.
        assertFalse("empty title", submit.isEnabled());
        ((EditText) form.findViewById(R.id.et_invoice_taitou)).setText("张三");
        ((EditText) form.findViewById(R.id.et_invoice_email)).setText("me@example");
        // "me@example" has no dot after the @ and is refused with a toast.
        submit.performClick();
        assertEquals("邮箱地址不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_invoice_email)).setText("me@example.com");
        submit.performClick();
        // The form finishes once the invoice request succeeds.
        AppRun.waitFor(form::isFinishing, 8000);
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast());

        menu(1);
        MoneyPackageActivity wallet = next(MoneyPackageActivity.class);
        wallet.findViewById(R.id.voice_manager_ll).performClick();
        BillManagerActivity bills = next(BillManagerActivity.class);
        ListView issued = bills.findViewById(R.id.bill_lv);
        AppRun.waitFor(() -> issued.getCount() > issued.getHeaderViewsCount() + issued.getFooterViewsCount(), 8000);
        // The issued invoice covers both trips, so its row shows 52.
        assertTrue(texts(row(issued, 0)), texts(row(issued, 0)).contains("52"));
        // The header count is the position of the first data row, and 0 is passed as the id.
        issued.performItemClick(row(issued, 0), issued.getHeaderViewsCount(), 0);
        BillPdfActivity pdf = next(BillPdfActivity.class);
        // The PDF screen gets the invoice file's address in the imageUrl extra.
        assertTrue(pdf.getIntent().getStringExtra("imageUrl").endsWith(".pdf"));
    }

    @Test
    public void afterInvoicingTheReloadedListHasNothingSelected() throws Exception {
        logIn("13800000177");
        paidTrip();
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        shown(trips, "已完成");
        trips.findViewById(R.id.base_confirm_tv).performClick();
        // The invoice list is built with an ActivityController so its lifecycle can be driven:
        // paused and stopped while the form is open, then brought back so it reloads.
        ActivityController<InvoiceActivity> screen = Robolectric.buildActivity(InvoiceActivity.class,
                MyTripsTest.nextIntent(InvoiceActivity.class)).setup();
        InvoiceActivity invoice = screen.get();
        shown(invoice, "26元");
        row(invoice.findViewById(R.id.journey_lv), 0).findViewById(R.id.change_checkbox).performClick();
        invoice.findViewById(R.id.tv_start).performClick();
        // Stopping the list here matches it going to the background behind the form.
        screen.pause().stop();
        InputInvoiceActivity form = next(InputInvoiceActivity.class);
        ((EditText) form.findViewById(R.id.et_invoice_taitou)).setText("张三");
        ((EditText) form.findViewById(R.id.et_invoice_email)).setText("me@example.com");
        form.findViewById(R.id.confirm_bn).performClick();
        AppRun.waitFor(form::isFinishing, 8000);
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast());
        // back on the list, which reloads empty: the invoiced trip can't be sent again
        screen.restart().start().resume();
        AppRun.waitFor(() -> invoice.findViewById(R.id.rv_empty).isShown(), 8000);
        // With nothing left to invoice, the summary reads zero trips and 0.0 yuan, and start stays
        // disabled.
        assertTrue(shown(invoice, "选中0个行程").contains("[选中0个行程,共0.0元]"));
        assertFalse(invoice.findViewById(R.id.tv_start).isEnabled());
    }

    @Test
    public void invoiceListLoadsPastItsFirstPage() throws Exception {
        logIn("13800000178");
        // Eleven trips are each paid and invoiced directly on the server, one invoice per trip;
        // the comma after the id is part of the orderIds value sent.
        for (int i = 0; i < 11; i++) {
            AppRun.post("method=bill.applyBillInvoice&tokenId=" + token + "&orderIds=" + paidTrip() + ",&title=张三&addr=me@example.com");
        }
        menu(1);
        MoneyPackageActivity wallet = next(MoneyPackageActivity.class);
        wallet.findViewById(R.id.voice_manager_ll).performClick();
        BillManagerActivity bills = next(BillManagerActivity.class);
        ListView issued = bills.findViewById(R.id.bill_lv);
        int frame = issued.getHeaderViewsCount() + issued.getFooterViewsCount();
        // The first page holds 10 invoices.
        AppRun.waitFor(() -> issued.getCount() - frame == 10, 8000);
        // The last adapter position is the footer row with "查看更多"; tapping it loads the next page,
        // bringing the count to 11.
        MyTripsTest.byText(issued.getAdapter().getView(issued.getCount() - 1, null, issued), "查看更多").performClick();
        AppRun.waitFor(() -> issued.getCount() - frame == 11, 8000);
        assertEquals(11, issued.getCount() - frame);
    }

    @Test
    public void payScreenOffersTheCouponsThatFitTheTrip() throws Exception {
        logIn("13800000175");
        // Three trips: two paid with a deduction (20.8 + 5.2 and 21.2 + 4.8, each 26 in total),
        // and one left unpaid by trip(null).
        trip("&payMoneyCount=20.8&deductibleCount=5.2");
        trip("&payMoneyCount=21.2&deductibleCount=4.8");
        trip(null);
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        shown(trips, "待支付");
        // Row 0 is the unpaid trip, which opens the pay screen for its 26 yuan.
        MyTripsTest.tapRow(trips.journeyLv, 0);
        OrderPayActivity pay = next(OrderPayActivity.class);
        shown(pay, "26元");
        pay.findViewById(R.id.order_pay_use_coupon_tv).performClick();
        Intent started = shadowOf(pay).peekNextStartedActivityForResult().intent;
        // The coupon list is asked for use_range "2".
        assertEquals("2", started.getStringExtra("use_range"));
        CouponListActivity coupons = next(CouponListActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_lv);
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        AppRun.waitFor(() -> list.getCount() > frame, 8000);
        // The first argument is the failure message; exactly one coupon must be listed.
        assertEquals("the city ride coupon alone", 1, list.getCount() - frame);
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("快车券"));
        row(list, 0).findViewById(R.id.affirm_btn).performClick();
        // The coupon choice comes back to the pay screen through receiveResult, carrying the
        // list's own result code and data.
        shadowOf(pay).receiveResult(started, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The pay screen then shows the coupon's 10 yuan deduction.
        assertTrue(shown(pay, "打车劵已抵扣10元").contains("[打车劵已抵扣10元]"));
    }

    @Test
    public void invoiceForOneTripFromItsDetails() throws Exception {
        logIn("13800000176");
        paidTrip();
        menu(0);
        MyJourneyActivity trips = next(MyJourneyActivity.class);
        shown(trips, "已完成");
        MyTripsTest.tapRow(trips.journeyLv, 0);
        JourneyDetailsNewActivity details = next(JourneyDetailsNewActivity.class);
        // Waits for the details to load, taking the driver's name as the sign.
        shown(details, "王师傅");
        details.findViewById(R.id.draw_bill_tv).performClick();
        // The invoice form is a dialog, so its fields are found through dialog.findViewById.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Each step gives tax id, title, phone and the expected toast. The form checks phone, tax
        // id, title, then email, so each step fixes one more field and the toast moves on to the
        // next missing one.
        String[][] steps = {{"", "", "", "手机号格式不对"}, {"", "", "13800000176", "发票税号不能为空"},
                {"91110000MA00000000", "", "13800000176", "发票抬头不能为空"},
                {"91110000MA00000000", "某某公司", "13800000176", "邮箱不能为空"}};
        for (String[] step : steps) {
            ((EditText) dialog.findViewById(R.id.bill1_et)).setText(step[0]);
            ((EditText) dialog.findViewById(R.id.bill2_et)).setText(step[1]);
            ((EditText) dialog.findViewById(R.id.bill4_et)).setText(step[2]);
            dialog.findViewById(R.id.confirm_bn).performClick();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) dialog.findViewById(R.id.bill5_et)).setText("me@example.com");
        dialog.findViewById(R.id.confirm_bn).performClick();
        // The details screen then marks the invoice as requested.
        assertTrue(shown(details, "发票已申请").contains("[发票已申请]"));
        // Tapping the same control again now opens the bill list instead of the form.
        details.findViewById(R.id.draw_bill_tv).performClick();
        BillManagerActivity bills = next(BillManagerActivity.class);
        ListView issued = bills.findViewById(R.id.bill_lv);
        AppRun.waitFor(() -> issued.getCount() > issued.getHeaderViewsCount() + issued.getFooterViewsCount(), 8000);
        // The single invoice covers the one 26 yuan trip.
        assertTrue(texts(row(issued, 0)), texts(row(issued, 0)).contains("26"));
    }
}
