package com.renralia.joshige.makai.en.reachability;

/**
 * Callbacks that Reachability invokes once per broadcast, chosen by the kind of active network.
 */
public interface ReachabilityInterface {
	public abstract void changedToWifi();
	public abstract void changedToMobile();
	public abstract void changedToOffline();
}
