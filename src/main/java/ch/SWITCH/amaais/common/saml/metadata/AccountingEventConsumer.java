package ch.SWITCH.amaais.common.saml.metadata;

import ch.SWITCH.amaais.common.saml.accounting.PublishEventRequest;

import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.saml.saml2.metadata.RoleDescriptor;

/**
 * Metadata role of an accounting server that consumes published events.
 */
public interface AccountingEventConsumer extends RoleDescriptor {

	QName DEFAULT_ELEMENT_NAME = new QName(PublishEventRequest.NAMESPACE, "AccountingEventConsumer", PublishEventRequest.PREFIX);
	String WANT_ASSERTIONS_SIGNED_ATTRIB_NAME = "WantAssertionsSigned";

	List<EventConsumingService> getEventConsumingServices();

	boolean wantsAssertionSigned();

	void setWantAssertionsSigned(boolean wantAssertionsSigned);
}
