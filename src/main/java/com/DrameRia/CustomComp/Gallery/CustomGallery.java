/*
 * Holds one gallery image's path, selection and failure flags, id and timestamp.
 */
package com.DrameRia.CustomComp.Gallery;

public class CustomGallery
{
	public String sdcardPath;

	public boolean isSeleted = false;
	public int id;
	public long timestamp;
    public boolean failed = false;
}
