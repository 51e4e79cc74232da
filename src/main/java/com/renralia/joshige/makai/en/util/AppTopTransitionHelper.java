/*
 * Decides where the launch flow goes by checking the agreement version. transitionAgreement
 * compares the locally stored version with the one AgreementVersionCheckService returns, then
 * either opens AgreementWebviewActivity or continues through transitionAppTop. transitionAppTop
 * plays the opening movie on a first login and otherwise opens AppTopActivity; every path finishes
 * the calling activity. firstLogin is static and only the constructor fills it, so an instance
 * must be created before transitionAgreement runs.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.makai.en.AgreementWebviewActivity;
import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.BaseActivity;
import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.movie.PlayMovieManager;
import com.renralia.joshige.makai.en.service.AgreementVersionCheckService;

import java.util.HashMap;

public class AppTopTransitionHelper {

    private static boolean firstLogin;
    private static int agreementVersion;

    public AppTopTransitionHelper(){
        firstLogin = Preference.checkFirstLogin();
    }

    public static void transitionAgreement(final Activity context) {

        // An empty stored code counts as version 0.
        if (!Preference.getAgreementVersionCode().equals("")){
            // A stored code that is not an integer makes parseInt throw here.
            agreementVersion = Integer.parseInt(Preference.getAgreementVersionCode());
        } else {
            agreementVersion = 0;
        }

        AgreementVersionCheckService agreementVersionCheckService = new AgreementVersionCheckService();

        agreementVersionCheckService.execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {

            @Override
            public void onCompleted(HashMap<String, Integer> value) {
                // For example, stored 3 with server 3 goes to the app top. Stored 2 with server 3,
                // or any server version of 0, shows the agreement screen.
                if (agreementVersion >= value.get("version") && value.get("version") != 0) {

                    transitionAppTop(context);

                } else {

                    Intent intent = new Intent(context, AgreementWebviewActivity.class);
                    context.startActivity(intent);
                    context.finish();
                }
            }
        });
    }

    private static void transitionAppTop(Activity context){
        if (firstLogin) {
            PlayMovieManager playMovieManager = new PlayMovieManager(context, true);
            playMovieManager.playMovie(MovieType.OPENING_MOVIE.resourceId(), false);
            context.finish();
        } else {
            // A saved SNS id marks the user as a member before AppTopActivity opens.
            if (!Preference.getSavedAppSnsId().equals("")) {
                BaseActivity.isMember = true;
            }
            context.startActivity(new Intent(context, AppTopActivity.class));
            context.finish();
        }
    }
}
