/*
 * Creates PublishEventRequestImpl objects. The no-argument form uses the accounting namespace,
 * element name and acc prefix, while the three-argument form, which the registry and unmarshallers
 * call, takes whatever name it is given.
 */
package ch.SWITCH.amaais.common.saml.accounting.impl;

import ch.SWITCH.amaais.common.saml.accounting.*;

import org.opensaml.saml.common.*;

/** Builds PublishEventRequest objects. */
public class PublishEventRequestBuilder extends AbstractSAMLObjectBuilder<PublishEventRequest> {

	@Override
	public PublishEventRequest buildObject() {
		return buildObject(PublishEventRequest.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public PublishEventRequest buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new PublishEventRequestImpl(namespaceURI, localName, namespacePrefix);
	}
}
