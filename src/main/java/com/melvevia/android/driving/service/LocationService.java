/*
 * Each start spawns a LocationLoop thread that is given this service, whose package-private
 * provider, client, user id and handler fields the loop can use. The user id comes from prefs when
 * the service is created, -1 when nobody is logged in. onDestroy sets the volatile destroyed flag,
 * closes the GPS and network providers and drops the cell list.
 */
package com.melvevia.android.driving.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.CellInfo;
import com.melvevia.android.driving.entity.GpsProvider;
import com.melvevia.android.driving.entity.NetworkProvider;

import java.util.ArrayList;

public class LocationService extends Service {
	
	NetworkProvider networkProvider;
	ArrayList<CellInfo> cellInfos = null;
	GpsProvider gpsProvider = null;
	ServerService apiClient;
	int userId;
	Handler handler;
	/**
	 * volatile so a value set on the main thread is seen by the loop threads.
	 */
	volatile boolean destroyed;
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.apiClient = ServerService.create(this, ServerService.TYPE_REMOTE);
		this.userId = getSharedPreferences(AppConfig.appPackage, MODE_PRIVATE).getInt("user_id", -1);
		// Created in onCreate on the main thread, so work posted to it runs on the main looper.
		this.handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start call spawns its own thread.
		new Thread(new LocationLoop(this)).start();
		
		 return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		this.destroyed = true;

		if ((this.cellInfos != null) && (this.cellInfos.size() > 0))
			this.cellInfos = null;

		if (this.gpsProvider != null) {
			// closeLocation unsubscribes the GPS listener and drops its manager.
			this.gpsProvider.closeLocation();
			this.gpsProvider = null;
		}

		if (this.networkProvider != null) {
			this.networkProvider.closeLocation();
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
