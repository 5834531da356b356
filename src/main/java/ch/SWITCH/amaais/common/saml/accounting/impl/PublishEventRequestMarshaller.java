package ch.SWITCH.amaais.common.saml.accounting.impl;

import org.opensaml.saml.saml2.core.impl.RequestAbstractTypeMarshaller;

/**
 * Marshals PublishEventRequest: its attributes as any SAML request, its assertions as children.
 */
public class PublishEventRequestMarshaller extends RequestAbstractTypeMarshaller {
}
