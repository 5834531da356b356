/*
 * Sends the events named on the command line to an accounting server as one batch. main loads the
 * properties file given first, initializes OpenSAML and signs with the certificate and key under
 * the key store's first alias. stage builds a TransmitSamlMessage from the properties and a
 * metadata document, and event turns each later argument into an Event. All the events then go to
 * a single receive call.
 */
package ch.SWITCH.amaais.example;

import ch.SWITCH.amaais.common.ssl.*;
import ch.SWITCH.amaais.core.*;
import ch.SWITCH.amaais.core.stages.*;

import java.io.*;
import java.net.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;

import net.shibboleth.idp.attribute.Attribute;

import net.shibboleth.utilities.java.support.resolver.*;

import org.apache.commons.httpclient.*;
import org.opensaml.core.config.*;
import org.opensaml.core.criterion.*;
import org.opensaml.core.xml.config.*;
import org.opensaml.core.xml.schema.*;
import org.opensaml.core.xml.schema.impl.*;
import org.opensaml.saml.metadata.resolver.impl.*;
import org.opensaml.saml.saml2.core.*;
import org.opensaml.saml.saml2.core.impl.*;
import org.opensaml.saml.saml2.metadata.*;
import org.opensaml.saml.saml2.metadata.provider.*;
import org.opensaml.security.credential.*;
import org.opensaml.security.x509.*;

/** Example caller: sends the events given as arguments in one batch, as the properties file given first says. */
public class SendEvents {

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(args[0]));
		// Must come before stage and event, which take the parser pool and object builders from
		// OpenSAML's registry.
		InitializationService.initialize();
		KeyStore store = KeyStore.getInstance("PKCS12");
		char[] password = props.getProperty("keyStorePassword").toCharArray();
		store.load(new URL(props.getProperty("keyStore")).openStream(), password);
		// Only the first alias is used; an empty key store makes nextElement throw
		// NoSuchElementException.
		String alias = store.aliases().nextElement();
		TransmitSamlMessage stage = stage(props, new FileInputStream(props.getProperty("metadata")), CredentialSupport.getSimpleCredential(
				(X509Certificate) store.getCertificate(alias), (PrivateKey) store.getKey(alias, password)));
		X509Credential encryption = (X509Credential) stage.getCredentialFromMetaData();
		System.out.println(encryption == null ? "No encryption certificate" : "Encryption certificate: "
				+ encryption.getEntityCertificate().getSubjectX500Principal());
		// For args {props, "login:user=alice", "logout"} this holds two events; with no event
		// arguments, an empty batch is still passed to receive.
		Event[] events = new Event[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			events[i - 1] = event(args[i]);
		}
		stage.receive(events);
	}

	/** The stage that the properties and the metadata describe, signing with the given credential. */
	public static TransmitSamlMessage stage(Properties props, InputStream metadata, Credential credential) throws Exception {
		final DOMMetadataResolver resolver = new DOMMetadataResolver(XMLObjectProviderRegistrySupport.getParserPool().parse(metadata)
				.getDocumentElement());
		// The resolver needs an id before initialize, and it must be initialized before any
		// lookup.
		resolver.setId("metadata");
		resolver.initialize();
		TransmitSamlMessage stage = new TransmitSamlMessage(props.getProperty("relyingPartyId"), new MetadataProvider() {

			public EntityDescriptor getEntityDescriptor(String entityID) throws ResolverException {
				return resolver.resolveSingle(new CriteriaSet(new EntityIdCriterion(entityID)));
			}
		}, new HttpClient(), credential, Integer.parseInt(props.getProperty("attempts")));
		stage.setIssuerURL(props.getProperty("issuer"));
		// TLS client keys are set only when trustStore is configured, and they reuse the signing
		// key store URL and its password.
		if (props.getProperty("trustStore") != null) {
			SSLKeysManagement ssl = new SSLKeysManagement();
			ssl.setKeyStorePath(props.getProperty("keyStore"));
			ssl.setKeyStorePassword(props.getProperty("keyStorePassword"));
			ssl.setTrustStorePath(props.getProperty("trustStore"));
			ssl.setTrustStorePassword(props.getProperty("trustStorePassword"));
			stage.setSSLKeysManagement(ssl);
		}
		return stage;
	}

	/** An event written eventType:name=value,name=value, its attributes in one AttributeStatement. */
	public static Event<Set<Attribute>> event(String spec) {
		// Limit 2 splits at the first colon only: "login:user=alice" gives {"login",
		// "user=alice"}, and "logout" gives {"logout"} with no attributes.
		String[] parts = spec.split(":", 2);
		AttributeStatement statement = new AttributeStatementBuilder().buildObject();
		for (String pair : parts.length > 1 ? parts[1].split(",") : new String[0]) {
			org.opensaml.saml.saml2.core.Attribute attribute = new AttributeBuilder().buildObject();
			attribute.setName(pair.split("=", 2)[0]);
			XSString value = new XSStringBuilder().buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			// A pair without '=', as in "login:user" or "login:", has no index 1 and throws
			// ArrayIndexOutOfBoundsException; commas cannot appear inside values.
			value.setValue(pair.split("=", 2)[1]);
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
		}
		Event<Set<Attribute>> event = new Event<Set<Attribute>>(null);
		event.getHeaders().put("SAML2_ATTRIBUTE_STATEMENT", statement);
		// The underscore keeps the ID a valid XML name, since a UUID may start with a digit.
		event.getHeaders().put("id", "_" + UUID.randomUUID());
		event.getHeaders().put("creationInstant", System.currentTimeMillis());
		event.getHeaders().put("eventType", parts[0]);
		return event;
	}
}
