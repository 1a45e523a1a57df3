/*
 * Handles push broadcasts from the JPush SDK, branching on the intent action. A registration id is
 * stored in prefs and, when a user is logged in, sent to the server. A received notification of
 * Type 1 is dropped with an offline broadcast if the app is in the foreground; otherwise the saved
 * login is cleared. Opening a Type 1 notification restarts the app at LoginActivity with a
 * force_logout flag. Notifications that arrive with no logged-in user are removed from the status
 * bar.
 */
package com.melvevia.android.driving.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.ui.LoginActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	
	/**
	 * Builds a debug text of every extra; the notification id and connection flag are read with
	 * their own types, because getString returns null for int or boolean values. The bundle must
	 * not be null.
	 */
	private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
        	if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
        }
        return sb.toString();
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		new StringBuilder("onReceive - ").append(intent.getAction()).append(", extras: ").append(bundleToString(bundle));
		SharedPreferences prefs = context.getSharedPreferences(AppConfig.appPackage, Context.MODE_PRIVATE);
		// -1 marks no logged-in user.
		int userId = prefs.getInt("user_id", -1);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The id is saved whatever the login state; the server only gets it for a known user.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			prefs.edit().putString("regist_id", regId).apply();
			if (userId != -1) {
				ServerService api = ServerService.create(context, ServerService.TYPE_REMOTE);
				api.updatePhoneToken(userId, regId);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			new StringBuilder("接收到推送下来的自定义消息: ").append(bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// getInt returns 0 when the id is missing.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			if(userId == -1) {
				//取消通知栏
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        manager.cancel(notificationId);
			} else {
				// A missing extras payload reads as empty; a malformed one lands in the
				// JSONException handler. Both are ignored.
				String extras = (String) bundle.get(JPushInterface.EXTRA_EXTRA);
				try {
					JSONObject object = new JSONObject(null == extras ? "{}" : extras);
					// optInt gives -1 for a missing or non-numeric Type, so only a Type of 1 acts.
					int type = object.optInt("Type", -1);
					if(type == 1) {
						
						boolean isForeground = false;
						String packageName = AppConfig.appPackage; 
		                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		                // getRunningTasks(1) returns at most the top task, and its top activity's
		                // package decides whether the app counts as in the foreground.
		                List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		                
						// An empty list leaves isForeground false, which leads to the branch that
						// clears the saved login.
						if (runningTaskInfos.size() > 0) {
							System.out.println("*********************curr packageName:" + runningTaskInfos.get(0).topActivity.getPackageName());
							isForeground = packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName());
							Log.e("JPushReceiver", "b = " + isForeground);
						}
						// In the foreground the notification is withdrawn and an
						// AppConfig.offlineAction broadcast with offline_type 0 is sent.
						if(isForeground) {
							//取消通知栏
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					        notificationManager.cancel(notificationId);
					        
					        Intent offlineIntent = new Intent(AppConfig.offlineAction);
							offlineIntent.putExtra("offline_type", 0);
							context.sendBroadcast(offlineIntent);
						} else {
							// In the background only the saved user id, name and avatar are
							// removed, after which getInt("user_id", -1) above returns -1.
							prefs.edit().remove("user_id").remove("user_name").remove("user_avatar").apply();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String extras = (String) bundle.get(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject object = new JSONObject(extras);
				int type = object.optInt("Type", -1);
				if(type == 1) {
					// CLEAR_TASK together with NEW_TASK drops the existing back stack so
					// LoginActivity starts on its own; NEW_TASK is also needed to start an
					// activity from a receiver's context.
					Intent loginIntent = new Intent(context, LoginActivity.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					loginIntent.putExtra("force_logout", true);
					context.startActivity(loginIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			// 富媒体推送回调不做处理
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Read from the intent itself; false when absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPushReceiver", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			new StringBuilder("Unhandled intent - ").append(intent.getAction());
		}
	}

}
