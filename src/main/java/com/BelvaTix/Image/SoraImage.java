/*
 * Returns the Picasso instance for loading images with the given context.
 */
package com.BelvaTix.Image;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class SoraImage {
    // 获取 Picasso 实例
    public static Picasso with(Context mContext) {
        return Picasso.with(mContext);
    }
}
