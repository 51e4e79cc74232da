package com.renralia.joshige.makai.en.notification;

/**
 * ローカルプッシュ削除クラス
 *
 */
public class LocalNotificationCancelEntity
{
    /** タグ */
    private final int tag;

    /**
     * コンストラクタ
     *
     * @param tag タグ
     * @throws Exception 例外
     */
    public LocalNotificationCancelEntity(int tag) throws Exception
    {
        this.tag = tag;
    }

    /**
     * 削除クラス有効確認
     *
     * @return true：有効、false：無効
     */
    public boolean isValid()
    {
        boolean isValid = false;

        // Zero or any positive tag is valid; a negative tag makes isValid false, so nothing is
        // cancelled.
        if (tag < 0)
        {
            isValid = false;
        }
        else
        {
            isValid = true;
        }

        return isValid;
    }

    /**
     * タグ取得
     *
     * @return タグ
     */
    public int getTag()
    {
        return tag;
    }
}
