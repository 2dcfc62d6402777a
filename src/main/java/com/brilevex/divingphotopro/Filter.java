/*
 * Native routine on an input and an output file name; its library loads when the class
 * initialises.
 */
package com.brilevex.divingphotopro;

public class Filter {
    static {
        System.loadLibrary("under_water_filter");
    }

    public native static int doFilter(String fileInName, String fileOutName);
}
