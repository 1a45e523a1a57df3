/*
 * Runs a request's callback with its parsed Result: code 0 reaches onSuccess with the data, codes
 * 15000 and 15001 broadcast the app's offline action through the service context without calling
 * the callback, and any other code reaches onError.
 */
package com.melvevia.android.driving.service;

import android.content.Intent;

import com.melvevia.android.driving.config.AppConfig;

final class ResponseDispatcher implements Runnable {

	final RestfulService.RequestTask request;
	final ServerService.Result result;
	
	ResponseDispatcher(RestfulService.RequestTask task,ServerService.Result result){
		this.request = task;
		this.result = result;
	}
	
	@Override
	public final void run() {
		// With no callback the result is dropped, including the offline broadcast.
		if (request.callback != null){
			if(result.code==0){
				request.callback.onSuccess(result.data);
			}else if(result.code==15001||result.code==15000){
				Intent intent = new Intent(AppConfig.offlineAction);
				if(result.code==15001){
					intent.putExtra("offline_type", 0);
				}else if(result.code==15000){
					intent.putExtra("offline_type", 0);
				}
				request.service.context.sendBroadcast(intent);
			}
			else{
				request.callback.onError(result.code, result.message);
			}
		}
	}

}
