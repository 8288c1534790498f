package com.calridex.XYNetCarPassenger.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The metered-fare field of the taxi pay screen: digits and one point, two decimals at most. */
@RunWith(RobolectricTestRunner.class)
public class EditInputFilterTest {

    @Test
    public void fareKeepsTwoDecimals() {
        EditText fare = new EditText(RuntimeEnvironment.getApplication());
        fare.setFilters(new InputFilter[]{new EditInputFilter()});
        for (char c : "12.345".toCharArray()) {
            fare.append(String.valueOf(c));
        }
        assertEquals("12.34", fare.getText().toString());
    }
}
