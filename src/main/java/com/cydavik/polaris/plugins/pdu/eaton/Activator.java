/*
 * Starts and stops the Eaton plugin bundle by calling the inherited SNMP activation and
 * deactivation, logging before and after each step under the plugin's log prefix.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractSnmpActivator {
	private static final String LOG4J_CATEGORY = "Polaris.Eaton.Plugin";
	
	public void start(BundleContext context) throws Exception {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger.getLogger(this.getClass()).info("Eaton Plugin Activating");
		super.activateSnmp();
		ThreadLogger.getLogger(this.getClass()).info("Eaton Plugin Activated");
		// Pops the prefix pushed at the start of this method, so the thread's prefix stack is back
		// to its earlier state.
		ThreadLogger.popPrefix();
	}

	public void stop(BundleContext context) throws Exception {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger.getLogger(this.getClass()).info("Eaton Plugin Deactivating");
		super.deactivateSnmp();
		ThreadLogger.getLogger(this.getClass()).info("Eaton Plugin Deactivated");
		ThreadLogger.popPrefix();
	}

}
