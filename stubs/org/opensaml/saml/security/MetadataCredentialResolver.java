// Stand-in for the credential resolver of an OpenSAML line that no registry serves: it hands the
// KeyInfo of the role's first key descriptor of a matching use on to OpenSAML 3's inline resolver.
package org.opensaml.saml.security;

import net.shibboleth.utilities.java.support.resolver.*;

import org.opensaml.saml.saml2.metadata.*;
import org.opensaml.saml.saml2.metadata.provider.*;
import org.opensaml.security.credential.*;
import org.opensaml.security.criteria.*;
import org.opensaml.xmlsec.config.impl.*;
import org.opensaml.xmlsec.keyinfo.*;

public class MetadataCredentialResolver {

	private final MetadataProvider provider;

	public MetadataCredentialResolver(MetadataProvider provider) {
		this.provider = provider;
	}

	public Credential resolveSingle(CriteriaSet criteria) throws ResolverException {
		EntityDescriptor entity = provider.getEntityDescriptor(criteria.get(EntityIDCriterion.class).getEntityID());
		MetadataCriterion role = criteria.get(MetadataCriterion.class);
		UsageType usage = criteria.get(UsageCriterion.class).getUsage();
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
