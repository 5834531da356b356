/*
 * Builds a SAML publish-event request from a batch of attribute events, signs it with the
 * configured credential, and posts it to an accounting server found through SAML metadata. On each
 * receive call, refreshMetadata first looks up the relying party's entity descriptor and stores
 * its first role descriptor as the accounting consumer. createPublishEvenRequest then turns each
 * event into one assertion, marshallPublishEventRequest signs and serializes the request, and the
 * XML is posted to the consumer's HTTP-POST endpoints with a bounded number of tries per endpoint.
 * The consumer field is overwritten on each call, and issuerURL should be set before receive
 * because it fills every Issuer element.
 */
package ch.SWITCH.amaais.core.stages;

import ch.SWITCH.amaais.common.saml.accounting.PublishEventRequest;
import ch.SWITCH.amaais.common.saml.accounting.impl.PublishEventRequestBuilder;
import ch.SWITCH.amaais.common.saml.metadata.AccountingEventConsumer;
import ch.SWITCH.amaais.common.saml.metadata.EventConsumingService;
import ch.SWITCH.amaais.common.ssl.AuthSSLProtocolSocketFactory;
import ch.SWITCH.amaais.common.ssl.SSLKeysManagement;
import ch.SWITCH.amaais.core.Event;
import ch.SWITCH.amaais.core.Stage;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.shibboleth.idp.attribute.Attribute;
import net.shibboleth.utilities.java.support.annotation.constraint.NotEmpty;
import net.shibboleth.utilities.java.support.logic.Constraint;
import net.shibboleth.utilities.java.support.resolver.CriteriaSet;
import net.shibboleth.utilities.java.support.resolver.ResolverException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObjectBuilder;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.impl.AssertionBuilder;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.NameIDBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectBuilder;
import org.opensaml.saml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml.security.MetadataCredentialResolver;
import org.opensaml.saml.security.MetadataCriterion;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.credential.UsageType;
import org.opensaml.security.criteria.EntityIDCriterion;
import org.opensaml.security.criteria.UsageCriterion;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.Signer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@ThreadSafe
public class TransmitSamlMessage implements Stage<Set<Attribute>> {

	private HttpClient httpClient;
	/**
	 * Signing credential for the request and, when metadata asks for it, for each assertion; when
	 * null the request goes out unsigned.
	 */
	private Credential credential;

	private String subjectNameID = null;
	/**
	 * Value of the Issuer on the request and on every assertion; stays null until setIssuerURL is
	 * called.
	 */
	private String issuerURL = null;

	/**
	 * Maximum POST tries per endpoint; with zero no request is ever sent and receive always logs a
	 * failure.
	 */
	private int numberOfAttempts;
	private MetadataProvider provider;
	private String relyingPartyId;
	private SSLKeysManagement sslKeysManagement;
	/**
	 * Algorithm URIs applied to every signature built in marshallPublishEventRequest, the
	 * request's and the assertions' alike.
	 */
	private String signAlgorithm = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	private String canonicalAlgo = "http://www.w3.org/2001/10/xml-exc-c14n#";
	private String encryptAlgorithm = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
	private String keyEncAlgorithm = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
	private boolean encryptAssertions = false;
	/**
	 * Replaced by refreshMetadata on every receive; supplies the endpoint list and the flag that
	 * forces assertion signing.
	 */
	private AccountingEventConsumer accountingEventConsumer;

	private final Logger log = LoggerFactory.getLogger(TransmitSamlMessage.class);

	/**
	 * The credential may be null, but marshalling then fails whenever the consumer wants signed
	 * assertions.
	 */
	public TransmitSamlMessage(@Nonnull @NotEmpty String relyingPartyId, @Nonnull MetadataProvider provider, @Nonnull HttpClient client, Credential credential,
			@Nonnull @Nonnegative int numberOfAttempts) {

		this.relyingPartyId = relyingPartyId;
		this.provider = provider;

		httpClient = client;
		this.credential = credential;
		this.numberOfAttempts = numberOfAttempts;

	}

	@Override
	public void receive(Event<Set<Attribute>>... events) {
		refreshMetadata();
		PublishEventRequest publisheEventRequest = createPublishEvenRequest(events);

		// Stays null when marshalling fails; the loop condition then skips all posting and the
		// final log reports failure with null content.
		StringRequestEntity content = null;
		try {
			content = new StringRequestEntity(marshallPublishEventRequest(publisheEventRequest), "text/xml", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error("", e);
		} catch (TransformerFactoryConfigurationError e) {
			log.error("", e);
		} catch (MarshallingException e) {
			log.error("", e);
		}

		// post message to Accounting server
		boolean postSuccessful = false;
		// Endpoints are tried in metadata order and the loop ends at the first accepted post; with
		// three services where the first two reject every try, the third is still tried.
		for (int i = 0; (content != null) && (i < accountingEventConsumer.getEventConsumingServices().size()) && !postSuccessful; i++) {
			EventConsumingService service = accountingEventConsumer.getEventConsumingServices().get(i);
			// Only endpoints with the HTTP-POST binding are used; others are skipped without any
			// try.
			if (service.getBinding().equals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST")) {
				// The anonymous subclass forces redirects to be followed for this post.
				PostMethod post = new PostMethod(service.getLocation()) {

					@Override
					public boolean getFollowRedirects() {
						return true;
					}
				};
				post.addRequestHeader("Content-Language", "en-US");
				post.setRequestEntity(content);

				int attempt = 0;

				// Each endpoint gets its own counter; with three attempts, two rejections and then
				// an acceptance, the loop exits after the third try.
				while ((attempt < numberOfAttempts) && !postSuccessful) {
					attempt++;
					log.debug("Attempt {} of {} sending message to Accounting Server", attempt, numberOfAttempts);
					try {
						int responseCode = httpClient.executeMethod(post);
						// Success is decided only by the AMAAIS_STATUS header equalling ACCEPTED,
						// not by the HTTP code; a 200 response without that header counts as a
						// failed try and is retried.
						if (post.getResponseHeader("AMAAIS_STATUS") != null) {
							String status = post.getResponseHeader("AMAAIS_STATUS").getValue();
							postSuccessful = status.equals("ACCEPTED");
							log.info("Response status from server: {}", status);
							if (post.getResponseHeader("AMAAIS_REASON") != null) {
								log.info("Reason: {}", post.getResponseHeader("AMAAIS_REASON").getValue());
							}
						} else {
							log.error("Not Accounting message received, error code: {}", responseCode);
						}
					} catch (HttpException e) {
						log.error("HTTP Error", e);
					} catch (IOException e) {
						log.error("Parsing Error", e);
					} finally {
						// The connection is released after every try so the same PostMethod and
						// entity can be sent again.
						post.releaseConnection();
					}
				}
			}
		}

		if (postSuccessful) {
			log.info("Message succesfully posted to Accounting Server");
		} else {
			log.error("Message send failed. Content of message:\n {}", content == null ? null : content.getContent());
		}
	}

	/**
	 * Each event becomes one assertion carrying the event's attribute statement, with its headers
	 * id, creationInstant (a Long of epoch milliseconds) and eventType supplying the assertion ID,
	 * issue instant and subject NameID value; zero events yield a request with no assertions.
	 */
	private PublishEventRequest createPublishEvenRequest(Event<Set<Attribute>>... events) {
		XMLObjectBuilderFactory builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();
		PublishEventRequestBuilder publishEventRequestBuilder = (PublishEventRequestBuilder) builderFactory
				.getBuilder(PublishEventRequest.DEFAULT_ELEMENT_NAME);
		AssertionBuilder assertionBuilder = (AssertionBuilder) builderFactory.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
		SubjectBuilder subjectBuilder = (SubjectBuilder) builderFactory.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
		NameIDBuilder nameIdBuilder = (NameIDBuilder) builderFactory.getBuilder(NameID.DEFAULT_ELEMENT_NAME);

		PublishEventRequest publisheEventRequest = publishEventRequestBuilder.buildObject();

		for (Event<Set<Attribute>> event : events) {
			AttributeStatement statement = (AttributeStatement) event.getHeaders().get("SAML2_ATTRIBUTE_STATEMENT");

			Assertion assertion = assertionBuilder.buildObject();
			// The id header must be present, since toString is called on it directly.
			assertion.setID(event.getHeaders().get("id").toString());
			assertion.setIssuer(getIssuerSAMLObject());
			// The cast requires creationInstant to be stored as a Long, not an Integer or a date
			// object.
			assertion.setIssueInstant(new DateTime((Long) event.getHeaders().get("creationInstant")));

			assertion.getAttributeStatements().add(statement);

			NameID nameId = nameIdBuilder.buildObject();
			nameId.setValue(event.getHeaders().get("eventType").toString());
			Subject subject = subjectBuilder.buildObject();
			subject.setNameID(nameId);

			assertion.setSubject(subject);

			publisheEventRequest.getAssertions().add(assertion);

		}

		return publisheEventRequest;
	}

	/**
	 * Builds a new Issuer on each call, using the entity name format and the current issuerURL as
	 * its value.
	 */
	private Issuer getIssuerSAMLObject() {
		XMLObjectBuilderFactory builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();
		IssuerBuilder issuerBuilder = (IssuerBuilder) builderFactory.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
		Issuer issuer = issuerBuilder.buildObject();
		issuer.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:entity");
		issuer.setValue(issuerURL);
		return issuer;
	}

	/**
	 * Sets the request's issue instant and issuer, attaches empty signatures, marshalls to DOM and
	 * only then computes the signatures, because OpenSAML signs the marshalled DOM. Assertion
	 * signatures are computed before the request signature so the enveloping request signature
	 * covers their final content.
	 */
	private String marshallPublishEventRequest(PublishEventRequest publishReq) throws MarshallingException {
		try {
			XMLObjectBuilderFactory builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();
			Marshaller marshaller = XMLObjectSupport.getMarshaller(publishReq.getElementQName());
			XMLObjectBuilder signatureBuilder = builderFactory.getBuilder(Signature.DEFAULT_ELEMENT_NAME);
			Signature requestSignature = (Signature) signatureBuilder.buildObject(Signature.DEFAULT_ELEMENT_NAME);
			publishReq.setIssueInstant(new DateTime());
			publishReq.setIssuer(getIssuerSAMLObject());

			List<Signature> signatures = new ArrayList<Signature>();
			// Assertion signing is driven by the consumer metadata; a null credential here makes
			// Constraint throw, which the outer catch turns into a MarshallingException.
			if (accountingEventConsumer.wantsAssertionSigned()) {
				Constraint.isNotNull(credential, "Cannot sign request without credentials.");
				for (Assertion ass : publishReq.getAssertions()) {
					Signature signature = (Signature) signatureBuilder.buildObject(Signature.DEFAULT_ELEMENT_NAME);
					signature.setSigningCredential(credential);
					signature.setSignatureAlgorithm(getSignAlgorithm());
					signature.setCanonicalizationAlgorithm(getCanonicalAlgo());
					ass.setSignature(signature);
					signatures.add(signature);
				}
			}

			// The request itself is signed whenever a credential exists, whatever the metadata
			// says.
			if (credential != null) {
				requestSignature.setSigningCredential(credential);
				requestSignature.setSignatureAlgorithm(getSignAlgorithm());
				requestSignature.setCanonicalizationAlgorithm(getCanonicalAlgo());

				// Prepare the SAML request
				publishReq.setSignature(requestSignature);
			}

			// Marshalling data
			Element element = marshaller.marshall(publishReq);

			// Sign assertion of request if requested
			for (Signature sig : signatures) {
				try {
					Signer.signObject(sig);
				} catch (SignatureException e) {
					// A failed assertion signature stops the send.
					log.error("Signing problem assertion not signed", e);
					// Rethrown so the outer catch wraps it and receive sends nothing.
					throw e;
				}
			}
			
			// Sign request
			if (credential != null) {
				Signer.signObject(requestSignature);
			}

			// Serializes the signed DOM to a string with no indentation added.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty("indent", "no");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(element);
			transformer.transform(source, result);

			return result.getWriter().toString();
		} catch (Exception e) {
			throw new MarshallingException(e);
		}
	}

	/**
	 * Resolves a single credential of the relying party meant for encryption, looking under the
	 * accounting consumer role for the SAML 2.0 protocol in metadata.
	 */
	public Credential getCredentialFromMetaData() throws ResolverException {

		MetadataCredentialResolver mdCredResolver = new MetadataCredentialResolver(provider);
		CriteriaSet criteriaSet = new CriteriaSet();
		criteriaSet.add(new EntityIDCriterion(relyingPartyId));
		criteriaSet.add(new MetadataCriterion(AccountingEventConsumer.DEFAULT_ELEMENT_NAME, "urn:oasis:names:tc:SAML:2.0:protocol"));
		criteriaSet.add(new UsageCriterion(UsageType.ENCRYPTION));

		return mdCredResolver.resolveSingle(criteriaSet);

	}

	/**
	 * @return the subjectNameID
	 */
	public String getSubjectNameID() {
		return subjectNameID;
	}

	/**
	 * @param subjectNameID
	 *            the subjectNameID to set
	 */
	public void setSubjectNameID(String subjectNameID) {
		this.subjectNameID = subjectNameID;
	}

	/**
	 * @return the issuerURL
	 */
	public String getIssuerURL() {
		return issuerURL;
	}

	/**
	 * @param issuerURL
	 *            the issuerURL to set
	 */
	public void setIssuerURL(String issuerURL) {
		this.issuerURL = issuerURL;
	}

	/**
	 * Errors are logged and swallowed; when no descriptor is found the consumer from the previous
	 * call is kept.
	 */
	private void refreshMetadata() {
		try {
			EntityDescriptor descr = provider.getEntityDescriptor(relyingPartyId);
			if (descr == null) {
				log.error("No entity descriptor found with id:" + relyingPartyId);
				return;
			}
			// Takes the first role descriptor and casts it, so the metadata must list the
			// accounting consumer role first.
			accountingEventConsumer = (AccountingEventConsumer) descr.getRoleDescriptors().get(0);
			if (accountingEventConsumer == null) {
				log.error("No role descriptors found for entity descriptor with id:" + relyingPartyId);
			}
		} catch (Exception e) {
			log.error("Failed to get Metadata, cannot send events!", e);
		}
	}

	/**
	 * @return the signAlgorithm
	 */
	public String getSignAlgorithm() {
		return signAlgorithm;
	}

	/**
	 * @param signAlgorithm
	 *            the signAlgorithm to set
	 */
	public void setSignAlgorithm(String signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	/**
	 * @return the canonicalAlgo
	 */
	public String getCanonicalAlgo() {
		return canonicalAlgo;
	}

	/**
	 * @param canonicalAlgo
	 *            the canonicalAlgo to set
	 */
	public void setCanonicalAlgo(String canonicalAlgo) {
		this.canonicalAlgo = canonicalAlgo;
	}

	/**
	 * @return the encryptAlgorithm
	 */
	public String getEncryptAlgorithm() {
		return encryptAlgorithm;
	}

	/**
	 * @param encryptAlgorithm
	 *            the encryptAlgorithm to set
	 */
	public void setEncryptAlgorithm(String encryptAlgorithm) {
		this.encryptAlgorithm = encryptAlgorithm;
	}

	/**
	 * @return the keyEncAlgorithm
	 */
	public String getKeyEncAlgorithm() {
		return keyEncAlgorithm;
	}

	/**
	 * @param keyEncAlgorithm
	 *            the keyEncAlgorithm to set
	 */
	public void setKeyEncAlgorithm(String keyEncAlgorithm) {
		this.keyEncAlgorithm = keyEncAlgorithm;
	}

	/**
	 * @param encryptAssertions
	 *            the encryptAssertions to set
	 */
	public void setEncryptAssertions(boolean encryptAssertions) {
		this.encryptAssertions = encryptAssertions;
	}

	/**
	 * Builds a client-certificate socket factory from the keystore and truststore URLs and
	 * passwords, then registers it for https on port 443 in httpclient's static protocol registry,
	 * which affects every HttpClient in the JVM; a malformed URL is only printed and nothing is
	 * registered.
	 */
	public void setSSLKeysManagement(SSLKeysManagement sslKeysManagementObj) {
		try {

			Protocol.registerProtocol(
					"https",
					new Protocol("https", new AuthSSLProtocolSocketFactory(new URL(sslKeysManagementObj.getKeyStorePath()), sslKeysManagementObj
							.getKeyStorePassword(), new URL(sslKeysManagementObj.getTrustStorePath()), sslKeysManagementObj
							.getTrustStorePassword()), 443));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
