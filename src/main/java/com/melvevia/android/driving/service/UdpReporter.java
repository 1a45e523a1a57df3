package com.melvevia.android.driving.service;

import com.melvevia.android.driving.config.AppConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Sends one datagram carrying the message to the log host and port of AppConfig, with no reply and
 * no retry; failures are only printed.
 */
final class UdpReporter implements Runnable {

	final String message;

    UdpReporter(String msg){
        this.message = msg;
    }

	@Override
	public final void run() {
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			InetAddress ip = InetAddress.getByName(AppConfig.RestApi.baseUrl.substring(7));
			// Uses the platform default charset, unlike the UTF-8 upload header.
			byte[] data = message.getBytes();
			DatagramPacket dp = new DatagramPacket(data, data.length, ip, AppConfig.LOG_PORT);
			ds.send(dp);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
	}
}
