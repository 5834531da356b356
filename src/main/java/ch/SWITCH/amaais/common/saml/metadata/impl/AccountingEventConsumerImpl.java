/*
 * Implements the accounting role on top of the standard RoleDescriptor. Its services live in a
 * children list that the nested Unmarshaller fills, and getEndpoints exposes them as generic
 * endpoints. WantAssertionsSigned has no typed field: the Unmarshaller keeps it among the unknown
 * attributes, and wantsAssertionSigned parses it on each call. The nested Builder creates
 * instances for the registry.
 */
package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.*;

import java.util.*;

import javax.xml.namespace.*;

import org.opensaml.core.xml.*;
import org.opensaml.core.xml.io.*;
import org.opensaml.core.xml.util.*;
import org.opensaml.saml.saml2.metadata.*;
import org.opensaml.saml.saml2.metadata.impl.*;
import org.w3c.dom.*;

/** AccountingEventConsumer whose endpoints are its EventConsumingServices. */
public class AccountingEventConsumerImpl extends RoleDescriptorImpl implements AccountingEventConsumer {

	private final XMLObjectChildrenList<EventConsumingService> services = new XMLObjectChildrenList<EventConsumingService>(this);

	protected AccountingEventConsumerImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public List<EventConsumingService> getEventConsumingServices() {
		return services;
	}

	public boolean wantsAssertionSigned() {
		// A missing attribute gives null, and parseBoolean(null) is false. Any value other than
		// "true" in some letter case is also false, so "1" yields false. The key is an unqualified
		// QName, matching an attribute written without a namespace.
		return Boolean.parseBoolean(getUnknownAttributes().get(new QName("WantAssertionsSigned")));
	}

	public List<Endpoint> getEndpoints() {
		// A read-only view of the live list; add services through getEventConsumingServices
		// instead.
		return Collections.<Endpoint> unmodifiableList(services);
	}

	public List<Endpoint> getEndpoints(QName type) {
		// Any other type, null included, gets an empty list.
		return EventConsumingService.DEFAULT_ELEMENT_NAME.equals(type) ? getEndpoints() : Collections.<Endpoint> emptyList();
	}

	/** Builds AccountingEventConsumer objects. */
	public static class Builder extends AbstractXMLObjectBuilder<AccountingEventConsumer> {

		@Override
		public AccountingEventConsumer buildObject(String namespaceURI, String localName, String namespacePrefix) {
			return new AccountingEventConsumerImpl(namespaceURI, localName, namespacePrefix);
		}
	}

	/** Unmarshals AccountingEventConsumer, keeping WantAssertionsSigned among its unknown attributes. */
	public static class Unmarshaller extends RoleDescriptorUnmarshaller {

		@Override
		protected void processChildElement(XMLObject parentObject, XMLObject childObject) throws UnmarshallingException {
			if (childObject instanceof EventConsumingService) {
				((AccountingEventConsumer) parentObject).getEventConsumingServices().add((EventConsumingService) childObject);
			} else {
				super.processChildElement(parentObject, childObject);
			}
		}

		@Override
		protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
			// Only WantAssertionsSigned is diverted to the unknown attributes; every other
			// attribute takes the superclass path.
			if (attribute.getLocalName().equals("WantAssertionsSigned")) {
				processUnknownAttribute((AccountingEventConsumer) xmlObject, attribute);
			} else {
				super.processAttribute(xmlObject, attribute);
			}
		}
	}
}
