/*
 * Identifies Eaton PDUs for discovery. supportsSystemObjectId filters on a system object ID
 * prefix. discover fetches SNMP credentials, collects system-level values through
 * EatonDataCollector, and reports success only when the agent's own reported ID also has that
 * prefix. Each failure maps to its own DiscoverResults: no credentials gives NOAUTH, no answer
 * gives NOCONTACT, and a non-Eaton answer gives Failed with status OK.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;

import java.util.Map;

/**
 * POJO for Eaton Discovery
 */

public class Discovery extends AbstractPduDiscovery {

	private final static String LOG4J_CATEGORY = "Polaris.Eaton.Plugin";
	/**
	 * Matching against this value is a plain string prefix test, so any ID that begins with these
	 * characters is accepted.
	 */
	private final static String EATON_SYSOID = "1.3.6.1.4.1.534.6.6.6";

	public Discovery() {

	}
	
	public boolean requiresSnmpProtocol() {
		return true;
	}
	
	@Override
	public boolean supportsSystemObjectId(String sysObjectId) {
		// Checks the ID supplied by the caller before any contact with the device; discover later
		// re-checks the ID that the agent itself reports.
		if (sysObjectId.startsWith(EATON_SYSOID))
			return true;
		return false;
	}
	
	@Override
	public DiscoverResults discover(Identity identity, String sysObjectId) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		try {
			log.info("discover: " + Discovery.class.getName() + ".discover() for target " + identity.toString());
			//Retrieve Credentials
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			Credentials deviceCredentials = null;
			try {
				// SNMPv3 credentials are preferred; plain SNMP credentials are looked up only when
				// none are stored for v3.
				deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
				if ( deviceCredentials == null ) {
					deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
				}
				if (deviceCredentials == null) {
					log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials");
					return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
				}
				log.info("discover: successfully retrieved SNMP credentials for system " + identity.toString());
			} catch (PluginApiPersistenceException e) {
				log.error("PersistenceException while attempting to perform discovery of system " + identity.toString(), e);
				// A persistence failure is reported exactly like missing credentials.
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null, OperationalStatusTypes.NOAUTH);
			}

			// Get IP Address
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = identityFactory.getIpAddress(identity);

			//Collect informaction about the system
			EatonDataCollector collector = new EatonDataCollector();

			// A null or empty map means nothing answered, which is reported as NOCONTACT rather
			// than as a non-Eaton device.
			Map<String, String> values = collector.collectSystemLevelInfo(ipAddress, deviceCredentials);
			//There must something on the other side responding in order for the discovery process to continue.
			if ((values == null) || (values.isEmpty()))
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.NOCONTACT);

			//Check to see if we have an Eaton system or not.
			if (isEaton(values)) {
				log.info("discover: Found a Eaton Device at IP address " + ipAddress);
				// The MIB-2 system description serves as the model name, with the poller's default
				// used when the agent omitted it.
				String modelName = values.get(EatonDataCollector.KEY_MIB2_SYSTEM_DESC);
				if (modelName == null)
					modelName = Poller.PDU_DEFAULT_MODEL_NAME;
				return new DiscoverResults(Constants.DiscoverStatusEnum.Success, true, modelName, OperationalStatusTypes.OK);
			} else {
				log.warn("discover: Manufacturer id unavailable, unable to " +
				"classify system.");
				// Contact succeeded, so the operational status stays OK even though the device
				// could not be classified.
				return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null, OperationalStatusTypes.OK);
			}
		} finally {
			// Popped in finally so that every return path, including the early credential
			// failures, restores the thread's log prefix.
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Returns true only when the map holds a system object ID under KEY_MIB2_SYSTEM_OBJECT_ID that
	 * starts with EATON_SYSOID; a missing key gives false.
	 */
	private boolean isEaton(Map<String, String> values) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (log.isDebugEnabled()) {
			log.debug("isMap: Map values: ");
			for (String key : values.keySet()) {
				log.debug("          "+key + "=" + values.get(key));
			}
		}
		if (values.containsKey(EatonDataCollector.KEY_MIB2_SYSTEM_OBJECT_ID)) {
			String retrievedSysObjId = values.get(EatonDataCollector.KEY_MIB2_SYSTEM_OBJECT_ID);
			log.info("SysObj = " + retrievedSysObjId);
			if (retrievedSysObjId.startsWith(EATON_SYSOID)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
}
