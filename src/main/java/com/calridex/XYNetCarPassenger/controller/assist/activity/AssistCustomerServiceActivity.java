package com.calridex.XYNetCarPassenger.controller.assist.activity;

import com.calridex.XYNetCarPassenger.ncpackage.activity.ServiceActivity;

/**
 * The help screen's "联系客服": the customer-service screen (phone number and dial button).
 */
public class AssistCustomerServiceActivity extends ServiceActivity {
}
