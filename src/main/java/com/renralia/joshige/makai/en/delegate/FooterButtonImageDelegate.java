/*
 * Callback that receives the Drawable once an image has finished loading.
 */
package com.renralia.joshige.makai.en.delegate;

import android.graphics.drawable.Drawable;

public interface FooterButtonImageDelegate {

    /**
     * 画像に変換完了時の処理
     * @param image 画像データ
     */
    void onImageLoaded(Drawable image);
}
