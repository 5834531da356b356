/*
 * Checks TransmitSamlMessage against two local servers on free ports, one plain HTTP and one HTTPS
 * that needs a client certificate, both sharing one recording handler. stage builds each stage
 * from the example properties and a copy of the example metadata rewritten to point at those
 * servers, and it sets the status each path answers with. Tests then check the recorded paths and
 * unmarshal the last body. The static fields are shared and reset by stage, so the tests assume
 * they run one at a time.
 */
package ch.SWITCH.amaais.core.stages;

import static org.junit.Assert.*;

import accounting.*;

import ch.SWITCH.amaais.common.saml.accounting.*;
import ch.SWITCH.amaais.common.ssl.*;
import ch.SWITCH.amaais.example.*;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;

import org.junit.*;
import org.opensaml.core.config.*;
import org.opensaml.core.xml.config.*;
import org.opensaml.core.xml.util.*;
import org.opensaml.security.credential.*;
import org.opensaml.security.x509.*;
import org.opensaml.xmlsec.signature.support.*;

public class TransmitSamlMessageTest {

	/**
	 * Status per request path; a null status sends no AMAAIS_STATUS header.
	 */
	private static final Map<String, String> STATUS = new HashMap<String, String>();
	private static final List<String> PATHS = new ArrayList<String>();
	/**
	 * Only the last request body is kept, and sent reads it.
	 */
	private static byte[] body;
	private static String plain;
	private static String https;
	private static Credential signing;

	@BeforeClass
	public static void start() throws Exception {
		InitializationService.initialize();
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		signing = CredentialSupport.getSimpleCredential(pair.getPublic(), pair.getPrivate());
		HttpHandler recorder = new HttpHandler() {

			public void handle(HttpExchange exchange) throws IOException {
				PATHS.add(exchange.getRequestURI().getPath());
				body = exchange.getRequestBody().readAllBytes();
				String status = STATUS.get(exchange.getRequestURI().getPath());
				if (status != null) {
					exchange.getResponseHeaders().add("AMAAIS_STATUS", status);
				}
				// MOVED answers once with 302 and an empty Location, then switches the path to
				// ACCEPTED, so the next attempt at the same path succeeds.
				if ("MOVED".equals(status)) {
					STATUS.put(exchange.getRequestURI().getPath(), "ACCEPTED");
					exchange.getResponseHeaders().add("Location", "");
				}
				exchange.sendResponseHeaders("MOVED".equals(status) ? 302 : 200, -1);
				exchange.close();
			}
		};
		// Port 0 lets the system pick a free port, which is read back from the bound address; a
		// null context means plain HTTP.
		plain = "http://127.0.0.1:" + AccountingServer.start(0, null, recorder).getAddress().getPort();
		https = "https://localhost:" + AccountingServer.start(0, AuthSSLProtocolSocketFactory.createSSLContext(new URL("file:example/server.p12"),
				"changeit", new URL("file:example/trust.p12"), "changeit"), recorder).getAddress().getPort();
	}

	/** The example's stage posting to {first}/tls/accounting, then {plain}/accounting. */
	private static TransmitSamlMessage stage(String first, String firstStatus, String secondStatus, String wantAssertionsSigned,
			Credential credential) throws Exception {
		PATHS.clear();
		STATUS.put("/tls/accounting", firstStatus);
		STATUS.put("/accounting", secondStatus);
		Properties props = new Properties();
		props.load(new FileInputStream("example/example.properties"));
		return SendEvents.stage(props, new ByteArrayInputStream(new String(Files.readAllBytes(new File("example/metadata.xml").toPath()), "UTF-8")
				.replace("https://localhost:8443/", first + "/tls/").replace("http://127.0.0.1:8080", plain)
				.replace("\"true\"", "\"" + wantAssertionsSigned + "\"").getBytes("UTF-8")), credential);
	}

	private static PublishEventRequest sent() throws Exception {
		return (PublishEventRequest) XMLObjectSupport.unmarshallFromInputStream(XMLObjectProviderRegistrySupport.getParserPool(),
				new ByteArrayInputStream(body));
	}

	@Test
	public void transmitsBatchAsOneSignedRequest() throws Exception {
		stage(plain, "ACCEPTED", null, "true", signing).receive(SendEvents.event("login:user=alice"), SendEvents.event("logout"));
		// A single path means the two-event batch went out as one accepted POST.
		assertEquals(Arrays.asList("/tls/accounting"), PATHS);
		PublishEventRequest request = sent();
		assertEquals("https://sender.example.org", request.getIssuer().getValue());
		assertTrue(Math.abs(request.getIssueInstant().getMillis() - System.currentTimeMillis()) < 60000);
		SignatureValidator.validate(request.getSignature(), signing);
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? "login" : "logout", request.getAssertions().get(i).getSubject().getNameID().getValue());
			SignatureValidator.validate(request.getAssertions().get(i).getSignature(), signing);
		}
		Properties props = new Properties();
		// Passes if receive returns without throwing for another relying party id, one attempt, no
		// issuer and the unrewritten metadata.
		props.load(new StringReader("relyingPartyId=https://other.example.org\nattempts=1"));
		SendEvents.stage(props, new FileInputStream("example/metadata.xml"), signing).receive(SendEvents.event("login"));
	}

	@Test
	public void resolvesEncryptionCredentialFromMetadata() throws Exception {
		X509Credential credential = (X509Credential) stage(plain, null, null, "true", signing).getCredentialFromMetaData();
		assertEquals("CN=localhost", credential.getEntityCertificate().getSubjectX500Principal().getName());
	}

	@Test
	public void postsOverClientCertificateHttps() throws Exception {
		stage(https, "ACCEPTED", null, "true", signing).receive(SendEvents.event("login"));
		assertEquals(Arrays.asList("/tls/accounting"), PATHS);
	}

	@Test
	public void triesEachPostEndpointNumberOfAttemptsUnlessAccepted() throws Exception {
		stage(plain, null, "REJECTED", "true", signing).receive(SendEvents.event("login"));
		// Neither endpoint accepts, so each is tried twice in order; a missing status header
		// counts as failure just as REJECTED does.
		assertEquals(Arrays.asList("/tls/accounting", "/tls/accounting", "/accounting", "/accounting"), PATHS);
		stage(plain, "MOVED", null, "true", signing).receive(SendEvents.event("login"));
		// The first try gets a 302 and the second is accepted, so /accounting is never reached.
		assertEquals(Arrays.asList("/tls/accounting", "/tls/accounting"), PATHS);
	}

	@Test
	public void signsAssertionsOnlyWhenWantedAndRequestOnlyWithCredential() throws Exception {
		stage(plain, "ACCEPTED", null, "false", signing).receive(SendEvents.event("login"));
		assertNull(sent().getAssertions().get(0).getSignature());
		SignatureValidator.validate(sent().getSignature(), signing);
		// Without a credential, the request goes out unsigned but is still posted once and
		// accepted.
		stage(plain, "ACCEPTED", null, "false", null).receive(SendEvents.event("login"));
		assertEquals(Arrays.asList("/tls/accounting"), PATHS);
		assertFalse(sent().isSigned());
	}
}
