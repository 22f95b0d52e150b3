/*
 * A plain holder for one chosen frame. The full constructor stores every field except name, and
 * the accessors read or change them. The no-argument constructor leaves all fields at zero, null
 * or false.
 */
package com.DrameRia.Helper.Rest;

/**
 * A frame laid over the work area: its drawable and, for a pattern frame, the colour or texture
 * that fills it.
 */
public class Frame {
    /**
     * The frame's drawable resource id, 0 when unset.
     */
    int resource;
    String value;
    String prefix;
    String aspect;
    String name;
    int redniBroj;
    boolean isPatern;
    int color;
    /**
     * A drawable resource id, 0 when no texture is set.
     */
    int textureResource;

    public Frame() {
    }

    /**
     * name is not among the parameters; it is set only through setName.
     */
    public Frame(int resource, String value, String prefix, String aspect, int redniBroj, boolean isPatern, int color, int textureResource) {
        this.resource = resource;
        this.value = value;
        this.prefix = prefix;
        this.aspect = aspect;
        this.redniBroj = redniBroj;
        this.isPatern = isPatern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResource() {
        return resource;
    }

    public boolean isPatern() {
        return isPatern;
    }

    public void setIsPatern(boolean isPatern) {
        this.isPatern = isPatern;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextureResource() {
        return textureResource;
    }

    public void setTextureResource(int textureResource) {
        this.textureResource = textureResource;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getRedniBroj() {
        return redniBroj;
    }
}
