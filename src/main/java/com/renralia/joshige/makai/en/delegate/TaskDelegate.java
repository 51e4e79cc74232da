/*
 * Generic callback that receives a task's TResult after the task completes.
 */
package com.renralia.joshige.makai.en.delegate;

/**
 * ブロッキング呼出し（レスポンス返る）された処理の後続処理を定義するクラス
 */
public interface TaskDelegate<TResult> {
    void onCompleted(TResult result);
}
