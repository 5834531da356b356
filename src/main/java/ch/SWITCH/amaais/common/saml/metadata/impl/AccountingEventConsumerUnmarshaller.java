package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.AccountingEventConsumer;
import ch.SWITCH.amaais.common.saml.metadata.EventConsumingService;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.core.xml.schema.XSBooleanValue;
import org.opensaml.saml.saml2.metadata.impl.RoleDescriptorUnmarshaller;
import org.w3c.dom.Attr;

/**
 * Unmarshals AccountingEventConsumer: its WantAssertionsSigned attribute and its services.
 */
public class AccountingEventConsumerUnmarshaller extends RoleDescriptorUnmarshaller {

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
		if (attribute.getNamespaceURI() == null && attribute.getLocalName().equals(AccountingEventConsumer.WANT_ASSERTIONS_SIGNED_ATTRIB_NAME)) {
			((AccountingEventConsumer) xmlObject).setWantAssertionsSigned(XSBooleanValue.valueOf(attribute.getValue()).getValue());
		} else {
			super.processAttribute(xmlObject, attribute);
		}
	}
}
