/*
 * Applies name changes to Eaton PDUs over SNMP, building on AbstractSnmpMetaData with an SnmpUtils
 * made from the plugin's SNMP session. Both setters resolve the identity to an IP address, fetch
 * SNMPv3 credentials and fall back to plain SNMP, then act on the agent. Outlet renaming is handed
 * to EatonDataCollector. Sensor renaming walks the sensor's index and label columns, sets the
 * label of the matching row, waits, and reads it back to confirm. SNMP and host-resolution errors
 * are rethrown as PluginApiActionException.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * MetaData provides information for the Eaton PDU.
 */
public class MetaData
    extends AbstractSnmpMetaData
    {
	private static final String LOG4J_CATEGORY = "Polaris.Eaton.Plugin";
	
    /**
     * No args constructor.
     */
    public MetaData() {
        // This SnmpUtils is what getSnmpUtils() returns below, so every sensor call uses the
        // session obtained from the activator instance's session manager at construction time.
        super(new SnmpUtils(
        		Activator.getInstance().getSnmpSessionManager().getSnmpSession()
        	),
        	LOG4J_CATEGORY
        );
    }
    

	@Override
	public boolean setOutletName(Identity identity, int outletId, String newName) 
			throws PluginApiPersistenceException, PluginApiActionException {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		
		try {
			log.info("setOutletName: identity=" + identity + ", outletId=" + outletId + ", newName=" + newName);
			if(log.isDebugEnabled()) {
				log.debug("setOutletName: identity={0}, outletId={1}, newName={2}", 
						new Object[] {identity, outletId, newName});
			}
			// Only ids 1 to 99 are accepted. For example, 0 or 100 raises IllegalArgumentException
			// before any lookup or network call, and it passes through unwrapped because only SNMP
			// and host errors are caught.
			if(outletId <= 0 || outletId >= 100) {
				throw new IllegalArgumentException(
					MessageFormat.format(
						"Specified outlet id ({0}) is not supported",
						outletId
					)
				);
			}
			
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = identityFactory.getIpAddress(identity);
			log.info( "setOutletName: resolved IP address {0} from identity", 
					new Object[] { ipAddress } );
			
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			// SNMPv3 first, plain SNMP second; unlike the sensor setter, missing credentials here
			// raise PluginApiPersistenceException instead of returning false.
			Credentials credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
			if ( credentials == null ) {
				credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
				if ( credentials == null ) {
					log.error("Failed to set outlet name of pdu {0}, reason: Failed to retrieve " +
							"SNMP credentials", new Object[] { ipAddress });
					throw new PluginApiPersistenceException("Unable to retrieve SNMP credentials");
				}
			}
			
			EatonDataCollector updater = new EatonDataCollector();
			// The collector's boolean result is returned as is; SnmpProtocolException and
			// UnknownHostException raised in this block are logged and wrapped in
			// PluginApiActionException with the same message.
			return updater.setOutletName(ipAddress, credentials, outletId, newName);
			
		} catch (SnmpProtocolException e) {
			log.error("Set outlet name request failed, reason: " + e.getLocalizedMessage());
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
		} catch (UnknownHostException e) {
			log.error("Set outlet name request failed, reason: " + e.getLocalizedMessage());
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
		} finally {
			ThreadLogger.popPrefix();
		}
	}
	
	@Override
    public boolean setEnvironmentalSensorName(
            Identity identity, 
            String sensorType,
            int sensorId, 
            String sensorName ) 
                    throws PluginApiPersistenceException, PluginApiActionException  {
        
        // Pushed before the try whose finally pops it, so the prefix is balanced on every exit
        // from the try.
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        ThreadLogger log = ThreadLogger.getLogger( MetaData.class );
        
        if ( log.isDebugEnabled() )
            log.debug("Attempting to set the environmental sensor id({0,Number}) name({1}), sensor type({2})",
                    new Object[] { sensorId, sensorName, sensorType });

        try {
            IdentityFactory idFactory = AbstractIdentityFactory.getInstance();
            // The address is resolved before the credential lookup so that the credential failure
            // log can name the device.
            String ipAddress = idFactory.getIpAddress( identity );
            
            AccountFactory actFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = actFactory.getCredentials( 
                    AccountFactory.AccountType.SNMPV3, identity );
            if ( credentials == null ) {
                credentials = actFactory.getCredentials( 
                        AccountFactory.AccountType.SNMP, identity );
                if ( credentials == null ) {
                    log.error("Failed to get the SNMPv3/SNMP credentials for {0}. " +
                            "Unable to preform the environmenal sensor renaming", 
                            new Object[] { ipAddress } );
                    // Missing credentials yield false here rather than an exception.
                    return false;
                }
            }
            
            // Based upon the type of sensor that we are interested in set the base for the data
            List<VariableBinding[]> names = null;

            try {
                // Load up the identifier -> instance list based upon the sensor type
                if ( sensorType.compareToIgnoreCase("humidity") == 0 ) {
					if ( log.isTraceEnabled() )
						log.trace("Contacting agent {0} for the tabular data at location {1}", 
								new Object[] { ipAddress, Capabilities.EATON_HUMIDITY_SENSOR_INDEX });
                    // The index and label columns are requested together, so the search below
                    // expects the index binding at position 0 and the label binding at position 1
                    // of each row.
                    names = getSnmpUtils().collectTabularDataAllRows( 
                    	ipAddress, 
                    	credentials,
                        new OID[] { Capabilities.EATON_HUMIDITY_SENSOR_INDEX,
                                Capabilities.EATON_HUMIDITY_SENSOR_LABEL  }
                    	);
                } else if ( sensorType.compareToIgnoreCase("temperature") == 0 ){
					if ( log.isTraceEnabled() )
						log.trace("Contacting agent {0} for the tabular data at location {1}", 
								new Object[] { ipAddress, Capabilities.EATON_TEMPERATURE_SENSOR_INDEX });
                    names = getSnmpUtils().collectTabularDataAllRows( 
                    	ipAddress, 
                    	credentials,
                    	new OID[] { Capabilities.EATON_TEMPERATURE_SENSOR_INDEX,
                        Capabilities.EATON_TEMPERATURE_SENSOR_LABEL  }
                    	);
                } else {
                    log.error("A name change to a sensor that is not supported by device {0} was requested", 
                            new Object[] { ipAddress });
                    return false;
                }

                if ( log.isDebugEnabled() ) {
                    int rowNumber = 0;
                    // Dumps every row and column, one log line per binding, only at debug level.
                    for( VariableBinding[] name : names ) {
                        log.debug("sensor row {0,Number}", new Object[] { rowNumber++ });
                        for(int columnIndex = 0; columnIndex < name.length; ++columnIndex) {
                            log.debug("name[{0,Number}](oid, variable) = ({1}, {2})",
                                    new Object[] { columnIndex, name[columnIndex].getOid(), name[columnIndex].getVariable() });
                        }
                    }
                }

                // found separates an agent with no matching row, which only logs a warning, from a
                // match whose rename could not be confirmed; both end in returning false.
                boolean found = false;
                // Find the requested sensor id
                for( VariableBinding[] name : names ) {
                    // Make sure we have pairs
                    if( name.length == 2 && name[0].getVariable().toInt() == sensorId  ) {
                        // Only rows with exactly two columns whose index value equals sensorId are
                        // considered; the first match is used, and the break below ends the
                        // search.
                        found = true;
                        if ( log.isTraceEnabled() )
                            log.trace("Found a match for the requested sensor id({0}) at OID({1}) from agent {2}",
                                    new Object[] { sensorId, name[1].getOid(), ipAddress });
                        
                        // The label binding's OID already names this row's instance, so it is the
                        // target of the SET without building an OID from sensorId.
                        OID instance = name[1].getOid();
                        // The same OctetString is sent in the SET and used for both comparisons
                        // after the read-back.
                        OctetString newName = new OctetString( sensorName );
						if ( log.isTraceEnabled() )
							log.trace("Invoking SNMP SET on target({0}) using OID({1}) with the value \"{2}\"", 
									new Object[] { ipAddress, instance, newName });
                        getSnmpUtils().setOidValue(ipAddress, credentials, instance, newName);
                        // Give the agent time to service the set request before reading it back.
                        try {
                            Thread.sleep( 500 );
                        } catch ( InterruptedException e) {
                            // An interrupt cuts the 500 ms wait short and only logs a warning;
                            // verification still proceeds.
                            log.warn("Thread interrupted during sleep between set and get operations");
                        }
						if ( log.isTraceEnabled() )
							log.trace("Contacting the agent at {0} to verify that the name has changed at instance {1}", 
									new Object[] { ipAddress, instance });
                        // Reads the same instance back; a null answer is logged as a failed
                        // validation rather than thrown.
                        Variable var = getSnmpUtils().getOidValue(ipAddress, credentials, instance, instance.size());
                        if (var != null) {
                            if ( log.isTraceEnabled() )
                                log.trace("Validation response: isOctetString? {0}, Syntax: {2,Number}, Value \"{1}\"", 
                                        new Object[] { (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING), var.toString(), var.getSyntax() });
                            
                            // The returned variable is compared with the OctetString that was
                            // sent, so an exact byte match confirms the rename.
                            if ( var.equals(newName) ) {
                                return true;
                            } else {
                                if ( log.isTraceEnabled() ) {
                                    log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
                                    log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"",
                                            new Object[] { var.getSyntax(), var.getSyntaxString(), var.toString() });
                                }
                                // Some agents pad the stored name with trailing spaces.  Accommodate that.
                                if ( var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING ) {
                                    OctetString agentName = (OctetString)var;
                                    if ( agentName.length() > newName.length() ) {
                                        // Example: sending "Rack" (4 bytes) and reading back "Rack
                                        // " (6 bytes) builds "Rack" plus two spaces, which matches
                                        // and returns true. A longer reply ending in other
                                        // characters fails and falls through to the warning.
                                        StringBuilder paddedName = new StringBuilder( agentName.length() ).append( newName.toString() );
                                        for ( int i = newName.length(), j = agentName.length(); i < j; ++i)
                                            paddedName.append(' ');
                                        if ( var.equals( new OctetString(paddedName.toString()) ) )
                                            return true;
                                    }
                                }
                            }
                            
                            // Every match that could not be confirmed, padded or not, reaches this
                            // warning and then the break, so the method ends by returning false.
                            log.warn("Attempted to set the environmental sensor name for {0} " +
                            		"with sensorId({1,Number}) which corresponds to OID({2}); " +
                            		"requested name \"{3}\" but the agent is reporting \"{4}\"", 
                            		new Object[] { ipAddress, sensorId, instance, 
                                            sensorName, var });
                        } else {
                            log.warn("Attempted to set the environmental sensor name for {0} " +
                                        "with sensorId({1}) which corresponds to OID({2}); " +
                                        "the validation request returned a null value", 
                                        new Object[] { ipAddress, sensorId, instance });
                        }
                        break;
                    }
                }
                
                if ( !found )
                    log.warn("The agent {0} did not return a sensor with the requested index of {1}",
                            new Object[] { ipAddress, sensorId });

                
            } catch ( SnmpProtocolException ex ) {
                if ( log.isDebugEnabled() )
                    log.debug("An error occurred setting the sensor name for {0}, error: {1}", 
                            new Object[] { ipAddress, ex.getMessage() });
                
                // The agent's error message is translated through SnmpErrorUtils before wrapping,
                // whereas host-resolution errors below keep their raw message.
                throw new PluginApiActionException(SnmpErrorUtils.getI18nMessage(ex.getMessage()).getMessage(), ex);
            } catch ( UnknownHostException ex) { 
                if ( log.isDebugEnabled() )
                    log.warn("An error occurred setting the sensor name for {0}, error: {1}", 
                            new Object[] { ipAddress, ex.getMessage() });
                throw new PluginApiActionException( ex.getMessage(), ex );
			}
            
            // Reached when no row matched or when the written name could not be confirmed.
            return false;
        } finally {
            ThreadLogger.popPrefix();
        }
    }
}
