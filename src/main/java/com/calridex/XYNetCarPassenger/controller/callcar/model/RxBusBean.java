/*
 * Generic holder with public fields: a list and a single item of the same type T, plus two type
 * strings. toString prints all four, showing null for unset fields.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.util.List;

public class RxBusBean<T> {
    public List<T> lis;
    public  T bean;
    public String type;
    public String type1;

    @Override
    public String toString() {
        return "RxBusBean{" +
                "lis=" + lis +
                ", bean=" + bean +
                ", type='" + type + '\'' +
                ", type1='" + type1 + '\'' +
                '}';
    }
}
