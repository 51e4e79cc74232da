/*
 * Downloads the image at imageUrl on a background thread and writes its bytes unchanged into a new
 * MediaStore image entry. The success flag from doInBackground then picks the message of a dialog
 * shown on the UI thread. Any exception along the way makes the flag false.
 */
package com.renralia.joshige.makai.en.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.dialog.alert.SaveImageDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像をダウンロードして端末の画像（Pictures）に保存します
 */
public class SaveImageAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Activity context;
    private String imageUrl;

    public SaveImageAsyncTask(Activity activity, String imageUrl) {
        this.context = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream in = connection.getInputStream();

            // 画像コレクションに登録（種別はレスポンスのContent-Type）
            ContentValues values = new ContentValues();
            // The current time in milliseconds makes the display name differ between saves made at
            // different moments.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "image_" + System.currentTimeMillis());
            // Taken from the response's Content-Type header; HttpURLConnection gives null when the
            // server sends none.
            values.put(MediaStore.Images.Media.MIME_TYPE, connection.getContentType());
            ContentResolver resolver = context.getContentResolver();
            // An exception from here on, as from the connection above, reaches the catch, and the
            // task reports false.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // ダウンロードした内容をそのまま書き込む
            OutputStream out = resolver.openOutputStream(uri);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; the > 0 test also stops the copy on a 0 read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // connection stays null when new URL or openConnection throws, so there is nothing to
            // disconnect then.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // 結果をダイアログで通知
        String message = context.getString(saved ? R.string.save_image_success_message : R.string.save_image_failure_message);
        new SaveImageDialog(context, message).show();
    }
}
