package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.AccountingEventConsumer;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.saml.saml2.metadata.impl.RoleDescriptorMarshaller;
import org.w3c.dom.Element;

/**
 * Marshals AccountingEventConsumer with its WantAssertionsSigned attribute.
 */
public class AccountingEventConsumerMarshaller extends RoleDescriptorMarshaller {

	@Override
	protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
		domElement.setAttributeNS(null, AccountingEventConsumer.WANT_ASSERTIONS_SIGNED_ATTRIB_NAME,
				Boolean.toString(((AccountingEventConsumer) xmlObject).wantsAssertionSigned()));
		super.marshallAttributes(xmlObject, domElement);
	}
}
