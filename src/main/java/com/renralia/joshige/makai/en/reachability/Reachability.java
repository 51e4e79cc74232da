/*
 * Turns each connectivity broadcast into one of three callbacks on a single optional listener,
 * classifying the currently active network rather than reading the intent's extras.
 */
package com.renralia.joshige.makai.en.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability extends BroadcastReceiver {
	/**
	 * Null until setListener is called; while it is null, broadcasts are still received but
	 * dropped.
	 */
	private ReachabilityInterface listener = null;
	
	@Override
	public void onReceive( Context		context
						 , Intent		intent
						  ) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and any non-null type other than Wi-Fi, such
        // as Ethernet, is reported as mobile.
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            if(listener != null) {
            	listener.changedToWifi();
            }
        } else if(netInfo != null) {
        	if(listener != null) {
            	listener.changedToMobile();
            }
        } else {
        	if(listener != null) {
            	listener.changedToOffline();
            }
        }
	}
	
	public void setListener( ReachabilityInterface	listener
						   ) {
		this.listener = listener;
	}
	
	public void removeListener() {
		this.listener = null;
	}
}
