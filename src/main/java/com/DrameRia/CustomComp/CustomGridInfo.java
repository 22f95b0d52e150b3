/*
 * Plain holder of one picker grid item, filled by the picker and read by the adapters and the
 * click handlers.
 */
package com.DrameRia.CustomComp;

/**
 * One item of a picker grid: a colour, a drawable, a value such as "16:9" or a stroke width, its
 * ordinal number (redniBroj) and, for filters, the filter object.
 */
public class CustomGridInfo {
    public int color;
    public int resource;
    public String value;
    public int redniBroj;
    public String resourceName;
    public Object objectValue;
}
