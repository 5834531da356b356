package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.AccountingEventConsumer;
import ch.SWITCH.amaais.common.saml.metadata.EventConsumingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.util.XMLObjectChildrenList;
import org.opensaml.saml.saml2.metadata.Endpoint;
import org.opensaml.saml.saml2.metadata.impl.RoleDescriptorImpl;

/**
 * AccountingEventConsumer whose endpoints are its EventConsumingServices.
 */
public class AccountingEventConsumerImpl extends RoleDescriptorImpl implements AccountingEventConsumer {

	private final XMLObjectChildrenList<EventConsumingService> services = new XMLObjectChildrenList<EventConsumingService>(this);
	private boolean wantAssertionsSigned;

	protected AccountingEventConsumerImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public List<EventConsumingService> getEventConsumingServices() {
		return services;
	}

	public boolean wantsAssertionSigned() {
		return wantAssertionsSigned;
	}

	public void setWantAssertionsSigned(boolean wantAssertionsSigned) {
		this.wantAssertionsSigned = wantAssertionsSigned;
	}

	public List<Endpoint> getEndpoints() {
		return Collections.<Endpoint> unmodifiableList(services);
	}

	public List<Endpoint> getEndpoints(QName type) {
		return EventConsumingService.DEFAULT_ELEMENT_NAME.equals(type) ? getEndpoints() : Collections.<Endpoint> emptyList();
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		List<XMLObject> children = new ArrayList<XMLObject>(super.getOrderedChildren());
		children.addAll(services);
		return children;
	}
}
