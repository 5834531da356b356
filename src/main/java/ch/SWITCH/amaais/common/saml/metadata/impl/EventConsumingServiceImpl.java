/*
 * Implements EventConsumingService as a plain EndpointImpl with no state of its own; its nested
 * Builder lets the registry create one for the accounting element name.
 */
package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.*;

import org.opensaml.core.xml.*;
import org.opensaml.saml.saml2.metadata.impl.*;

/** EventConsumingService: a plain metadata endpoint. */
public class EventConsumingServiceImpl extends EndpointImpl implements EventConsumingService {

	protected EventConsumingServiceImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** Builds EventConsumingService objects. */
	public static class Builder extends AbstractXMLObjectBuilder<EventConsumingService> {

		/**
		 * Uses whatever element name the caller passes; nothing checks that it is the accounting
		 * one.
		 */
		@Override
		public EventConsumingService buildObject(String namespaceURI, String localName, String namespacePrefix) {
			return new EventConsumingServiceImpl(namespaceURI, localName, namespacePrefix);
		}
	}
}
