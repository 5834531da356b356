// Stand-in for the Shibboleth IdP's attribute type, which no registry serves.
package net.shibboleth.idp.attribute;

public class Attribute {
}
