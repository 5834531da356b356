// Stand-in for a criterion of an OpenSAML line that no registry serves.
package org.opensaml.security.criteria;

import net.shibboleth.utilities.java.support.resolver.*;

public class EntityIDCriterion implements Criterion {

	private final String entityID;

	public EntityIDCriterion(String entityID) {
		this.entityID = entityID;
	}

	public String getEntityID() {
		return entityID;
	}
}
