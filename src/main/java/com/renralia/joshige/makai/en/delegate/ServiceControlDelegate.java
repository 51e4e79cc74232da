/*
 * Callback that receives a WebDTO when a service finishes its work.
 */
package com.renralia.joshige.makai.en.delegate;

import com.renralia.joshige.makai.en.webapi.WebDTO;

/**
 * サービスクラスの処理完了時の処理を定義するクラス
 */
public interface ServiceControlDelegate {
    void onCompleted(WebDTO result);
}
