/*
 * Sends custom analytics events to Crashlytics Answers for local notifications, push notifications
 * and restarted purchases, with each event's details attached as string attributes.
 */
package com.renralia.joshige.makai.en.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AnswersLog {

	public static void logLocalNotification(String type, String message, String from) {
		Answers.getInstance().logCustom(new CustomEvent("LocalNotification")
				.putCustomAttribute("type", type)
				.putCustomAttribute("message", message)
				.putCustomAttribute("from", from));
	}
	
	public static void logPushNotification(String message, String from) {
		Answers.getInstance().logCustom(new CustomEvent("PushNotification")
				.putCustomAttribute("message", message)
				.putCustomAttribute("from", from));
	}
	
	public static void logPurchaseRestartIncomplete(String itemId) {
		// itemId must be non-null. An empty id logs the event with only the restart flag set to
		// false and no Item ID attribute. A non-empty id logs the id with the flag set to true.
		if (!itemId.isEmpty()) {
			Answers.getInstance().logCustom(new CustomEvent("PurchaseRestartIncomplete")
					.putCustomAttribute("Item ID", itemId)
					.putCustomAttribute("Restarted incomplete purchase", "true"));
		} else {
			Answers.getInstance().logCustom(new CustomEvent("PurchaseRestartIncomplete")
					.putCustomAttribute("Restarted incomplete purchase", "false"));
		}
	}
	
}
