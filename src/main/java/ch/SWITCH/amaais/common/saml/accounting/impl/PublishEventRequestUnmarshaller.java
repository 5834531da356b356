package ch.SWITCH.amaais.common.saml.accounting.impl;

import ch.SWITCH.amaais.common.saml.accounting.PublishEventRequest;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.impl.RequestAbstractTypeUnmarshaller;

/**
 * Unmarshals PublishEventRequest, adding its Assertion children.
 */
public class PublishEventRequestUnmarshaller extends RequestAbstractTypeUnmarshaller {

	@Override
	protected void processChildElement(XMLObject parentObject, XMLObject childObject) throws UnmarshallingException {
		if (childObject instanceof Assertion) {
			((PublishEventRequest) parentObject).getAssertions().add((Assertion) childObject);
		} else {
			super.processChildElement(parentObject, childObject);
		}
	}
}
