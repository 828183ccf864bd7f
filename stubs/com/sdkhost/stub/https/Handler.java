/*
 * Stand-in for the https transport to the SDK's account server (https://api.sdkhost.example): not the real
 * server nor TLS. Picked by -Djava.protocol.handler.pkgs=com.sdkhost.stub, it sends every https address, path
 * and query unchanged, as plain http to the local AccountServer stand-in on the port it published at start.
 */
package com.sdkhost.stub.https;

import com.sdkhost.stub.AccountServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		int port = Integer.getInteger(AccountServer.PORT_PROPERTY, 0);
		// Proxy.NO_PROXY bypasses any configured proxy, unlike a default https connection, which
		// may use one.
		return new URL("http", "127.0.0.1", port, u.getFile()).openConnection(Proxy.NO_PROXY);
	}
}
