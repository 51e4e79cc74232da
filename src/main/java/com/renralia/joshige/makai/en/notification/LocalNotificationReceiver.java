package com.renralia.joshige.makai.en.notification;

/**
 * ローカルプッシュ受け取り
 *
 */
public class LocalNotificationReceiver extends BaseNotificationReceiver
{
}
