/*
 * Singleton ProxySelector that sends every URI over a direct connection and ignores reported
 * connection failures. A null URI is rejected with IllegalArgumentException.
 */
package app.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import java.util.Collections;

public final class NoProxySelector extends ProxySelector {

	public static final NoProxySelector INSTANCE = new NoProxySelector();

	/**
	 * Private, so INSTANCE is the only instance.
	 */
	private NoProxySelector() {
		super();
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		// Do nothing
	}

	@Override
	public List<Proxy> select(URI uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null");
		}
		return Collections.singletonList(Proxy.NO_PROXY);
	}

}
