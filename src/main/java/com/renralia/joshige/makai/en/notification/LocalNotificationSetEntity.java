/*
 * Holds the message, tag and delay of one local notification and works out that delay in
 * milliseconds. One constructor takes a delay in seconds. The other takes a date string and
 * computes the time left until 10:00 on that month and day, in this year or the next.
 * LocalNotificationSetter calls isValid before scheduling, and it accepts an entry only with a
 * non-empty message, a positive delay and a non-negative tag.
 */
package com.renralia.joshige.makai.en.notification;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * ローカルプッシュエンティティ
 *
 */
public class LocalNotificationSetEntity
{
    /** メッセージ */
    private final String messages;
    /** 遅延 */
    private final int delay;
    /** タグ */
    private final int tag;
    /** 指定日数 */
    private static final int NOTIFICATION_DAY_LEG_DATE = -7;
    /** 指定時間 */
    private static final int NOTIFICATION_DAY_PUSH_TIME = 10;

    /**
     * コンストラクタ
     *
     * @param messages メッセージ
     * @param tag タグ
     * @param delay 遅延（秒）
     * @throws Exception 例外
     */
    public LocalNotificationSetEntity(String messages, int tag, int delay) throws Exception
    {
        this.messages = messages;
        // Seconds become milliseconds, so 60 is stored as 60000.
        this.delay = (int)TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
        this.tag = tag;
    }

    /**
     * コンストラクタ
     *
     * @param messages メッセージ
     * @param tag タグ
     * @param date 日付
     * @throws Exception 例外
     */
    public LocalNotificationSetEntity(String messages, int tag, String date) throws Exception
    {
        this.messages = messages;
        this.delay = getDelayTime(date);
        this.tag = tag;
    }

    /**
     * delay time 取得
     *
     * @param date 日付
     * @return 遅延時間
     * @throws Exception 例外
     */
    private int getDelayTime(String date) throws Exception
    {
        int      	delay = 0;
        Calendar 	nowTime = null;
        Calendar 	targetTime = null;

        // not Delay
        if (date.equals(""))
        {
            // An empty date gives a delay of 0, which isValid rejects, so nothing is scheduled.
            return delay;
        }

        // Only characters 4 to 7 are read: two digits of month, made zero-based for Calendar, then
        // two of day. For example, "0315" in those places gives month index 2, day 15. A shorter
        // string throws to the caller.
        int month = Integer.valueOf(date.substring(4,6)) - 1;
        int day = Integer.valueOf(date.substring(6,8));
        int year = 0;
        nowTime = Calendar.getInstance();
        nowTime.setTime(new Date());
        year = getYear(month, day, nowTime);

        // 対象日時
        targetTime =Calendar.getInstance();
        targetTime.set(year, month, day, NOTIFICATION_DAY_PUSH_TIME, 0, 0);
        // 対象7日前
        Calendar dateLimit = (Calendar) targetTime.clone();
        dateLimit.add(Calendar.DATE, NOTIFICATION_DAY_LEG_DATE);

        // 7日前を過ぎている場合のみ遅延を設定
        if (nowTime.after(dateLimit))
        {
            // A delay is set only within the seven days before the target, so it stays below
            // 604,800,000 ms and fits in an int; any earlier call leaves 0.
            delay = (int)(targetTime.getTimeInMillis() - nowTime.getTimeInMillis());
        }

        return delay;
    }

    /**
     * Starts from next year and falls back to this year only when the target is still ahead: a
     * later month, a later day this month, or today before 10:00. For example, on the 20th, day 15
     * of the same month gives next year and day 25 gives this year.
     */
    private int getYear(int target_month, int target_day, Calendar nowCal)
    {
        int year = nowCal.get(Calendar.YEAR) + 1;

        if(target_month == nowCal.get(Calendar.MONTH))
        {
            // 今月
            if(target_day == nowCal.get(Calendar.DATE))
            {
                // 今日の場合
                if(nowCal.get(Calendar.HOUR_OF_DAY) < NOTIFICATION_DAY_PUSH_TIME)
                {
                    // １０時前
                    year = nowCal.get(Calendar.YEAR);
                }
            }
            else if(nowCal.get(Calendar.DATE) < target_day)
            {
                // 今月のうち
                year = nowCal.get(Calendar.YEAR);
            }

        }
        else if(nowCal.get(Calendar.MONTH) < target_month)
        {
            // 今年
            year = nowCal.get(Calendar.YEAR);
        }

        return year;
    }

    /**
     * 設定有効確認
     *
     * @return true：有効、false：無効
     */
    public boolean isValid()
    {
        boolean isValid = false;

        if (messages.equals(""))
        {
            isValid = false;
        }
        else if (delay <= 0)
        {
            isValid = false;
        }
        else if (tag < 0)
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
     * メッセージ取得
     *
     * @return メッセージ
     */
    public String getMessages()
    {
        return messages;
    }

    /**
     * 遅延時間取得
     *
     * @return 遅延時間
     */
    public int getDelay()
    {
        return delay;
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
