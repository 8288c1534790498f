package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.widget.TextView;

public class StringUtils {

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits. */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean matchEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * Shows a phone number with its middle four digits hidden, "138****5678"; a shorter text is
     * shown as it is.
     */
    public static void missNumber(TextView textView, String number) {
        if (number != null && number.length() >= 11) {
            textView.setText(number.substring(0, 3) + "****" + number.substring(7));
        } else {
            textView.setText(number);
        }
    }
}
