/*
 * Declares how a screen shows and hides the view that locks user operation.
 */
package com.renralia.joshige.makai.en.webviewif;

/**
 * 操作ロック用Viewの表示を切り替える画面のインターフェース
 */
public interface ControlView {

    void hideLockView();

    void showLockView();
}
