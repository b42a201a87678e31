/*
 * Switches one outlet of a PDU on or off through the SNMP collector. It resolves the PDU's IP
 * address from the identity and checks the outlet number. It then looks up credentials, trying
 * SNMPv3 first and plain SNMP second, and maps the requested state onto the collector's constants.
 * Lookup failures become persistence exceptions, and SNMP, host and state failures become action
 * exceptions. A logging prefix is pushed for the whole call and popped in a finally block.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.core.IPduPowerControl;

import java.net.UnknownHostException;

/**
 * Eaton manufacturer-specific implementation of the IPduPowerControl interface.
 *
 */
public class PowerControl  implements IPduPowerControl {

    /**
     * Pushed as the ThreadLogger prefix for the length of each outlet change, so the call's log
     * lines carry this category.
     */
    private static final String LOG4J_CATEGORY = "Polaris.Eaton.Plugin";

    /**
     * One collector is created per PowerControl and reused by every call on this instance.
     */
    private EatonDataCollector m_collector = new EatonDataCollector();

    @Override
    public void doOutletStateChange(Identity identity, int outletId,
            int requestedState) throws PluginApiPersistenceException, PluginApiActionException {
        // The push sits before the try, so the finally block pops only a prefix that was actually
        // pushed.
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);        
        try {
            ThreadLogger log = ThreadLogger.getLogger(getClass());
            if (log.isDebugEnabled()) {
                log.debug("doOutletStateChange: identity=" + identity
                        + ", outletId=" + outletId + ", requestedState=" + requestedState);
            }
            
            // A null address stops the call before any credential lookup or SNMP traffic.
            String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);
            if (ipAddress == null) {
                throw new IllegalArgumentException("Failed to retrieve IP address of target PDU");
            }
            
            // Only outlets 1 to 99 are accepted; for example, 0 and 100 are both rejected.
            if (outletId <= 0 || outletId >= 100) {
                throw new IllegalArgumentException("Specified outlet id (" + outletId + ") is not supported");
            }
            
            // Set up SNMP with retrieved authentication information
            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            Credentials credentials = null;
            try {
                // The plain SNMP account is queried only when the SNMPv3 lookup returns null, not
                // when it throws.
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null) {
                    credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                }
            } catch (PluginApiPersistenceException e) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " +
                                        AccountFactory.AccountType.SNMP + " credentials", e);
                // Rethrown with the original message, and the caught exception is kept as its
                // cause.
                throw new PluginApiPersistenceException(e.getMessage(), e);
            }
            
            // Reached when both lookups returned null.
            if (credentials == null) {
                log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve credentials");
                throw new PluginApiPersistenceException("Failed to retrieve credentials for " + ipAddress);
            }
            log.info("doOutletStateChange: successfully retrieved credentials for system " + identity.toString());
            
            
            int eatonRequestedOutletState;
            // The requested state is checked only after the credentials are fetched, so an
            // unsupported value still costs a credential lookup. Here 0 maps to off, 1 maps to on,
            // and anything else is rejected.
            switch (requestedState) {
            case 0:
                eatonRequestedOutletState = EatonDataCollector.OUTLET_STATE_OFF;
                break;
            case 1:
                eatonRequestedOutletState = EatonDataCollector.OUTLET_STATE_ON;
                break;
            default:
                throw new IllegalArgumentException("Requested outlet state (" + requestedState + ") is not supported");
            }

            try {
                // Only the three exception types below are wrapped as PluginApiActionException;
                // any other runtime exception from the collector propagates unchanged.
                m_collector.setOutletState(ipAddress, credentials, outletId, eatonRequestedOutletState);
                if (log.isDebugEnabled()) {
                    log.debug("doOutletStateChange: power state change succeeded!");
                }
            } catch (UnknownHostException e) {
                log.error("Outlet power state change failed, reason: " + e.getLocalizedMessage());
                throw new PluginApiActionException(e.getLocalizedMessage(), e);
            } catch (SnmpProtocolException e) {
                log.error("Outlet power state change failed, reason: " + e.getLocalizedMessage());
                throw new PluginApiActionException(e.getLocalizedMessage(), e);
            } catch (IllegalStateException e) {
                log.error("Outlet power state change failed, reason: " + e.getLocalizedMessage());
                throw new PluginApiActionException(e.getLocalizedMessage(), e);
            }
        } finally {
            // Runs on success and on every exception path, keeping the thread's prefix stack
            // balanced.
            ThreadLogger.popPrefix();
        }
    }

}
