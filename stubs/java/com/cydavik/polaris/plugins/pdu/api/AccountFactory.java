/* Stand-in for the Polaris host (the maker's platform, served by no registry): how a plug-in gets a device's credentials. */
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface AccountFactory {
	enum AccountType { SNMP, SNMPV3 }

	/** The device's credentials of that type, or null when the host has none. */
	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;
}
