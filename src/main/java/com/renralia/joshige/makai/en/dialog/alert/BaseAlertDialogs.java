/*
 * Builds and shows an AlertDialog from a title, a message and two button labels, and gives
 * subclasses hooks that react to the buttons. show() calls setDialog(), which makes a fresh
 * builder each time, then creates and shows the dialog. Subclasses override onClickPositiveButton
 * and onClickNegativeButton, and may override setDialog to add to the builder after calling super.
 * The dialog is not cancelable, so the back key cannot close it and the user must tap a button.
 * Title, message and nameNegative must be non-null because each is checked with isEmpty(); an
 * empty string leaves that part out.
 */
package com.renralia.joshige.makai.en.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 各種アラートダイアログを表示するクラス
 */
public class BaseAlertDialogs {
    /** 表示するコンテキスト */
    protected Activity context;
    /** アラートのtitle */
    private String title;
    /** アラートのメッセージ */
    protected String message;
    /** OKボタンの表記 */
    private String namePositive;
    /** Cancelボタンの表記 */
    private String nameNegative;
    /** アラートダイアログ */
    private AlertDialog alertDialog;
    /** アラートダイアログビルダ */
    protected AlertDialog.Builder alertDialogBuilder;

    /**
     * コンストラクタ
     * @param context 表示する画面
     * @param title タイトル
     * @param message 表示のメッセージ
     * @param namePositive OKボタンの表記
     * @param nameNegative Cancelボタンの表記
     */
    public BaseAlertDialogs(Activity context, String title, String message,
                            String namePositive, String nameNegative) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.namePositive = namePositive;
        this.nameNegative = nameNegative;
    }

    /**
     * ダイアログの設定
     */
    protected void setDialog() {

        //　アラートダイアログビルダの生成
        alertDialogBuilder =  new AlertDialog.Builder(context);

        // タイトルの設定
        if (!title.isEmpty()) {
            // An empty title sets no title row; for example, ClearCacheDialog passes "" and gets a
            // dialog with only a message.
            alertDialogBuilder.setTitle(title);
        }

        // メッセージの設定
        if(!message.isEmpty()){
            alertDialogBuilder.setMessage(message);
        }

        // ダイアログの必要項目を設定
        // OKの設定
        alertDialogBuilder.setPositiveButton(
                namePositive, new DialogInterface.OnClickListener() {
                    // The positive button is added even when its label is empty, and its click
                    // goes to the hook that subclasses override.
                    public void onClick(
                            DialogInterface dialog,
                            int which){
                        onClickPositiveButton();
                    }
                }
        );

        // Cancelの設定
        if (!nameNegative.isEmpty()) {
            // An empty negative label adds no second button, so a one-button dialog passes "" here
            // and never reaches onClickNegativeButton.
            alertDialogBuilder.setNegativeButton(nameNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickNegativeButton();
                }
            });
        }

        // キャンセル不可に設定
        alertDialogBuilder.setCancelable(false);
    }

    /**
     * ダイアログの表示
     */
    public void show(){

        // ダイアログの設定
        setDialog();

        // アラートダイアログの生成
        alertDialog = alertDialogBuilder.create();

        // ダイアログの開始
        alertDialog.show();
    }

    /**
     * ダイアログのキャンセル時にUrlを設定するメソッド 状況によりURLの変更先が異なる
     */
    public void setLoadUrl(String url) { }

    /**
     * ダイアログのキャンセル時
     */
    public void cancel(){
        // alertDialog is assigned only in show(), so cancel() must be called after show().
        alertDialog.cancel();
    }

    /**
     * ダイアログのNoボタンがクリックされた時の処理
     */
    protected void onClickNegativeButton() { }

    /**
     * ダイアログのYesボタンがクリックされた時の処理
     */
    protected void onClickPositiveButton() { }
}
