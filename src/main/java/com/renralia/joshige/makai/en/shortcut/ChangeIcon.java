/*
 * Replaces the app's dynamic launcher shortcut with one built from a chosen icon and background,
 * or removes it. setIcon first stores the chosen icon ID in the login preference file, then either
 * removes the shortcut with ID app_icon or calls createShortcut. createShortcut looks up drawables
 * by name, builds a ShortcutInfo that opens LogoActivity, and adds or updates it through
 * ShortcutManager. Below API 25 (N_MR1) both methods return at once. Exceptions are caught and
 * ignored, so callers get no sign of failure.
 */
package com.renralia.joshige.makai.en.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.LogoActivity;
import com.renralia.joshige.makai.en.R;

import java.util.Arrays;
import java.util.List;

/**
 * アイコン変更を行います(android)
 *
 */
public class ChangeIcon {

    /**
     * Created eagerly when the class loads; this is the only field, so the shared instance carries
     * no state between calls.
     */
    private static ChangeIcon instance = new ChangeIcon();
    public static ChangeIcon getInstance(){
        return instance;
    }

    /**
     * アイコン変更を行います
     *
     * @param iconNumber アイコンナンバー
     * @param backgroundName 背景名
     */
    public void setIcon(String iconNumber, String backgroundName) {

        try {
            // This check comes before savePrefs, so on older devices the chosen icon ID is not
            // stored either.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }

            //設定したアイコン情報を保存
            savePrefs("Custom_Icon_ID", iconNumber);

            ShortcutManager shortcutManager = App.getInstance().getSystemService(ShortcutManager.class);
            String shortcutId = "app_icon";
            // An empty icon number removes the app_icon shortcut instead of building one; the
            // empty value has already been written to Custom_Icon_ID above.
            if ("".equals(iconNumber)) {
                shortcutManager.removeDynamicShortcuts(Arrays.asList(shortcutId));
            } else {
                createShortcut("app_name",
                        iconNumber,
                        backgroundName,
                        LogoActivity.class.getName(),
                        shortcutId);
            }
        }catch (Exception e) {

        }
    }

    /**
     * アイコン、ラベル情報を更新します
     * @param shortcutLabel ショートカットの枠内に表示される文字列のリソース名
     * @param shortcutIconName アイコンの画像名
     * @param backgroundName 背景の画像名
     * @param className 起動するActivity名
     * @param shortcutId ショートカットID
     */
    private void createShortcut(String shortcutLabel,
                                String shortcutIconName,
                                String backgroundName,
                                String className,
                                String shortcutId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        Resources res = App.getInstance().getResources();
        String packageName = App.getInstance().getPackageName();
        // The label is looked up by resource name. An unknown name gives ID 0, so getString throws
        // and the exception ends in setIcon's catch.
        int resId = res.getIdentifier(shortcutLabel, "string", packageName);
        String label = res.getString(resId);

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        launchIntent.setClassName(App.getInstance(), className);
        // FLAG_ACTIVITY_NEW_TASK lets the launcher start the activity from outside any task of the
        // app.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(App.getInstance(), shortcutId);
        builder.setShortLabel(label);
        builder.setLongLabel(label);

        // Before API 26 a ready-made drawable with a leading underscore is used, e.g. icon number
        // icon_05 resolves _icon_05, falling back to _icon_00 if that name does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            int iconRes = res.getIdentifier("_" + shortcutIconName, "drawable", packageName);
            if (iconRes == 0) {
                iconRes = res.getIdentifier("_icon_00", "drawable", packageName);
            }
            Icon icon = Icon.createWithResource(App.getInstance(), iconRes);
            builder.setIcon(icon);

        } else {
            int iconRes = res.getIdentifier(shortcutIconName, "drawable", packageName);
            if (iconRes == 0) {
                iconRes = res.getIdentifier("icon_00", "drawable", packageName);
            }
            // On API 26 and later the plain-named drawable becomes the foreground layer, inset by
            // 13% of its bounds on each side.
            InsetDrawable foreground = new InsetDrawable(res.getDrawable(iconRes, App.getInstance().getTheme()), 0.13f);

            // Background mipmap name: an empty name gives ic_launcher_background, a name red gives
            // ic_launcher_background_red, and an unknown name falls back to the plain one below.
            String background = "ic_launcher_background";
            if (!"".equals(backgroundName)) {
                background = background + "_" + backgroundName;
            }

            iconRes = res.getIdentifier(background, "mipmap", packageName);
            if (iconRes == 0) {
                iconRes = res.getIdentifier("ic_launcher_background", "mipmap", packageName);
            }
            Drawable drawable = res.getDrawable(iconRes, App.getInstance().getTheme());

            AdaptiveIconDrawable adi = new AdaptiveIconDrawable(new InsetDrawable(drawable, 0.13f), foreground);
            // The bitmap takes the background's intrinsic size, and the adaptive drawable is drawn
            // into it so createWithAdaptiveBitmap gets one flattened image. A drawable with no
            // intrinsic size reports -1, which makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            adi.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            adi.draw(canvas);
            Icon icon = Icon.createWithAdaptiveBitmap(bitmap);
            builder.setIcon(icon);
        }

        builder.setIntent(launchIntent);
        List<ShortcutInfo> infoList = Arrays.asList(builder.build());
        boolean updated = false;

        try {
            ShortcutManager shortcutManager = App.getInstance().getSystemService(ShortcutManager.class);

            // With no dynamic shortcuts the new one is added directly. Otherwise an entry with the
            // same ID is updated in place, and if none matches the new one is added beside the
            // others.
            if (shortcutManager.getDynamicShortcuts().size() == 0) {
                shortcutManager.addDynamicShortcuts(infoList);
            } else {
                // アイコン更新処理
                for (ShortcutInfo info : shortcutManager.getDynamicShortcuts()) {
                    if (shortcutId.equals(info.getId())) {
                        shortcutManager.updateShortcuts(infoList);
                        updated = true;
                    }
                }
                if (!updated) {
                    shortcutManager.addDynamicShortcuts(infoList);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * commit blocks until the write is done, so the value is stored before any shortcut work runs.
     * CheckSessionTask clears this same login file.
     */
    private void savePrefs(String key, String value) {
        SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // コミット
        editor.commit();
    }
}
