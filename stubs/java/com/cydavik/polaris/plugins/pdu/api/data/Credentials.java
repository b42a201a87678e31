/* Stand-in for the Polaris host (the maker's platform, served by no registry): a device's credentials; for SNMP v1/v2c the user name is the community. */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Credentials {
	private final String m_userName;

	public Credentials(String userName) {
		m_userName = userName;
	}

	public String getUserName() { return m_userName; }
}
