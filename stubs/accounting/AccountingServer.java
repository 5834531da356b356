// Stand-in for the accounting server, a server of another party: it takes PublishEventRequests by
// HTTP(S) POST on 127.0.0.1, checks their signatures against a trust store and prints their events.
package accounting;

import ch.SWITCH.amaais.common.saml.accounting.*;
import ch.SWITCH.amaais.common.ssl.*;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;

import javax.net.ssl.*;

import org.opensaml.core.config.*;
import org.opensaml.core.xml.config.*;
import org.opensaml.core.xml.util.*;
import org.opensaml.saml.common.*;
import org.opensaml.saml.saml2.core.*;
import org.opensaml.security.x509.*;
import org.opensaml.xmlsec.signature.support.*;

public class AccountingServer {

	/** Arguments: port, trust store, its password, and for HTTPS the server key store and its password. */
	public static void main(String[] args) throws Exception {
		InitializationService.initialize();
		final KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(new FileInputStream(args[1]), args[2].toCharArray());
		start(Integer.parseInt(args[0]), args.length < 5 ? null : AuthSSLProtocolSocketFactory.createSSLContext(new URL("file:" + args[3]), args[4],
				new URL("file:" + args[1]), args[2]), new HttpHandler() {

			public void handle(HttpExchange exchange) throws IOException {
				String reason;
				try {
					reason = check((PublishEventRequest) XMLObjectSupport.unmarshallFromInputStream(
							XMLObjectProviderRegistrySupport.getParserPool(), exchange.getRequestBody()), trust);
				} catch (Exception e) {
					// unreadable, or no PublishEventRequest (ClassCastException)
					reason = e.toString();
				}
				exchange.getResponseHeaders().add("AMAAIS_STATUS", reason == null ? "ACCEPTED" : "REJECTED");
				if (reason != null) {
					exchange.getResponseHeaders().add("AMAAIS_REASON", reason);
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
	}

	/** Starts an HTTP server on 127.0.0.1, or with a TLS context an HTTPS server that needs a client certificate. */
	public static HttpServer start(int port, SSLContext context, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create();
		if (context != null) {
			server = HttpsServer.create();
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context) {

				@Override
				public void configure(HttpsParameters params) {
					SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
					ssl.setNeedClientAuth(true);
					params.setSSLParameters(ssl);
				}
			});
		}
		server.bind(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** Returns why the request is rejected, or null when it is accepted and printed. */
	private static String check(PublishEventRequest request, KeyStore trust) throws Exception {
		List<SignableSAMLObject> parts = new ArrayList<SignableSAMLObject>(request.getAssertions());
		parts.add(request);
		for (SignableSAMLObject part : parts) {
			boolean valid = !part.isSigned();
			for (String alias : Collections.list(trust.aliases())) {
				try {
					SignatureValidator.validate(part.getSignature(), new BasicX509Credential((X509Certificate) trust.getCertificate(alias)));
					valid = true;
				} catch (Exception e) {
					// not this certificate
				}
			}
			if (!valid) {
				return "Untrusted signature on " + part.getElementQName().getLocalPart();
			}
		}
		System.out.println("PublishEventRequest from " + request.getIssuer().getValue());
		for (Assertion assertion : request.getAssertions()) {
			System.out.println(" " + assertion.getSubject().getNameID().getValue() + " " + assertion.getID() + " " + assertion.getIssueInstant()
					+ (assertion.isSigned() ? " signed" : " unsigned"));
		}
		return null;
	}
}
