/*
 * Holds a PublishEventRequest's assertions in a children list owned by the request, beside the
 * elements inherited from RequestAbstractType. getOrderedChildren lists the inherited children
 * first and the assertions last, which fixes their order when marshalled. The nested Unmarshaller
 * routes each parsed Assertion child into that same list.
 */
package ch.SWITCH.amaais.common.saml.accounting.impl;

import ch.SWITCH.amaais.common.saml.accounting.*;

import java.util.*;

import org.opensaml.core.xml.*;
import org.opensaml.core.xml.io.*;
import org.opensaml.core.xml.util.*;
import org.opensaml.saml.saml2.core.*;
import org.opensaml.saml.saml2.core.impl.*;

/** PublishEventRequest whose assertions follow the request's issuer and signature. */
public class PublishEventRequestImpl extends RequestAbstractTypeImpl implements PublishEventRequest {

	/**
	 * Adding an assertion here makes this request its parent in the XML tree.
	 */
	private final XMLObjectChildrenList<Assertion> assertions = new XMLObjectChildrenList<Assertion>(this);

	protected PublishEventRequestImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public List<Assertion> getAssertions() {
		return assertions;
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		// Copied so that appending the assertions leaves the superclass's list untouched.
		List<XMLObject> children = new ArrayList<XMLObject>(super.getOrderedChildren());
		children.addAll(assertions);
		return children;
	}

	/** Unmarshals PublishEventRequest, adding its Assertion children. */
	public static class Unmarshaller extends RequestAbstractTypeUnmarshaller {

		@Override
		protected void processChildElement(XMLObject parentObject, XMLObject childObject) throws UnmarshallingException {
			if (childObject instanceof Assertion) {
				((PublishEventRequest) parentObject).getAssertions().add((Assertion) childObject);
			} else {
				super.processChildElement(parentObject, childObject);
			}
		}
	}
}
