package com.DrameRia.Model;

/**
 * A font entry of the settings: its shown name and its file under assets/fonts (or normal, bold,
 * italic).
 */
public class Font {
    public String name;
    public String file;
}
