package com.DrameRia.Model;

/**
 * A font entry of the settings; Constants keeps a list of them.
 */
public class Font {
}
