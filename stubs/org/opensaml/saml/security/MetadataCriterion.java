// Stand-in for a criterion of an OpenSAML line that no registry serves.
package org.opensaml.saml.security;

import javax.xml.namespace.*;

import net.shibboleth.utilities.java.support.resolver.*;

public class MetadataCriterion implements Criterion {

	private final QName role;
	private final String protocol;

	public MetadataCriterion(QName role, String protocol) {
		this.role = role;
		this.protocol = protocol;
	}

	public QName getRole() {
		return role;
	}

	public String getProtocol() {
		return protocol;
	}
}
