// Stand-in for the metadata provider of an OpenSAML line that no registry serves; callers back it
// with OpenSAML 3's metadata resolvers.
package org.opensaml.saml.saml2.metadata.provider;

import net.shibboleth.utilities.java.support.resolver.ResolverException;

import org.opensaml.saml.saml2.metadata.EntityDescriptor;

public interface MetadataProvider {

	EntityDescriptor getEntityDescriptor(String entityID) throws ResolverException;
}
