package ch.SWITCH.amaais.common.saml.accounting;

import java.util.*;

import javax.xml.namespace.*;

import org.opensaml.saml.saml2.core.*;

/** SAML request that publishes a batch of accounting events, one Assertion per event. */
public interface PublishEventRequest extends RequestAbstractType {

	String NAMESPACE = "urn:accounting:saml:1.0";
	String PREFIX = "acc";
	QName DEFAULT_ELEMENT_NAME = new QName(NAMESPACE, "PublishEventRequest", PREFIX);

	List<Assertion> getAssertions();
}
