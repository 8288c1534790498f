/*
 * Drives the charter-bus form through its validation toasts, the fare estimate and each payment
 * way, a long-term charter, and the intercity and charter order lists. The form is opened by
 * openForm after logging in, or filled from "contractCar" preferences written before it opens.
 * Helpers stand in for the user on each picker: address search results, car types and the wheel
 * popups, handing each picker's result back to the waiting form. Started intents queue up in
 * AppRun, so drain empties the queue before a click whose next screen follow must find. standIn
 * reads and changes the server's records, such as crediting a balance, through the base set by
 * AppRun.start.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.AppRun;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.order.activity.BusOrderPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Booking a charter bus (ContractCarActivity, opened by its manifest entry with the extras it
 * reads) and paying it, a long-term charter, and the charter order lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CharterJobTest {

    /**
     * Static so that standIn, a static helper, can reach it; every test sets it through
     * AppRun.start or openForm before standIn is called.
     */
    private static String base;

    @After
    public void stop() {
        // Runs after every test. There is no @Before here, so each test starts the app itself.
        AppRun.stop();
    }

    @Test
    public void bookACharterBusAndPayByBankTransfer() throws Exception {
        // Each tap checks the toast that a still-incomplete form gives, in the order the form
        // checks its fields: start point, then destination, then the remaining fields.
        ContractCarActivity form = openForm("13800000151");
        tap(form, R.id.choisecar_bn, "出发地不能为空");
        pickAddress(form, R.id.callcar_airport_start, "北京西站");
        tap(form, R.id.choisecar_bn, "目的地不能为空");
        pickAddress(form, R.id.callcar_airport_termini, "首都机场");
        ((EditText) form.findViewById(R.id.userName_tv)).setText("张三");
        ((EditText) form.findViewById(R.id.phone_number_tv)).setText("13800000151");
        // no passengers, car type or time yet
        tap(form, R.id.choisecar_bn, "信息填写不能为空!");
        // Car type row 0 is a 7-seat car whose limit is 6, so 8 passengers are refused at submit.
        // 5 passes, and the time is day index 1 at 09.
        pickCarType(form, R.id.carType_rl, 0);
        count(form, R.id.choise_peopleNum, "8");
        pickTime(form, form.findViewById(R.id.startTime_ll), 1, "09点");
        tap(form, R.id.choisecar_bn, "7座商务车最大载客数是6,乘车人数不能大于最大载客数");
        count(form, R.id.choise_peopleNum, "5");
        // a via point
        form.findViewById(R.id.halfAddr_rl).performClick();
        Dialog via = ShadowDialog.getLatestDialog();
        pickAddress(form, via.findViewById(R.id.halfAddr1_et), "天安门");
        via.findViewById(R.id.confirm_bn).performClick();
        assertEquals("已选择", ((TextView) form.findViewById(R.id.halfAddr_tv)).getText().toString());
        // the way back: its addresses, and a return time not before the departure (day 1, 09:00)
        form.findViewById(R.id.radioButton2).performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        tap(back, R.id.confirm_bn, "请输入上车地点");
        pickAddress(form, back.findViewById(R.id.end1_et), "首都机场");
        pickAddress(form, back.findViewById(R.id.end2_et), "北京西站");
        tap(back, R.id.confirm_bn, "请选择返程时间");
        tap(returnTime(form, back, 1, "08点"), R.id.confirm_bn, "返程时间不能早于出发时间");
        returnTime(form, ShadowDialog.getLatestDialog(), 2, "10点").findViewById(R.id.confirm_bn).performClick();
        // an invoice, whose contact mobile is checked
        form.findViewById(R.id.radioButton4).performClick();
        Dialog bill = ShadowDialog.getLatestDialog();
        ((EditText) bill.findViewById(R.id.bill1_et)).setText("示例公司");
        ((EditText) bill.findViewById(R.id.bill4_et)).setText("1380000015");
        tap(bill, R.id.confirm_bn, "手机号格式不对");
        ((EditText) bill.findViewById(R.id.bill4_et)).setText("13800000151");
        bill.findViewById(R.id.confirm_bn).performClick();
        // Clears the queued starts from the pickers so that follow meets the estimate screen
        // started by submit.
        drain();
        form.findViewById(R.id.choisecar_bn).performClick();

        ContractCarBeforeIndentActivity estimate = AppRun.follow(ContractCarBeforeIndentActivity.class);
        TextView money = estimate.findViewById(R.id.money_tv);
        assertTrue(AppRun.waitFor(() -> money.getText().length() > 0, 10000));
        // departure day to return day: 2 days at 600, and both legs' km at 3 a km (the stand-in's 7-seat rates)
        assertEquals("2", ((TextView) estimate.findViewById(R.id.day_tv)).getText().toString());
        assertEquals("1227.91", money.getText().toString());
        estimate.findViewById(R.id.confirm_bn).performClick();
        BusOrderPayActivity pay = AppRun.follow(BusOrderPayActivity.class);
        // another app's broadcast doesn't pass the order as paid: its receiver takes this app's alone
        assertTrue(AppRun.notExported(BusOrderPayActivity.PayReceiver2.class));
        AppRun.waitFor(() -> false, 500);
        // Payment ways in order: pay4 opens the WeChat entry screen, pay2 ends in a cancelled
        // toast, pay1 reports an insufficient balance, and pay3 opens the bank-transfer screen.
        pay.findViewById(R.id.order_pay_pay4).performClick();
        AppRun.follow(com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity.class);
        pay.findViewById(R.id.order_pay_pay2).performClick();
        assertTrue(AppRun.waitFor(() -> "订单支付取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        tap(pay, R.id.order_pay_pay1, "余额不足");
        drain();
        pay.findViewById(R.id.order_pay_pay3).performClick();

        PublicActivity transfer = AppRun.follow(PublicActivity.class);
        // Confirming without a picture is refused. Choosing from the album gives a content URI,
        // the app then asks for a crop, and the crop's 200 by 150 bitmap in the data extra is
        // saved.
        tap(transfer, R.id.confirm_btn, "请选择上传图片");
        transfer.findViewById(R.id.upload_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(transfer).getNextStartedActivityForResult();
        shadowOf(transfer).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(transfer).getNextStartedActivityForResult();
        shadowOf(transfer).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
        assertTrue(AppRun.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) transfer.findViewById(R.id.extreInfo_et)).setText("已转账");
        drain();
        transfer.findViewById(R.id.confirm_btn).performClick();
        // A confirmed transfer returns to the main screen with a success toast.
        AppRun.follow(CallcarMainActivity.class);
        assertEquals("对公转账成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenWhileTheTransferScreenWasRecreatedIsStillCropped() throws Exception {
        // Builds the transfer screen directly with orderId 1 and taps the photograph entry, which
        // asks for a camera result.
        base = AppRun.start();
        org.robolectric.android.controller.ActivityController<PublicActivity> screen =
                org.robolectric.Robolectric.buildActivity(PublicActivity.class, new Intent().putExtra("orderId", "1")).setup();
        screen.get().findViewById(R.id.upload_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // the system drops the screen while the camera is in front, then brings it back
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), crop.intent.getData());
    }

    @Test
    public void longTermCharterAndTheCharterOrderLists() throws Exception {
        // A form saved yesterday comes back with yesterday's date, which is refused.
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        RuntimeEnvironment.getApplication().getSharedPreferences("contractCar", 0).edit()
                .putString("callcar_airport_start", "北京西站").putString("callcar_airport_termini", "首都机场")
                .putString("peoplenum_tv", "3人").putString("userName_tv", "张三").putString("phone_number_tv", "13800000152")
                .putString("carType_tv", "7座商务车 ").putString("chartTypeId", "1").putString("maxManNum", "6")
                .putString("mStartTime", yesterday).putString("mMinute", "09点00分").putString("minute_tv", yesterday + " 09点00分").commit();
        ContractCarActivity form = openForm("13800000152");
        tap(form, R.id.choisecar_bn, "上车时间不能早于当前时间20分钟");

        drain();
        // The long-term charter screen needs a start point, refuses 0 passengers, and accepts 12
        // with a three-month term.
        form.findViewById(R.id.long_car_rl).performClick();
        LongCarActivity longCar = AppRun.follow(LongCarActivity.class);
        tap(longCar, R.id.confirm_btn, "出发地不能为空");
        pickAddress(longCar, R.id.long_car_airport_start, "北京西站");
        pickAddress(longCar, R.id.long_car_airport_termini, "首都机场");
        pickCarType(longCar, R.id.longCarType_rl, 1);
        ((EditText) longCar.findViewById(R.id.long_peoplenum_tv)).setText("0");
        ((EditText) longCar.findViewById(R.id.phone_number_tv)).setText("13800000152");
        tap(longCar, R.id.confirm_btn, "人数不能为0");
        ((EditText) longCar.findViewById(R.id.long_peoplenum_tv)).setText("12");
        longCar.findViewById(R.id.three_month_tv).performClick();
        longCar.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppRun.waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // bus trips, from the all-orders screen (opened by its manifest entry)
        drain();
        // The all-orders screen's second button opens bus trips. The list must hold more than two
        // entries before position 1 is tapped.
        AppRun.open(com.calridex.XYNetCarPassenger.controller.callcar.activity.AllJourneyActivity.class, new Intent())
                .findViewById(R.id.two_bn).performClick();
        com.calridex.XYNetCarPassenger.controller.journey.activity.BusJourneyActivity trips =
                AppRun.follow(com.calridex.XYNetCarPassenger.controller.journey.activity.BusJourneyActivity.class);
        ListView tripList = trips.findViewById(R.id.journey_lv);
        assertTrue(AppRun.waitFor(() -> tripList.getAdapter().getCount() > 2, 10000));
        tripList.performItemClick(null, 1, 0);
        com.calridex.XYNetCarPassenger.controller.journey.activity.BusJourneyDetailsActivity trip =
                AppRun.follow(com.calridex.XYNetCarPassenger.controller.journey.activity.BusJourneyDetailsActivity.class);
        TextView tripId = trip.findViewById(R.id.bus_detail_order_id);
        assertTrue(AppRun.waitFor(() -> tripId.getText().length() > 0, 10000));
        // a long-term charter has no start time: its details offer no pay button
        assertEquals(View.GONE, trip.findViewById(R.id.order_confirm_pay).getVisibility());

        // charter orders (opened by its manifest entry) → detail → pay
        ContractCarOrderQuery orders = AppRun.open(ContractCarOrderQuery.class, new Intent());
        ListView list = orders.findViewById(R.id.xListView);
        // Charter orders use the same list rule: more than two entries, then position 1, whose
        // detail shows its pay button once loaded.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2, 10000));
        list.performItemClick(null, 1, 0);
        ContractCarhistoryOrderDetailActivity detail = AppRun.follow(ContractCarhistoryOrderDetailActivity.class);
        View payButton = detail.findViewById(R.id.payOrder_bn);
        assertTrue(AppRun.waitFor(() -> payButton.getVisibility() == View.VISIBLE, 10000));
        payButton.performClick();
        TeamActivity team = AppRun.follow(TeamActivity.class);
        // The first pay attempt fails on balance, and pa3 opens the transfer screen. After the
        // server credits 100000 to this phone, pa1 succeeds and the order's record shows payStatus
        // "1".
        team.findViewById(R.id.order_pay_pa1).performClick();
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        team.findViewById(R.id.order_pay_pa3).performClick();
        AppRun.follow(Zhuangzhang.class);
        standIn("credit?phone=13800000152&amount=100000");
        team.findViewById(R.id.order_pay_pa1).performClick();
        assertTrue(AppRun.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(standIn("orders?phone=13800000152").contains("\"payStatus\":\"1\""));
    }

    @Test
    public void intercityOrdersArePaidRatedAndCancelledFromTheirList() throws Exception {
        base = AppRun.start();
        CallcarMainActivity main = AppRun.logIn("13800000153");
        // The session token is saved under the key "tocken" and is needed to place seats directly.
        String token = main.getSharedPreferences("config", 0).getString("tocken", "");
        // a finished, unpaid intercity trip (booked on the intercity tab; its driver drove it)
        String done = seat(token);
        // Driver events 1, 4 and 5 are sent to the seat so that it reaches a finished state while
        // still unpaid.
        for (int event : new int[]{1, 4, 5}) {
            standin.ApiServer.driverEvent(done, event);
        }
        InterCityHistoryOrderDetailActivity detail = intercityOrder();
        assertEquals("未支付", ((TextView) detail.findViewById(R.id.payState_tv)).getText().toString());
        // Paying from balance fails until 1000 is credited to this phone, and a successful payment
        // returns to the main screen.
        payBy(detail, R.id.callcar_intercity_pay3);
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        standIn("credit?phone=13800000153&amount=1000");
        payBy(detail, R.id.callcar_intercity_pay3);
        AppRun.follow(CallcarMainActivity.class);

        detail = intercityOrder();
        assertEquals("已支付", ((TextView) detail.findViewById(R.id.payState_tv)).getText().toString());
        // On a paid order, confirmClick opens the rating screen, which first requires a label.
        detail.confirmClick(null);
        InterCityCommentActivity rate = AppRun.follow(InterCityCommentActivity.class);
        tap(rate, R.id.commit_bt, "请选择标签");
        rate.findViewById(R.id.label_1).performClick();
        // a refused comment leaves the form open for a corrected one
        ((EditText) rate.findViewById(R.id.evaluate_ed)).setText("很好\uD83D\uDE00");
        tap(rate, R.id.commit_bt, "评价内容里不能含有表情符号");
        assertEquals(View.VISIBLE, rate.findViewById(R.id.commit_bt).getVisibility());
        ((EditText) rate.findViewById(R.id.evaluate_ed)).setText("很好");
        rate.findViewById(R.id.commit_bt).performClick();
        assertTrue(AppRun.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // a new seat, not yet taken by a driver, is cancelled from its details
        seat(token);
        detail = intercityOrder();
        detail.confirmClick(null);
        com.calridex.XYNetCarPassenger.controller.order.activity.OrderCancelOrderActivity cancel =
                AppRun.follow(com.calridex.XYNetCarPassenger.controller.order.activity.OrderCancelOrderActivity.class);
        AppRun.waitFor(() -> false, 500);
        cancel.findViewById(R.id.order_cancelorder_reason1).performClick();
        cancel.findViewById(R.id.order_cancelorder_cancel).performClick();
        // Cancelling is checked on the server, whose record of this phone's orders must come to
        // show orderStatus 2.
        assertTrue(AppRun.waitFor(() -> standIn("orders?phone=13800000153").contains("\"orderStatus\":2"), 10000));
    }

    @Test
    public void viaAddressesCanBeDeletedFromAnySlot() throws Exception {
        ContractCarActivity form = openForm("13800000154");
        form.findViewById(R.id.halfAddr_rl).performClick();
        Dialog via = ShadowDialog.getLatestDialog();
        // Only slot 5 is filled, while slot 1 is deleted while empty; afterwards slot 5 is empty
        // and the form's via summary shows nothing.
        pickAddress(form, via.findViewById(R.id.halfAddr5_et), "天安门");
        // delete slot 1, then slot 5, in the same dialog
        for (int slot : new int[]{R.id.halfAddr1_et, R.id.halfAddr5_et}) {
            via.findViewById(slot).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.setting_dialog_delete_ok).performClick();
        }
        assertEquals("", ((TextView) via.findViewById(R.id.halfAddr5_et)).getText().toString());
        via.findViewById(R.id.confirm_bn).performClick();
        assertEquals("", ((TextView) form.findViewById(R.id.halfAddr_tv)).getText().toString());
    }

    @Test
    public void charterDaysFollowTheChosenDates() throws Exception {
        // the form as an earlier round trip left it: departure on day 3, return on day 5 of that day's wheel
        String inTwoDays = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
        RuntimeEnvironment.getApplication().getSharedPreferences("contractCar", 0).edit()
                .putString("callcar_airport_start", "北京西站").putString("callcar_airport_termini", "首都机场")
                .putString("peoplenum_tv", "3人").putString("userName_tv", "张三").putString("phone_number_tv", "13800000155")
                .putString("carType_tv", "7座商务车 ").putString("chartTypeId", "1").putString("maxManNum", "6")
                .putInt("roungStatus", 1).putInt("begin", 3).putInt("end", 5).putString("orderEndTime", inTwoDays)
                .putString("orderBackTakeAddr", "首都机场").putString("orderBackDebusAddr", "北京西站").commit();
        ContractCarActivity form = openForm("13800000155");
        // departure tomorrow at 09:00, return the day after: 2 days
        pickTime(form, form.findViewById(R.id.startTime_ll), 1, "09点");
        drain();
        form.findViewById(R.id.choisecar_bn).performClick();
        ContractCarBeforeIndentActivity estimate = AppRun.follow(ContractCarBeforeIndentActivity.class);
        assertEquals("2", ((TextView) estimate.findViewById(R.id.day_tv)).getText().toString());
        // one way this time: 1 day
        drain();
        // radioButton1 switches to one way, which gives 1 day.
        form.findViewById(R.id.radioButton1).performClick();
        form.findViewById(R.id.choisecar_bn).performClick();
        estimate = AppRun.follow(ContractCarBeforeIndentActivity.class);
        assertEquals("1", ((TextView) estimate.findViewById(R.id.day_tv)).getText().toString());
    }

    /** Books an intercity seat from Beijing to Tianjin with the fields the intercity tab sends. */
    private static String seat(String token) throws Exception {
        // Posts the order straight to the API with the session token and reads orderId from the
        // response object of the JSON answer.
        String answer = AppRun.post("method=intercity.placeIntercityOrder&tokenId=" + token + "&cityName=北京市&cityCode=110100"
                + "&orderStartAddress=北京西站&orderEndAddress=天津站&orderEndCityName=天津市&orderEndCityCode=120100"
                + "&carBusn=1&orderType=1&countPass=1&orderStartLat=39.89&orderStartLng=116.32&orderEndLat=39.13&orderEndLng=117.21");
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("response").get("orderId").getAsString();
    }

    /** The newest intercity order's details, from the all-orders screen (opened by its manifest entry). */
    private static InterCityHistoryOrderDetailActivity intercityOrder() throws Exception {
        // Reaches the newest intercity order through the all-orders screen's third button. It
        // waits for more than two list entries, then taps position 1, the same position the other
        // tests use for their list's first order.
        drain();
        AppRun.open(com.calridex.XYNetCarPassenger.controller.callcar.activity.AllJourneyActivity.class, new Intent())
                .findViewById(R.id.three_bn).performClick();
        InterCityOrderHistoryActivity orders = AppRun.follow(InterCityOrderHistoryActivity.class);
        ListView list = orders.findViewById(R.id.xListView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2, 10000));
        list.performItemClick(null, 1, 0);
        return AppRun.follow(InterCityHistoryOrderDetailActivity.class);
    }

    private static void payBy(Activity detail, int way) throws Exception {
        // Empties the start queue, then opens the pay popup from the detail screen and taps the
        // given way in it.
        drain();
        detail.findViewById(R.id.payOrder_bn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(way).performClick();
    }

    private ContractCarActivity openForm(String phone) throws Exception {
        // Starts the app, logs in with the phone, and opens the form with the passId saved at
        // login and Beijing as the current city.
        base = AppRun.start();
        CallcarMainActivity main = AppRun.logIn(phone);
        String passId = main.getSharedPreferences("config", 0).getString("passId", "");
        return AppRun.open(ContractCarActivity.class, new Intent().putExtra("passId", passId)
                .putExtra("currentCity", "北京市").putExtra("currentCityCode", "110100"));
    }

    /** Picks the return day (an index of the date wheel) and hour; the way-back dialog opens again. */
    private static Dialog returnTime(ContractCarActivity form, Dialog back, int day, String hour) throws Exception {
        pickTime(form, back.findViewById(R.id.end3_et), day, hour);
        // The way-back dialog is shown again after the time pick, so the newest dialog is returned
        // for the next step.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the time wheels from opener and picks a day (an index of the date wheel) and an hour. */
    private static void pickTime(ContractCarActivity form, View opener, int day, String hour) throws Exception {
        opener.performClick();
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.main_wv)).setSelectedItem(form.dayList.get(day));
        AppRun.waitFor(() -> false, 30);
        ((WheelView) wheels.findViewById(R.id.main_wv1)).setSelectedItem(hour);
        AppRun.waitFor(() -> false, 30);
        wheels.findViewById(R.id.callcar_main_wheelview_ok).performClick();
    }

    private static void tap(Dialog dialog, int control, String toast) {
        // The click must leave the given text as the latest toast.
        dialog.findViewById(control).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void tap(Activity screen, int control, String toast) {
        screen.findViewById(control).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Picks the first search tip for the keyword on the address screen the control opens. */
    private static void pickAddress(Activity form, int control, String keyword) throws Exception {
        pickAddress(form, form.findViewById(control), keyword);
    }

    private static void pickAddress(Activity form, View control, String keyword) throws Exception {
        control.performClick();
        // The click starts the address screen for a result. nextStarted takes that same start off
        // AppRun's queue so that a later follow does not meet it, and the screen is then opened
        // with the form's intent.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        AppRun.nextStarted(10);
        CallcarChoiceAddressActivity picker = AppRun.open(CallcarChoiceAddressActivity.class, asked.intent);
        ((EditText) picker.findViewById(R.id.choice_address_edit)).setText(keyword);
        RecyclerView list = picker.findViewById(R.id.choice_address_list);
        // A search is done only when the first row exists and the title reads "搜索结果"; tapping that
        // row sets the picker's result.
        assertTrue(AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && "搜索结果".equals(((TextView) picker.findViewById(R.id.choice_address_title)).getText().toString()), 10000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result code and intent are handed to the form as the answer to its request,
        // and a 50 ms pause lets the form apply it.
        shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.waitFor(() -> false, 50);
    }

    private static void pickCarType(Activity form, int control, int row) throws Exception {
        form.findViewById(control).performClick();
        // Like an address pick: the car-type screen opens with the form's intent, its list must
        // have more rows than the index, and the tapped row's result is handed back.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        AppRun.nextStarted(10);
        ChoiseCarActivity types = AppRun.open(ChoiseCarActivity.class, asked.intent);
        ListView list = types.findViewById(R.id.choise_car_list);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > row, 10000));
        list.performItemClick(null, row, 0);
        shadowOf(form).receiveResult(asked.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
    }

    /** Sets a count on the number wheel the control opens. */
    private static void count(Activity form, int control, String n) throws Exception {
        // The number wheel's text is the count, so "5" selects five before confirming.
        form.findViewById(control).performClick();
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.wheel1)).setSelectedItem(n);
        wheel.findViewById(R.id.confirm_bn).performClick();
    }

    private static void drain() throws Exception {
        // Each call waits up to 10 ms, so the loop ends at the first gap of 10 ms with no new
        // start.
        while (AppRun.nextStarted(10) != null) {
        }
    }

    /** A control of the stand-in server (see ApiServer): its side of the back end. */
    private static String standIn(String pathAndQuery) {
        // Sends a GET to base plus "/standin/" plus the given path and query and returns the body
        // read as UTF-8. Any failure becomes an AssertionError, which fails the test.
        try (java.io.InputStream in = new java.net.URL(base + "/standin/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
