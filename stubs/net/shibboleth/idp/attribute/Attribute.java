// Stand-in for the Shibboleth IdP's attribute type, which no registry serves: only its name is used.
package net.shibboleth.idp.attribute;

public class Attribute {
}
