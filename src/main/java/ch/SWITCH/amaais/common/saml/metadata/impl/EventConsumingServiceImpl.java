package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.EventConsumingService;

import org.opensaml.saml.saml2.metadata.impl.EndpointImpl;

/**
 * EventConsumingService: a plain metadata endpoint.
 */
public class EventConsumingServiceImpl extends EndpointImpl implements EventConsumingService {

	protected EventConsumingServiceImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
