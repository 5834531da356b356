// Stand-in for the metadata credential resolver of an OpenSAML line that no registry serves: it
// takes the first key descriptor of the role whose use matches and hands its KeyInfo on to
// OpenSAML 3's inline KeyInfo credential resolver.
package org.opensaml.saml.security;

import net.shibboleth.utilities.java.support.resolver.CriteriaSet;
import net.shibboleth.utilities.java.support.resolver.ResolverException;

import org.opensaml.saml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml.saml2.metadata.RoleDescriptor;
import org.opensaml.saml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.credential.UsageType;
import org.opensaml.security.criteria.EntityIDCriterion;
import org.opensaml.security.criteria.UsageCriterion;
import org.opensaml.xmlsec.config.impl.DefaultSecurityConfigurationBootstrap;
import org.opensaml.xmlsec.keyinfo.KeyInfoCriterion;

public class MetadataCredentialResolver {

	private final MetadataProvider provider;

	public MetadataCredentialResolver(MetadataProvider provider) {
		this.provider = provider;
	}

	public Credential resolveSingle(CriteriaSet criteria) throws ResolverException {
		EntityDescriptor entity = provider.getEntityDescriptor(criteria.get(EntityIDCriterion.class).getEntityID());
		MetadataCriterion role = criteria.get(MetadataCriterion.class);
		UsageType usage = criteria.get(UsageCriterion.class).getUsage();
		if (entity == null) {
			return null;
		}
		for (RoleDescriptor descriptor : entity.getRoleDescriptors(role.getRole(), role.getProtocol())) {
			for (KeyDescriptor key : descriptor.getKeyDescriptors()) {
				if (key.getUse() == usage || key.getUse() == UsageType.UNSPECIFIED) {
					return DefaultSecurityConfigurationBootstrap.buildBasicInlineKeyInfoCredentialResolver().resolveSingle(
							new CriteriaSet(new KeyInfoCriterion(key.getKeyInfo())));
				}
			}
		}
		return null;
	}
}
