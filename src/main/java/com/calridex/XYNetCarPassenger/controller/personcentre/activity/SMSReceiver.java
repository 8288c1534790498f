/*
 * Listens for incoming SMS broadcasts and passes a six-digit verification code to the ISMSListener
 * given in the constructor. onReceive checks the action and rebuilds SmsMessage objects from the
 * intent's PDUs with getMessagesFromIntent. For each message from one fixed sender, it extracts
 * the first six-digit run and hands it to the listener.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作用：手机短信监听
 */

public class SMSReceiver extends BroadcastReceiver {

    /** Tag。 */
    public static final String TAG = "ImiChatSMSReceiver";

    /** 短信广播的intent的名字。 */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private ISMSListener mSMSListener;
    private String msg;

    public SMSReceiver(ISMSListener smsListener) {
        mSMSListener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(SMS_RECEIVED_ACTION)) {
            SmsMessage[] messages = getMessagesFromIntent(intent);
            for (SmsMessage message : messages) {
                // 不是指定号码发来的短信则跳出循环
                if (!message.getDisplayOriginatingAddress().equals("106900000000")) {
                    // The loop stops at the first message from any other sender, so later messages
                    // in the same broadcast are not examined.
                    break;
                }

                msg = message.getDisplayMessageBody();
                // find returns the first run of six digits: in "code 12345678" it yields "123456".
                // With no run, code stays null and the listener is still called.
                Pattern pattern = Pattern.compile("\\d{6}");// 匹配6位数字
                String code = null;
                Matcher matcher = pattern.matcher(msg);
                if (matcher.find()) {
                    code = matcher.group();
                }

                if (mSMSListener != null) {
                    mSMSListener.onSmsReceive(code);
                }
            }
        }
    }

    public final SmsMessage[] getMessagesFromIntent(Intent intent) {
        // Each entry of the "pdus" extra is cast to a raw PDU byte array, and one SmsMessage is
        // built per PDU, so a two-part SMS yields two messages.
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[messages.length][];

        for (int i = 0; i < messages.length; i++) {
            pduObjs[i] = (byte[]) messages[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];
        int pduCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }


    public interface ISMSListener {
        void onSmsReceive(String code);
    }

}
