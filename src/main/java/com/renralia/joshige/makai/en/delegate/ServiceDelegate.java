/*
 * Generic completion callback that delivers a service result of type SResult.
 */
package com.renralia.joshige.makai.en.delegate;

/**
 * サービスクラスの処理完了時の処理を定義するクラス
 */
public interface ServiceDelegate<SResult> {
    void onCompleted(SResult result);
}
