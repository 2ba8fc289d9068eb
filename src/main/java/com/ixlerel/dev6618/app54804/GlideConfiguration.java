package com.ixlerel.dev6618.app54804;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Sets how Glide decodes bitmaps for the whole app.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 gives better bitmap quality than RGB_565 at twice the memory per pixel
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
