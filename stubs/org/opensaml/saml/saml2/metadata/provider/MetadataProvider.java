// Stand-in for the metadata provider of an OpenSAML line that no registry serves.
package org.opensaml.saml.saml2.metadata.provider;

import net.shibboleth.utilities.java.support.resolver.*;

import org.opensaml.saml.saml2.metadata.*;

public interface MetadataProvider {

	EntityDescriptor getEntityDescriptor(String entityID) throws ResolverException;
}
