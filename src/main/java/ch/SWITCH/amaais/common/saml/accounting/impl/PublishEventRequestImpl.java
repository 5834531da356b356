package ch.SWITCH.amaais.common.saml.accounting.impl;

import ch.SWITCH.amaais.common.saml.accounting.PublishEventRequest;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.util.XMLObjectChildrenList;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.impl.RequestAbstractTypeImpl;

/**
 * PublishEventRequest whose assertions follow the request's issuer and signature.
 */
public class PublishEventRequestImpl extends RequestAbstractTypeImpl implements PublishEventRequest {

	private final XMLObjectChildrenList<Assertion> assertions = new XMLObjectChildrenList<Assertion>(this);

	protected PublishEventRequestImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public List<Assertion> getAssertions() {
		return assertions;
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		List<XMLObject> children = new ArrayList<XMLObject>(super.getOrderedChildren());
		children.addAll(assertions);
		return children;
	}
}
