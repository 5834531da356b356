// Stand-in for a criterion of an OpenSAML line that no registry serves: the
// metadata role and protocol of the wanted credential.
package org.opensaml.saml.security;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.resolver.Criterion;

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
