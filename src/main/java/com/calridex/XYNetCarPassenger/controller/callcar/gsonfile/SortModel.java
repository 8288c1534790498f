package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** A city name and its pinyin initial, for the sorted city list. */
public class SortModel {

    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
