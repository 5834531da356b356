/*
 * Declares the accounting-namespace element name of an endpoint of an AccountingEventConsumer;
 * everything else comes from the standard metadata Endpoint.
 */
package ch.SWITCH.amaais.common.saml.metadata;

import ch.SWITCH.amaais.common.saml.accounting.*;

import javax.xml.namespace.*;

import org.opensaml.saml.saml2.metadata.*;

/** Endpoint of an AccountingEventConsumer that takes PublishEventRequests. */
public interface EventConsumingService extends Endpoint {

	QName DEFAULT_ELEMENT_NAME = new QName(PublishEventRequest.NAMESPACE, "EventConsumingService", PublishEventRequest.PREFIX);
}
