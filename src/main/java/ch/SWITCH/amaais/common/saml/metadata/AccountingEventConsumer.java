/*
 * Declares a metadata role in the accounting namespace that lists the EventConsumingService
 * endpoints receiving published events and reports whether it wants assertions signed.
 */
package ch.SWITCH.amaais.common.saml.metadata;

import ch.SWITCH.amaais.common.saml.accounting.*;

import java.util.*;

import javax.xml.namespace.*;

import org.opensaml.saml.saml2.metadata.*;

/** Metadata role of an accounting server that consumes published events. */
public interface AccountingEventConsumer extends RoleDescriptor {

	QName DEFAULT_ELEMENT_NAME = new QName(PublishEventRequest.NAMESPACE, "AccountingEventConsumer", PublishEventRequest.PREFIX);

	List<EventConsumingService> getEventConsumingServices();

	boolean wantsAssertionSigned();
}
