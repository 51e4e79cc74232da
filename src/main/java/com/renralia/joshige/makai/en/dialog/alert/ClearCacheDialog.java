/*
 * Asks the user to confirm clearing the caches. On OK it clears the WebView cache and the stored
 * resource cache, then reports the outcome in a second alert. The empty static title gives a
 * message-only dialog with OK and Cancel, and Cancel only closes it.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.renralia.joshige.makai.en.download.resource.io.ResourceInfoIO;

/**
 * キャッシュデータを削除するためのダイアログ表示クラス
 */
public class ClearCacheDialog extends BaseAlertDialogs {
    /** ダイアログのコンテキスト */
    private Activity context;
    /** ダイアログのタイトル */
    private final static String title = "";
    /** ダイアログのメッセージ */
    private final static String message = "Deleting the cache may result\nin longer loading times.\nDo you still want to proceed?";
    /** OKボタン表記 */
    private final static String namePositive = "OK";
    /** CANCELボタン表記 */
    private final static String nameNegative = "Cancel";

    /**
     * コンストラクタ
     * @param context 表示する画面
     */
    public ClearCacheDialog(Activity context) {
        super(context, title, message, namePositive, nameNegative);
        // Keeps its own copy of the Activity; this private field hides the base class's protected
        // context, and both hold the same object.
        this.context = context;
    }

    /**
     * ダイアログのOKボタンがクリックされた時の処理
     */
    @Override
    protected void onClickPositiveButton() {
        String titleText = "";
        try {
            // WebViewキャッシュクリア
            WebView web = new WebView(context);
            // A temporary WebView is enough to clear the cache, and true also removes the disk
            // files. If this call throws, removeAll() below is skipped and the failure title is
            // shown.
            web.clearCache(true);

            // リソースキャッシュのクリア
            ResourceInfoIO.removeAll();

            titleText = "Completed";
        } catch (Exception e) {
            titleText = "Failed to delete cache. ";
        } finally {
            // Runs on success and on failure alike. The result alert has only a title and an OK
            // button with no listener, so tapping OK just closes it.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(titleText);
            alert.setPositiveButton("OK", null);
            alert.show();
        }
    }
}
