/*
 * Stand-in for com.gm.gomobile.security.tls.Tls from the GoMobile security library (an outside
 * library that no registry serves). Written from its callers (JsonRestService,
 * HTTPGetRequestTask): enableTls(HttpClient) makes the client's https sockets offer TLSv1.2 and
 * TLSv1.3.
 */
package com.gm.gomobile.security.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Enables modern TLS versions on the https connections of an Apache HttpClient. Older platforms
 * (API 16-19) support TLSv1.2 but do not enable it by default; newer ones already enable it, so
 * there the wrapper changes nothing.
 */
public final class Tls {

	/** The protocols enabled on every https socket, when the platform supports them. */
	private static final String[] MODERN_PROTOCOLS = { "TLSv1.3", "TLSv1.2" };

	private Tls() {
	}

	/**
	 * Replaces the socket factory of the client's "https" scheme with a wrapper that enables
	 * TLSv1.2 and TLSv1.3 on the sockets it creates, keeping the wrapped factory's trust and
	 * host name checks. Does nothing when the client has no connection manager or no https scheme,
	 * or when it was already called for this client.
	 * 
	 * @param client
	 *            the client to change
	 */
	public static void enableTls(HttpClient client) {
		if (client == null) {
			return;
		}
		ClientConnectionManager manager = client.getConnectionManager();
		if (manager == null) {
			return;
		}
		SchemeRegistry registry = manager.getSchemeRegistry();
		Scheme https = registry.get("https");
		if (https == null) {
			return;
		}
		SocketFactory factory = https.getSocketFactory();
		if (factory instanceof TlsSocketFactory || !(factory instanceof LayeredSocketFactory)) {
			return;
		}
		registry.register(new Scheme("https", new TlsSocketFactory((LayeredSocketFactory) factory), https
				.getDefaultPort()));
	}

	/**
	 * Adds the supported modern protocols to the protocols enabled on the socket. Sockets that are
	 * not SSL sockets are left alone.
	 * 
	 * @param socket
	 *            the socket, or null
	 * @return the same socket
	 */
	static Socket enableModernProtocols(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
			List<String> enabled = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
			boolean changed = false;
			for (String protocol : MODERN_PROTOCOLS) {
				if (supported.contains(protocol) && !enabled.contains(protocol)) {
					enabled.add(protocol);
					changed = true;
				}
			}
			if (changed) {
				sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
			}
		}
		return socket;
	}

	/**
	 * Wraps a layered (TLS) socket factory and enables the modern protocols on its sockets before
	 * they connect.
	 */
	static final class TlsSocketFactory implements LayeredSocketFactory {

		private final LayeredSocketFactory delegate;

		TlsSocketFactory(LayeredSocketFactory delegate) {
			this.delegate = delegate;
		}

		@Override
		public Socket createSocket() throws IOException {
			return enableModernProtocols(delegate.createSocket());
		}

		@Override
		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
				HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
			// The socket is created here, not inside the delegate, so that the protocols are set
			// before the delegate connects and starts the handshake.
			Socket socket = sock != null ? sock : delegate.createSocket();
			enableModernProtocols(socket);
			return enableModernProtocols(delegate.connectSocket(socket, host, port, localAddress, localPort, params));
		}

		@Override
		public boolean isSecure(Socket sock) throws IllegalArgumentException {
			return delegate.isSecure(sock);
		}

		/**
		 * Used when tunnelling through a proxy. The delegate may already have completed the
		 * handshake when it returns, so the protocols set here only matter if it has not.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			return enableModernProtocols(delegate.createSocket(socket, host, port, autoClose));
		}
	}
}
