package ch.SWITCH.amaais.common.saml;

import org.opensaml.core.xml.config.*;

/** Registers the accounting SAML objects when OpenSAML is initialized. */
public class AccountingObjectProviderInitializer extends AbstractXMLObjectProviderInitializer {

	@Override
	protected String[] getConfigResources() {
		return new String[] { "/accounting-saml-config.xml" };
	}
}
