package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.EventConsumingService;

import org.opensaml.saml.common.AbstractSAMLObjectBuilder;

/**
 * Builds EventConsumingService objects.
 */
public class EventConsumingServiceBuilder extends AbstractSAMLObjectBuilder<EventConsumingService> {

	@Override
	public EventConsumingService buildObject() {
		return buildObject(EventConsumingService.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public EventConsumingService buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new EventConsumingServiceImpl(namespaceURI, localName, namespacePrefix);
	}
}
