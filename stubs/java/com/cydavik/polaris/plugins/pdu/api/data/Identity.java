/* Stand-in for the Polaris host (the maker's platform, served by no registry): a managed device. */
package com.cydavik.polaris.plugins.pdu.api.data;

public class Identity {
	private final String m_ipAddress;
	private String m_modelName = null;

	public Identity(String ipAddress) {
		m_ipAddress = ipAddress;
	}

	public String getIpAddress() { return m_ipAddress; }
	public String getModelName() { return m_modelName; }
	public void setModelName(String modelName) { m_modelName = modelName; }

	@Override
	public String toString() {
		return "PDU " + m_ipAddress + (m_modelName == null ? "" : " (" + m_modelName + ")");
	}
}
