/*
 * Item-information load callback: onLoaded gets the ItemInfo, and onError reports a failure with
 * no details.
 */
package com.renralia.joshige.makai.en.delegate;

import com.renralia.joshige.makai.en.util.ItemInfo;

public interface ItemInfoDelegate {

    /**
     * アイテム情報取得完了時の処理
     * @param itemInfo アイテム情報
     */
    void onLoaded(ItemInfo itemInfo);

    /**
     * アイテム情報取得失敗時の処理
     */
    void onError();

}
