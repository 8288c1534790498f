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

    /** A slip of the finger must not leave "12..5", and digits typed over a selection replace it. */
    @Test
    public void fareRefusesLettersAndASecondPointAndReplacesTheSelection() {
        EditText fare = new EditText(RuntimeEnvironment.getApplication());
        fare.setFilters(new InputFilter[]{new EditInputFilter()});
        for (char c : "1a2..5".toCharArray()) {
            fare.append(String.valueOf(c));
        }
        assertEquals("12.5", fare.getText().toString());
        fare.getText().replace(0, 4, "5");
        assertEquals("5", fare.getText().toString());
    }
}
