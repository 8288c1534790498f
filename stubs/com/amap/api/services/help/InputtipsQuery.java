// Stand-in for the AMap search SDK (com.amap.api.services.help), a plain stand-in.
package com.amap.api.services.help;

/**
 * Stand-in for the AMap search SDK (plain stand-in): a keyword to complete, within a city.
 */
public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** The stand-in's tips always lie in the query's city. */
    public void setCityLimit(boolean cityLimit) {
    }
}
