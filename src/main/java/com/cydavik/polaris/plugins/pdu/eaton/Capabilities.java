package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpResultOutOfScopeException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Answers feature queries for Eaton PDUs. Every answer is fixed except environmental sensor
 * renaming, which is probed on the device.
 */
public class Capabilities implements IPduCapabilities {
	
	/**
	 * Index (column 1) and label (column 2) of the temperature table at ...6.2.2.1 and the
	 * humidity table at ...6.2.4.1. MetaData uses the index/label pairs to map a sensor id to its
	 * label instance.
	 */
	static final OID EATON_TEMPERATURE_SENSOR_INDEX = new OID(new int[] {1,3,6,1,4,1,534,6,6,6,2,2,1,1});
	static final OID EATON_TEMPERATURE_SENSOR_LABEL = new OID(new int[] {1,3,6,1,4,1,534,6,6,6,2,2,1,2});
	static final OID EATON_HUMIDITY_SENSOR_INDEX = new OID(new int[] {1,3,6,1,4,1,534,6,6,6,2,4,1,1});
	static final OID EATON_HUMIDITY_SENSOR_LABEL = new OID(new int[] {1,3,6,1,4,1,534,6,6,6,2,4,1,2});

	private static final String LOG4J_CATEGORY = "Polaris.Eaton.Plugin";
	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;

	/**
	 * Takes the SNMP session from the activator when constructed, so the activator's session
	 * manager must exist before this object is built.
	 */
	public Capabilities() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}
	
	/**
	 * Indicates if this device supports Single Sign On
	 * 
	 * @param identity device identity
	 * @return false
	 */
	@Override
	public boolean supportsSingleSignOn(Identity identity) {
		return false;
	}

	/**
	 * Indicates if this device supports Firmware Upgrades.
	 * 
	 * @param identity device identity
	 * @return false
	 */
	@Override
	public boolean supportsFirmwareUpgrades(Identity identity) {
		return false;
	}

	/**
	 * Indicates if this device supports Bulk Configuration.
	 * 
	 * @param identity device identity
	 * @return false
	 */
	@Override
	public boolean supportsBulkConfiguration(Identity identity) {
		return false;
	}

	/**
	 * Indicates if this device supports outlet power control
	 * 
	 * @param identity device identity
	 * @return true
	 */
	@Override
	public boolean supportsOutletPowerControl(Identity identity) throws PluginApiPersistenceException {
		return true;
	}

	/**
	 * Indicates if this device supports renaming outlets
	 *  
	 * @param identity device identity
	 * @return true
	 */
	@Override
	public boolean supportsOutletRenaming(Identity identity) {
		return true;
	}

	/**
	 * Indicates if this device supports Readings only poll
	 * 
	 * @param identity device identity
	 * @return false
	 */
	@Override
	public boolean supportsReadingsOnlyPoll(Identity identity) {
		return false;
	}

	/**
	 * Indicates if this device supports Data Logging.
	 * 
	 * @param identity device identity
	 * @return false
	 */
	@Override
	public boolean supportsDataLogging(Identity identity) {
		return false;
	}

	/**
	 * Indicates if this device supports renaming environmental sensors
	 * 
	 * @param identity device identity
	 * @return true if the agent answers for a humidity or temperature sensor label, false otherwise
	 */
	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity identity) throws PluginApiPersistenceException {
		// The prefix pushed here is popped in the finally, so every return path, including the
		// early credential failure, restores it.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(Capabilities.class);
		try {
			IdentityFactory idFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = idFactory.getIpAddress(identity);
			if (log.isTraceEnabled()) 
				log.trace("preparing to contract device {0} to determine if it support environmental sensor renaming",
						new Object[]{ipAddress});
			AccountFactory actFactory = AbstractAccountFactory.getInstance();
			// SNMPv3 credentials are preferred. Plain SNMP is tried only when no v3 credentials
			// exist. With neither, the answer is false rather than an exception.
			Credentials credentials = actFactory.getCredentials( 
					AccountFactory.AccountType.SNMPV3, identity );
			if ( credentials == null ) {
				credentials = actFactory.getCredentials( 
						AccountFactory.AccountType.SNMP, identity );
				if ( credentials == null ) {
					log.error("Failed to get the SNMPv3/SNMP credentials for {0}, unable to " +
					"determine its support for environmental sensor renaming", 
					new Object[] { ipAddress } );
					return false;
				}
			}
			// These two are the same, just one table is for temperature the other humidity
			for ( OID test : new OID[] { EATON_HUMIDITY_SENSOR_LABEL, EATON_TEMPERATURE_SENSOR_LABEL } ) {
				try {
					if (log.isTraceEnabled()) 
						log.trace("Sending SNMP get request for OID({0}) to agent({1})", 
								new Object[]{ test, ipAddress});
					// A null value is not treated as failure; the loop moves on to the other
					// table.
					Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, test, test.size(), false, true);
					if ( var != null ) {
						if ( log.isDebugEnabled() )
							log.debug("Eaton system {0} supports environmental sensor renaming", new Object[] { ipAddress });
						return true;
					}
				} catch(SnmpResultOutOfScopeException ex) {
					if (log.isTraceEnabled()) 
						log.trace("Agent {0} reports that the requested OID({1}) was out of scope; sensor renaming not supported by the agent", 
								new Object[] { ipAddress, test });
				} catch (SnmpProtocolException ex) {
					log.warn("Unable to verify support for environmental sensor renaming on {0} due to error: {1}",
							new Object[] {ipAddress, ex.getMessage()});
				}
				
			}
			// Reached only when neither label column returned a value.
			return false;
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Indicates if this device supports admin credential check
	 * 
	 * @param identity device identity
	 * @return false
	 */
	@Override
	public boolean supportsAdminCredentialCheck(Identity identity) throws PluginApiPersistenceException {
		return false;
	}

    /**
     * Indicates if this device supports Inlet level voltage & Current query
     * 
     * @param identity device identity
     * @return false
     */
    @Override
    public boolean supportsInletLevelCurrentAndVoltage(Identity identity) throws PluginApiPersistenceException {
        return false;
    }
}
