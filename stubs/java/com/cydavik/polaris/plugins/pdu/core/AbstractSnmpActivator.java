/* Stand-in for the Polaris host (the maker's platform, served by no registry): the base of an SNMP plug-in's bundle activator. */
package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public abstract class AbstractSnmpActivator implements BundleActivator {

	private static AbstractSnmpActivator s_instance = null;

	private final SnmpSessionManager m_sessionManager = new SnmpSessionManager();

	/** The activated plug-in. */
	public static AbstractSnmpActivator getInstance() {
		return s_instance;
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_sessionManager;
	}

	/** Opens the plug-in's SNMP session over UDP and listens for answers. */
	protected void activateSnmp() throws IOException {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		m_sessionManager.m_snmp = snmp;
		s_instance = this;
	}

	protected void deactivateSnmp() throws IOException {
		m_sessionManager.m_snmp.close();
	}

	public static class SnmpSessionManager {
		private Snmp m_snmp = null;

		public Snmp getSnmpSession() {
			return m_snmp;
		}
	}
}
