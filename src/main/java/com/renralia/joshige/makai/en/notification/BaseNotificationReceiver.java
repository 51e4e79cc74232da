/*
 * Turns a received broadcast into a posted notification whose tap opens LogoActivity. onReceive
 * stops unless isValid passes and the message is non-empty. It then stores the notification_id
 * extra in the notificationId field, builds a PendingIntent and a Notification, and posts them
 * under that id. LocalNotificationReceiver overrides nothing, so alarms from
 * LocalNotificationSetter follow exactly this path. notificationId is shared state and must be set
 * before getPendingIntent runs, because it becomes the request code.
 */
package com.renralia.joshige.makai.en.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.LogoActivity;
import com.renralia.joshige.makai.en.R;

import org.apache.commons.lang3.StringUtils;

/**
 * プッシュ通知受け取り抽象クラス
 *
 */
abstract public class BaseNotificationReceiver extends BroadcastReceiver
{
    /** プッシュデフォルトID */
    private static final int PUSH_DEFAULT_ID = 0;
    /** プッシュ通知ID */
    protected int notificationId = PUSH_DEFAULT_ID;

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!isValid(intent))
        {
            return;
        }

        String message = getMessage(intent);
        // A null message has already become "" in getMessage, so an absent or empty message posts
        // nothing; the Intent filled by LocalNotificationCanceler carries "" and would end here.
        if ( message.equals(""))
        {
            return;
        }
        // A missing extra falls back to 0, so every notification without an id shares one slot and
        // replaces the one before it.
        notificationId = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);
        // This may be null; getNotification substitutes the default channel.
        String channel_id =  intent.getStringExtra("channel_id");
        Notification notification = getNotification(
            getPendingIntent(intent),
            message,
            channel_id
        );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE
        );
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Intent取得
     *
     * @param intent Intent
     * @return メッセージ
     */
    protected String getMessage(Intent intent)
    {
        String message = intent.getStringExtra("message");
        if (message == null)
        {
            message = "";
        }
        return message;
    }

    /**
     * Intent 取得
     * @param context コンテキスト
     * @return Intent クラス
     */
    protected Intent getIntent( Context context )
    {
    	// setClassName then resets the target to the package name plus ".LogoActivity". MAIN with
    	// LAUNCHER makes the launch match a tap on the app icon, and the notification extra marks
    	// that it came from a notification.
    	Intent intent = new Intent( context.getApplicationContext(), LogoActivity.class );
		intent.setClassName(context.getPackageName(), context.getPackageName()+".LogoActivity");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("notification", true);
		return intent;
    }

    /**
     * Notification を取得する
     * @param pendingIntent PendingIntent
     * @param message メッセージ
     * @param channel チャンネルID
     * @return Notification クラス
     */
    protected Notification getNotification(PendingIntent pendingIntent, String message, String channel)
    {
        Notification notification = null;

        Notification.Builder builder = null;
        // From Android O a channel id is required, so a null or empty channel falls back to the
        // notification_default_channel_id resource.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            String channel_id = channel;
            if( StringUtils.isEmpty(channel_id) )
            {
                channel_id = App.getInstance().getString(R.string.notification_default_channel_id);
            }
            builder = new Notification.Builder(App.getInstance(), channel_id);
        }
        else
        {
            builder = new Notification.Builder(App.getInstance());
        }

        builder.setContentIntent(pendingIntent);
        builder.setTicker(App.getInstance().getString(R.string.notification_message));
        builder.setContentTitle(App.getInstance().getString(R.string.app_name));
        builder.setContentText(message);

        builder.setSmallIcon(R.drawable.icon_push_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.icon_push));
        builder.setColor(ContextCompat.getColor(App.getInstance(), R.color.notice_icon_background));

        // The notification is removed once the user taps it.
        builder.setAutoCancel(true);

        // Building the style on the builder attaches it, so the expanded view shows the whole
        // message under the app name.
        Notification.BigTextStyle big = new Notification.BigTextStyle(builder);
        big.bigText(message);
        big.setBigContentTitle(App.getInstance().getString(R.string.app_name));

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            notification = builder.build();
        }
        else
        {
            notification = builder.getNotification();
        }

        return notification;
    }

    /**
     * PendingIntent取得
     *
     * @param intent Intent
     * @return PendingIntent
     */
    protected PendingIntent getPendingIntent(Intent intent)
    {
        // FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_IMMUTABLE blocks changes to its
        // Intent. Using notificationId as the request code keeps a separate PendingIntent for each
        // id.
        return createPendingIntent(intent,
            notificationId,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * PendingIntent生成
     *
     * @param intent Intent
     * @param id ID
     * @param flags フラグ
     * @return PendingIntent
     */
    protected PendingIntent createPendingIntent(Intent intent, int id, int flags)
    {
        // The PendingIntent wraps the LogoActivity launch Intent from getIntent, created on the
        // application context.
        Intent newIntent = getIntent(App.getInstance());
        return PendingIntent.getActivity(
            App.getInstance(),
            id,
            newIntent,
            flags
        );
    }

    /**
     * 受け取り確認
     *
     * @param intent Intent
     * @return true：有効、false：無効
     */
    protected boolean isValid(Intent intent)
    {
        // The base class accepts every broadcast; a subclass can override this to drop one before
        // any work is done.
        return true;
    }
}
