/*
 * Declares the app's Glide module, keeping Glide's default configuration for its annotation
 * processing.
 */
package com.brisabex.with;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class WithGlideModule extends AppGlideModule {
}
