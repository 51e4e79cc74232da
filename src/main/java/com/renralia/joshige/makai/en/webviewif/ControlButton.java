package com.renralia.joshige.makai.en.webviewif;

import android.widget.Button;

/**
 * フッターボタンの有効・無効を切り替える画面のインターフェース
 */
public interface ControlButton {

    /**
     * @param isSite true while a site page is shown
     */
    void activeButton(boolean isSite);

    void nonActiveButton(boolean isSite);

    void setLoadingButton();

    boolean isButtonEnable(Button button);
}
