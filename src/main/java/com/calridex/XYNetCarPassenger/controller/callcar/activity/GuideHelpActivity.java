/*
 * Declares an activity with no layout or behaviour beyond what AppCompatActivity gives it.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import androidx.appcompat.app.AppCompatActivity;

public class GuideHelpActivity extends AppCompatActivity {
}
