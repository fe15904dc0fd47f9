/*
 * Application object holding app-wide state: a single static MyContext read by the list adapter, a
 * cloud client, a OneDrive auth client and session set from elsewhere, and Google Analytics
 * trackers. Trackers are created on first request and then cached per name.
 */
package com.obratix.full.gui;

import android.support.multidex.MultiDexApplication;

import com.obratix.full.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import unnamed.AuthSession;
import unnamed.CloudClient;
import unnamed.OneDriveAuthClient;

public class BYMApplication extends MultiDexApplication{
	public static MyContext myContext = new MyContext();
	private CloudClient mConnectClient;
	private OneDriveAuthClient mAuthClient;
	private AuthSession mSession;
	public OneDriveAuthClient getAuthClient() {
		return mAuthClient;
	}
	public CloudClient getConnectClient() {
		return mConnectClient;
	}
	public AuthSession getSession() {
		return mSession;
	}
	public void setAuthClient(OneDriveAuthClient mAuthClient) {
		this.mAuthClient = mAuthClient;
	}
	public void setConnectClient(CloudClient mConnectClient) {
		this.mConnectClient = mConnectClient;
	}
	public void setSession(AuthSession mSession) {
		this.mSession = mSession;
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public static int GENERAL_TRACKER = 0;
	/* The following line should be changed to include the correct property id. */
	private static final String PROPERTY_ID = "UA-00000000-0";

	/**
	 * Synchronized so two threads asking for the same name cannot both create a tracker;
	 * APP_TRACKER is built from the property id, while GLOBAL_TRACKER and ECOMMERCE_TRACKER both
	 * come from the global_tracker XML configuration.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			Tracker t;
			if(trackerId == TrackerName.APP_TRACKER){
				t = analytics.newTracker(PROPERTY_ID);
			}else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			}else{
				t = analytics.newTracker(R.xml.global_tracker);
			}

			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
	/**
	 * Returns the same instance on every call, so mode flags set through it are visible to every
	 * adapter.
	 */
	public static MyContext  getMyContext(){
		return myContext;
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
}
