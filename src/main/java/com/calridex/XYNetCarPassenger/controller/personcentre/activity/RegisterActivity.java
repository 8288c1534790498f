/*
 * Declares an empty class with no fields or methods.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

public class RegisterActivity {
}
