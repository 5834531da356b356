package ch.SWITCH.amaais.common.saml.metadata.impl;

import ch.SWITCH.amaais.common.saml.metadata.AccountingEventConsumer;

import org.opensaml.saml.common.AbstractSAMLObjectBuilder;

/**
 * Builds AccountingEventConsumer objects.
 */
public class AccountingEventConsumerBuilder extends AbstractSAMLObjectBuilder<AccountingEventConsumer> {

	@Override
	public AccountingEventConsumer buildObject() {
		return buildObject(AccountingEventConsumer.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public AccountingEventConsumer buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new AccountingEventConsumerImpl(namespaceURI, localName, namespacePrefix);
	}
}
