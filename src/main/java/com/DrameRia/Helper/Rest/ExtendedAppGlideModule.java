/*
 * Empty AppGlideModule subclass that overrides nothing, keeping every AppGlideModule default.
 */
package com.DrameRia.Helper.Rest;

import com.bumptech.glide.module.AppGlideModule;

public class ExtendedAppGlideModule extends AppGlideModule {

}
