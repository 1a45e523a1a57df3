package com.melvevia.android.driving.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.impl.conn.q;

final class LocalHostResolver extends q {
	@Override
	public final InetAddress[] a(final String host)
			throws UnknownHostException {
		// The comparison ignores case, so "MyHost" also maps to loopback. All other names go
		// through normal resolution.
		if (host.equalsIgnoreCase("myhost")) {
			return new InetAddress[]{InetAddress.getByAddress(new byte[]{127, 0, 0, 1})};
		} else {
			return super.a(host);
		}
	}
}
