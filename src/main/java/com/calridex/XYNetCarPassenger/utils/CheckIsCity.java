package com.calridex.XYNetCarPassenger.utils;

/**
 * Which kind of order the WeChat payment under way belongs to. A pay screen sets it right after
 * handing the request to WeChat; WXPayEntryActivity reads it to pick the broadcast that screen
 * listens for: 0 a city ride (broadcast.city), 1 intercity, rental or an extra-seat payment
 * (broadcast.intercity, or broadcast.secondPay when "secondPay" is set in the "config"
 * preferences), 2 a special line (broadcast.airport), 3 an older trip-detail payment
 * (broadcast.intercity).
 */
public class CheckIsCity {

    public static int ISCITY = 0;
}
