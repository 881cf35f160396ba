// Stands in for Umeng's share image (com.umeng.socialize.media.UMImage): an image given by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
