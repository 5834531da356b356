/*
 * Adapts a TLS socket factory to commons-httpclient. The constructor builds one SSLContext from a
 * key store and a trust store given as URLs and keeps that context's socket factory. Every
 * createSocket delegates to it, so all connections present the same client key and trust the same
 * certificates.
 */
package ch.SWITCH.amaais.common.ssl;

import java.io.*;
import java.net.*;

import javax.net.ssl.*;

import org.apache.commons.httpclient.params.*;
import org.apache.commons.httpclient.protocol.*;
import org.apache.http.ssl.*;

/** Socket factory for commons-httpclient whose TLS sockets present the key store's key and trust the trust store's certificates. */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private final SSLSocketFactory factory;

	public AuthSSLProtocolSocketFactory(URL keystoreUrl, String keystorePassword, URL truststoreUrl, String truststorePassword) {
		try {
			// Unreadable stores or wrong passwords surface here as an unchecked
			// IllegalStateException wrapping the cause.
			factory = createSSLContext(keystoreUrl, keystorePassword, truststoreUrl, truststorePassword).getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static SSLContext createSSLContext(URL keystoreUrl, String keystorePassword, URL truststoreUrl, String truststorePassword)
			throws Exception {
		// The key store password is passed as the key password too, so the private key entry must
		// share it.
		return SSLContexts.custom().loadKeyMaterial(keystoreUrl, keystorePassword.toCharArray(), keystorePassword.toCharArray())
				.loadTrustMaterial(truststoreUrl, truststorePassword.toCharArray()).build();
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
		// The connection params are not consulted; the wrapped factory connects at once.
		return factory.createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}
}
