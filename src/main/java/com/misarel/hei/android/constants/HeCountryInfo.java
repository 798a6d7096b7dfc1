/*
 * Immutable row of the country list; the spinner's ArrayAdapter displays it through toString.
 */
package com.misarel.hei.android.constants;

/**
 * A country and its dialling code.
 */
public class HeCountryInfo {
    private final String countryCode;
    private final String name;
    private final String areaCode;

    public HeCountryInfo(String countryCode, String name, String areaCode) {
        this.countryCode = countryCode;
        this.name = name;
        this.areaCode = areaCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    @Override
    public String toString() {
        // A country named Chile with area code 56 shows as "Chile +56".
        return name + " +" + areaCode;
    }
}
