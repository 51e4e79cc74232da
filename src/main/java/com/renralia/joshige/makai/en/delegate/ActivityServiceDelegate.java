/*
 * Abstract callback that hands a typed result to Activity-layer code when processing completes.
 */
package com.renralia.joshige.makai.en.delegate;

/**
 * Activity層（ユーザーに表向きのやり取りする画面）の処理完了時の
 * 処理を抽象メソッドで実装するクラス
 */
public abstract class ActivityServiceDelegate<ASResult> {
    abstract public void onCompleted(ASResult result);
}
