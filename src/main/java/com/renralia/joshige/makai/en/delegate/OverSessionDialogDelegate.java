/*
 * Listener that OverSessionTimeDialog calls when its OK button is clicked.
 */
package com.renralia.joshige.makai.en.delegate;

public interface OverSessionDialogDelegate {

    /**
     * アラートダイアログのOKボタンがクリックされた時の処理
     */
    void onClickPositiveButton();
}
