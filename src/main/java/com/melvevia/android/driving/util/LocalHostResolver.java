/*
 * Answers lookups for one fixed host name with the IPv4 loopback address and passes every other
 * name to the system resolver.
 */
package com.melvevia.android.driving.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.impl.conn.SystemDefaultDnsResolver;

final class LocalHostResolver extends SystemDefaultDnsResolver {
	@Override
	public final InetAddress[] resolve(final String host)
			throws UnknownHostException {
		if (host.equalsIgnoreCase("myhost")) {
			return new InetAddress[]{InetAddress.getByAddress(new byte[]{127, 0, 0, 1})};
		} else {
			return super.resolve(host);
		}
	}
}
