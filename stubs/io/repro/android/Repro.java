// Stand-in for the Repro SDK: the members this app calls. They do nothing.
package io.repro.android;

import android.app.Application;

public class Repro {

    public static void setup(Application application, String token) {
    }

    public static void setPushRegistrationID(String registrationId) {
    }

    public static void setUserID(String userId) {
    }

    public static void enablePushNotification() {
    }
}
