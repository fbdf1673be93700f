/*
 * Marker interface with no methods; implementing types become Serializable.
 */
package koal.usap.client.pep.ldap.biz.user;

import java.io.Serializable;

public interface ILdapForUser extends Serializable {}
