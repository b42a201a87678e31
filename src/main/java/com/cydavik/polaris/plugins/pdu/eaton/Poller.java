/*
 * Polls an Eaton PDU over SNMP and reports its state as a PduDescriptor inside a PollResults.
 * doPoll first builds the descriptor's structure through getDynamicPduDescriptor. That method
 * starts from a static XML descriptor, cached per model with a manufacturer default as fallback,
 * and adds unit, inlet, outlet, environmental-probe and circuit-breaker elements based on what an
 * EatonDataCollector finds on the device. doPoll then runs a second, separate round of collection,
 * and the populate methods copy those readings into the meters created in the first round,
 * matching outlets by ordinal and probes by list position. The polling and descriptor methods push
 * the plugin's log prefix onto the thread logger and pop it again in a finally block.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CircuitBreakers;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.HumidityMeter;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletMeters;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.PowerFactorMeter;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;
import com.cydavik.polaris.data.pdudescriptor.UnitMeters;
import com.cydavik.polaris.data.pdudescriptor.VoltageMeter;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.OutletType;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * This is the PDU Plugin class for Eaton brand of PDUs
 */
public class Poller extends AbstractPduPoller {

    /**
     * Log prefix pushed by doPoll, getDynamicPduDescriptor and getStaticPduDescriptor and popped
     * in their finally blocks. doPoll calls getDynamicPduDescriptor, which calls
     * getStaticPduDescriptor, so the pushes nest, and each one must be matched by exactly one pop
     * to keep the thread's prefix stack balanced.
     */
    private static final String LOG4J_CATEGORY = "Polaris.Eaton.Plugin";

    /**
     * Base name of the fallback resource pduDescriptors/Eaton-Default.xml, loaded when no
     * model-specific XML is on the class path. It is also the SNMP.ModelName value stored when the
     * device returns no system description.
     */
    static final String PDU_DEFAULT_MODEL_NAME = "Eaton-Default";
    
    /**
     * Runs one full poll of the target. Every path that ends normally returns a non-null
     * PollResults. Its status is Failed when no model name or no descriptor is available, and
     * Failed_NoCredentials when no SNMP credentials or no user name exist. It is Success with the
     * unit marked LOSTCOMM when the device answers no system-level request. Only the path that
     * reaches populatePduDescriptor returns Success with a descriptor filled with fresh readings.
     */
    @Override
    public PollResults doPoll(Identity target) {
        // Push prefix to allow Eaton Plugin debugging to be enabled/disabled
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        
        // By default we set the poll results to Unknown, we will set to Success or Failed below
        PollResults pollResults = new PollResults();
        // Each return path below replaces this placeholder with a definite status.
        pollResults.setPollStatus(Constants.PollStatusEnum.Unknown);
        
        // The try is here for the finally that pops the log prefix. Apart from the credential
        // lookup, exceptions from the factories or the collector are not caught and propagate to
        // the caller.
        try {
            IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            
            // Resolved once and reused for every SNMP request in this method and for the LOSTCOMM
            // report.
            String targetIpAddress = identityFactory.getIpAddress(target);
            
            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            log.info("Starting doPoll() [this=" + this.toString() + "] for target " + target.toString() + " : " + targetIpAddress);
            
            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            
            // The model name selects the static descriptor XML. Without it no descriptor can be
            // loaded, so the poll fails before any credentials are read or any SNMP traffic is
            // sent.
            String model = identityFactory.getModelName(target);
            if (model == null) {
                // Failed to retrieve model name
                log.error("Failed to perform poll of system " + target.toString() + " reason: Unable to retrieve model name");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            }
            
            // Try SNMPv3 credentials first, falling back to SNMP v1/v2 credentials
            Credentials snmpCredentials = null;
            // SNMPv3 credentials take priority, and the SNMP v1/v2 lookup runs only when the v3
            // lookup returns null. If the v3 lookup throws, the fallback is skipped,
            // snmpCredentials stays null, and the poll ends with Failed_NoCredentials below.
            try {
                snmpCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, target);
                if (snmpCredentials == null) {
                    snmpCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, target);
                }
            } catch (PluginApiPersistenceException apiEx) {
                // The message always names the SNMP account type, even when the SNMPv3 lookup was
                // the one that threw.
                log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", apiEx);
            }
            
            // A credential object without a user name is treated the same as no credentials at
            // all.
            if (snmpCredentials == null || snmpCredentials.getUserName() == null) {
                log.error("Failed to perform poll of system " + target.toString() + " reason: Failed to retrieve SNMP credentials");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed_NoCredentials);
                return pollResults;
            } else {
                log.info("doPoll: successfully retrieved credentials for system " + target.toString());
            }
            
            log.info("doPoll: calling getDynamicPduDescriptor()...");
            // Builds the descriptor's structure. It fetches the credentials again and runs its own
            // round of SNMP collection. The device is therefore queried twice per poll: once there
            // to decide which meters exist, and once below to obtain their readings.
            PduDescriptor pduDescriptor = getDynamicPduDescriptor(model, target);
            
            if (pduDescriptor == null) {
                // Failed to retrieve PDU description
                log.error("Failed to perform poll of system " + target.toString() + " reason: Failed to retrieve system's PduDescriptor");
                // A null here means the static descriptor or the credentials could not be obtained
                // inside getDynamicPduDescriptor.
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            }
            
            // getUnit() is dereferenced without a null check, so the descriptor's unit element is
            // assumed to be present.
            log.info("doPoll: Have base PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());
            
            // A fresh collector for the readings round. Nothing collected inside
            // getDynamicPduDescriptor is reused here.
            EatonDataCollector collector = new EatonDataCollector();

            // Run through the SNMP table entries for polled data, starting with the
            // system values...
            log.info("doPoll: fetching system-level data...");
            // This map supplies populatePduDescriptor with the unit identity fields (name,
            // contact, location, firmware, serial) and with the unit, inlet and L1 pole readings.
            Map<String, String> tableEntries = collector.collectSystemLevelInfo(targetIpAddress, snmpCredentials);
            // A null or empty map means the device gave no system-level answer. This is still
            // reported as Success. The descriptor from getDynamicPduDescriptor is returned
            // unchanged except for the IP address and the LOSTCOMM status, and no readings are
            // collected.
            if (tableEntries == null || tableEntries.size() <= 0) {
                log.error("Failed to collect system info for PDU " + targetIpAddress + " reason: No values returned for SNMP request");
                // Report the unit as having lost communication
                pollResults.setPollStatus(Constants.PollStatusEnum.Success);
                pduDescriptor.getUnit().setIpAddress(targetIpAddress);
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
                pollResults.setPduDescriptor(pduDescriptor);
                return pollResults;
            }
            
            log.info("doPoll: outlet data....");
            // From here on, collection problems only log a warning. The outlet and probe populate
            // steps are skipped for null collections, and a null circuit-breaker set is stored as
            // it is.
            Outlets outlets = collector.getOutlets(targetIpAddress, snmpCredentials);
            if (outlets == null || outlets.getOutletCount() == 0) {
                // Failed to get outlets, shouldn't happen
                log.warn("Failed to retrieve outlet info from " + targetIpAddress + ", proceeding with populating PDU descriptor");
            }

            log.info("doPoll: environmenal sensor data....");
            // These entries are paired with the probes built in getDynamicPduDescriptor by list
            // position, so this second collection must return sensors in the same order as the
            // first.
            List<EnvMeterEntry> envMetersEntries = collector.collect(targetIpAddress, snmpCredentials);            
            if (envMetersEntries == null) {
                // Failed to get environmental sensor info, shouldn't happen
                log.warn("Failed to retrieve environmenal sensor info from " + targetIpAddress + ", proceeding with populating PDU descriptor");
            }
            
            CircuitBreakers circuitBreakers = collector.getCircuitBreakers(targetIpAddress, snmpCredentials);
            
            if (circuitBreakers == null) {
                // Failed to pull Circuit breaker info, shouldn't happen
                log.warn("Failed to retrieve circuitBreakers info from " + targetIpAddress + ", proceeding with populating PDU descriptor");
            }            
            
            // Copies the readings of this second round into the meters created by
            // getDynamicPduDescriptor. Meters that get no reading keep their existing availability
            // unless a populate method explicitly marks them unavailable.
            populatePduDescriptor(target, pduDescriptor, tableEntries, outlets, envMetersEntries, circuitBreakers);
            
            pollResults.setPduDescriptor(pduDescriptor);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);
                   
            if (log.isDebugEnabled())
                log.debug("doPoll: Successfully completed poll for PDU w/ IP address " + targetIpAddress);
            
        } finally {
            // Pop prefix, as we've completed the device poll
            ThreadLogger.popPrefix();
        }
        
        return pollResults;
    }
    
    /**
     * Readings-only polls are not supported. This logs an error and returns null instead of a
     * PollResults, so callers must handle a null result. No log prefix is pushed here.
     */
    @Override
    public PollResults doReadingsOnlyPoll(Identity target) {
        ThreadLogger logger = ThreadLogger.getLogger(Poller.class);
        logger.error("Plugin does not support 'readings-only' polls");
        return null; // Not supported
    }

    /**
     * Replaces any inlets from the static descriptor with a single inlet, ordinal 1, labelled I1,
     * of unknown type. Active and apparent power meters are always created. The single L1 pole
     * gets a current meter only when the system map holds a unit current value, and a voltage
     * meter only when it holds a unit voltage value. With neither present, the inlet is still
     * added, but with an empty pole list.
     */
    private void addInletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, Map<String, String> systemInfoMap) {
        Inlets inlets = new Inlets();
        Inlet inlet1 = new Inlet();
        
        inlet1.setOrdinal(1);
        inlet1.setLabel("I1");
        inlet1.setType(InletType.UNKNOWN);
        
        InletPoles poles = new InletPoles();
        InletMeters inletMeters = new InletMeters();
        
        // Inlet Active Power reading
        ActivePowerMeter actualPower = new ActivePowerMeter();
        // Two decimal digits is the precision used for every meter this class creates, including
        // the outlet, unit and probe meters.
        actualPower.setDecimalDigits(2);
        
        // Inlet Apparent Power reading
        ApparentPowerMeter apparentPower = new ApparentPowerMeter();
        apparentPower.setDecimalDigits(2);
        
        inletMeters.setActivePowerMeter(actualPower);
        inletMeters.setApparentPowerMeter(apparentPower);

        inlet1.setMeters(inletMeters);
        
        // Pole P1 on line L1 is the only pole built here. This is why populateInletInfo writes
        // unit-level current and voltage into L1 poles and warns on any other line.
        InletPole pole1 = PduDescriptorHelper.createInletPole(1, PoleLabel.P1, LineIdentifiers.L1);
        InletPoleMeters poleMeters = new InletPoleMeters();
        
        // Presence of the key is tested, not whether its value parses. A key holding non-numeric
        // text still creates a meter, and populateInletInfo later skips that pole when the parse
        // fails.
        if (systemInfoMap.get(EatonDataCollector.KEY_UNIT_CURRENT) != null) {
            CurrentMeter currentMeter = new CurrentMeter();
            currentMeter.setDecimalDigits(2);
            poleMeters.setCurrentMeter(currentMeter);
        }
            
        if (systemInfoMap.get(EatonDataCollector.KEY_UNIT_VOLTAGE) != null) {
            VoltageMeter voltageMeter = new VoltageMeter();
            voltageMeter.setDecimalDigits(2);
            poleMeters.setVoltageMeter(voltageMeter);
        }
        
        pole1.setMeters(poleMeters);
            
        // If PDU supports at least 1 type of Inlet Pole reading, add the pole
        if (systemInfoMap.get(EatonDataCollector.KEY_UNIT_VOLTAGE) != null || systemInfoMap.get(EatonDataCollector.KEY_UNIT_CURRENT) != null) {
            poles.addPole(pole1);
        }
            
        // The pole container is set even when empty, so populateInletInfo finds a non-null pole
        // list for this inlet.
        inlet1.setPoles(poles);      
        inlets.addInlet(inlet1);        
        pduDescriptor.setInlets(inlets);
    }
       
    /**
     * Rebuilds the outlet list from the collected outlets. Each outlet gets current, voltage,
     * active power, apparent power and power-factor meters with two decimal digits; ordinal, label
     * and name are copied from the collected outlet, and the type is set to UNKNOWN. When nothing
     * was collected, the descriptor's outlets stay exactly as the static descriptor defined them.
     */
    private void addOutletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, Outlets collectedOutlets) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        
        // Populate the outlets information
        if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
            log.info("addOutletsToDynamicPduDescriptor: No collected outlet info to add, skipping...");
            return;
        }                
        
        Outlets definedOutlets = new Outlets();
        // The collected list order becomes the order of the descriptor outlets. Matching in
        // populateOutletInfo is by ordinal, not by this order.
        for (Outlet collectedOutlet : collectedOutlets.getOutlet()) {
            // Create an entry for this outlet in the populated PDU descriptor
            Outlet definedOutlet = new Outlet();

            // Define the Outlet Meter Entry readings for this outlet
            OutletMeters outletMeters = new OutletMeters();
            
            // Outlet Current reading            
            CurrentMeter currentMeter = new CurrentMeter();
            currentMeter.setDecimalDigits(2);
            outletMeters.setCurrentMeter(currentMeter);
            
            // Outlet Voltage reading
            VoltageMeter voltageMeter = new VoltageMeter();
            voltageMeter.setDecimalDigits(2);
            outletMeters.setVoltageMeter(voltageMeter);
            
            // Outlet Active Power reading
            ActivePowerMeter powerMeter = new ActivePowerMeter();
            powerMeter.setDecimalDigits(2);
            outletMeters.setActivePowerMeter(powerMeter);
            
            // Outlet Apparent Power reading
            ApparentPowerMeter apparentPowerMeter = new ApparentPowerMeter();
            apparentPowerMeter.setDecimalDigits(2);
            outletMeters.setApparentPowerMeter(apparentPowerMeter);
            
            // Outlet Power Factor reading
            PowerFactorMeter pfMeter = new PowerFactorMeter();
            pfMeter.setDecimalDigits(2);
            outletMeters.setPowerFactorMeter(pfMeter);
            
            
            definedOutlet.setMeters(outletMeters);
            // The ordinal copied here is the key populateOutletInfo later uses to find this
            // outlet's readings.
            definedOutlet.setOrdinal(collectedOutlet.getOrdinal());
            definedOutlet.setLabel(collectedOutlet.getLabel());
            definedOutlet.setType(OutletType.UNKNOWN);
            definedOutlet.setName(collectedOutlet.getName());

            // Check if the collected outlet has a sensor for the
            // outlet state (used to populate our Sensors capability).
            if (collectedOutlet.getSensors() != null && collectedOutlet.getSensors().getSwitchStateSensor() != null) {
                OutletSensors sensors = new OutletSensors();
                SwitchStateSensor switchStateSensor = new SwitchStateSensor();

                sensors.setSwitchStateSensor(switchStateSensor);
                definedOutlet.setSensors(sensors);
            }

            // Add the outlet information for this outlet to the Outlet collection
            definedOutlets.addOutlet(definedOutlet);
        }

        // Populate the Outlet information
        pduDescriptor.setOutlets(definedOutlets);
    }
    
    /**
     * Rebuilds the environmental probe list with one probe per collected entry, in list order.
     * Each probe gets a temperature meter, a humidity meter, both or neither, according to the
     * entry's flags. A null list, a null descriptor or an empty list leaves any probes from the
     * static descriptor untouched.
     */
    private void addEnvMeterToDynamicPduDescriptor(PduDescriptor pduDescriptor, List<EnvMeterEntry> envMeterEntries) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());

        // Populate the environmental sensors information
        if (envMeterEntries == null || pduDescriptor == null) {
            // Nothing to add
            return;
        }
        
        // Without this check, an empty list would replace the static probes with an empty set.
        if ( envMeterEntries.size() > 0 ){

            if (log.isDebugEnabled()) {
                log.debug("envMeterEntries Number = " + envMeterEntries.size());
            }
            
            
            EnvironmentalProbes environmentalProbes = new EnvironmentalProbes();
            
            for ( EnvMeterEntry entry : envMeterEntries){
                // Define the meters for this environmental probe
                
                EnvironmentalProbeMeters envProbeMeters = new EnvironmentalProbeMeters();

                // Temperature Sensor
                if ( entry.isTempSensor() ){
                    TemperatureMeter tempMeter = new TemperatureMeter();
                    tempMeter.setDecimalDigits(2);
                    envProbeMeters.setTemperatureMeter(tempMeter);  
                    if (log.isDebugEnabled()) {
                        log.debug("Added Temp EnvMeterEntry");
                    }
                }
                
                // Humidity Sensor
                if ( entry.isHumiditySensor()){
                    HumidityMeter humidityMeter = new HumidityMeter();
                    humidityMeter.setDecimalDigits(2);
                    envProbeMeters.setHumidityMeter(humidityMeter);   
                    if (log.isDebugEnabled()) {
                        log.debug("Added Humidity EnvMeterEntry");
                    }
                }
                
                // Environment Sensor             
                EnvironmentalProbe environmentalProbe = new EnvironmentalProbe();
                environmentalProbe.setOrdinal(entry.getOrdinal());
                environmentalProbe.setName(entry.getName());
                // The label comes from the entry's identifier, not its name.
                environmentalProbe.setLabel(entry.getIdentifier());
                environmentalProbe.setMeters(envProbeMeters);
                // Probes are appended in entry order. populateEnvMeters depends on this position,
                // not on the ordinal.
                environmentalProbes.addEnvironmentalProbe(environmentalProbe);
            }

            // Populate the environmental sensor information
            pduDescriptor.setEnvironmentalProbes( environmentalProbes);
        }
        
    }

    /**
     * This method generates a full (dynamic) PDU descriptor with unit, inlet, outlet,
     * environmental probe and circuit breaker definitions.
     * 
     * The dynamic PDU descriptor is constructed based on both the static PDU descriptor
     * and PDU model data obtained from the device.
     */
    @Override
    public PduDescriptor getDynamicPduDescriptor(String model, Identity target) {
        // Push prefix to allow Eaton Plugin debugging to be enabled/disabled
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        
        // Once the static descriptor is loaded, a failure either returns null (no credentials) or
        // returns the descriptor with whatever has been added so far. The outlet, probe and
        // circuit-breaker steps go on after their own failures.
        try {
            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            
            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: generating dynamic PDU descriptor for model " + model);
            
            // Load the static PDU descriptor for this PDU Model, and use to 
            // construct the Dynamic PDU descriptor
            PduDescriptor pduDescriptor = getStaticPduDescriptor(model);
            // With no descriptor there is nothing to build on, so null is returned and doPoll
            // reports Failed.
            if (pduDescriptor == null) {
                log.error("Failed to unmarshall static PDU descriptor XML file for model: " + model);
                return null;
            }
            
            // Same SNMPv3-then-SNMP fallback as in doPoll. Unlike doPoll, a credential object with
            // a null user name is accepted here.
            Credentials snmpCredentials = null;
            try {
                snmpCredentials = AbstractAccountFactory.getInstance().getCredentials(AccountFactory.AccountType.SNMPV3, target);
                if (snmpCredentials == null) {
                    snmpCredentials = AbstractAccountFactory.getInstance().getCredentials(AccountFactory.AccountType.SNMP, target);
                }                
            } catch (PluginApiPersistenceException apiEx) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", apiEx);
            }
            if(snmpCredentials == null){
                log.error("Failed to retrieve credentials.");
                return null;
            }
            else{
                log.info("getDynamicPduDescriptor: successfully retrieved credentials for system " + target.toString());                
            }
            String targetIpAddress = AbstractIdentityFactory.getInstance().getIpAddress(target);
            
            // This collector's results decide which meters and elements the descriptor contains.
            // doPoll uses a separate collector for the values.
            EatonDataCollector collector = new EatonDataCollector();

            // Run through the SNMP table entries for polled data, starting with the
            // system values...
            Map<String, String> tableEntries = collector.collectSystemLevelInfo(targetIpAddress, snmpCredentials);
            // When the system-level read fails, the static descriptor is returned without unit
            // meters, dynamic inlets, outlets, probes or circuit breakers, and without a derived
            // phase.
            if (tableEntries == null || tableEntries.size() == 0) {
                // Failed to read system-level data from the PDU, shouldn't happen
                log.error("getDynamicPduDescriptor: Failed to retrieve system-level information");
                return pduDescriptor;
            }
            
            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: adding Unit Meters to dynamic PDU descriptor...");
            // Replaces the unit's meters with a temperature-only set. This must run before
            // populateUnitMeter, which reads the temperature meter back and does nothing if it is
            // missing.
            addUnitMetersToDynamicPduDescriptor(pduDescriptor);
            
            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
            // This map decides which pole meters exist; the map collected later in doPoll supplies
            // their values.
            addInletsToDynamicPduDescriptor(pduDescriptor, tableEntries);
                        
            // Outlet structure comes from this first-round collection; doPoll collects the outlets
            // again for the readings.
            Outlets outlets = collector.getOutlets(targetIpAddress, snmpCredentials);
            if (outlets == null || outlets.getOutletCount() == 0) {
                // Failed to get outlet information
                log.warn("Failed to retrieve outlet info from " + targetIpAddress + ", proceeding with dynamic PDU descriptor generation");
            }
           
            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
            // Called even when outlets is null or empty. In that case the method returns early and
            // the static outlets remain.
            addOutletsToDynamicPduDescriptor(pduDescriptor, outlets);
            
            List<EnvMeterEntry> envMetersEntries = collector.collect(targetIpAddress, snmpCredentials);
            
            if (envMetersEntries == null) {
                // Failed to get environmental sensor info, shouldn't happen
                log.warn("Failed to retrieve environmenal sensor info from " + targetIpAddress + ", proceeding with populating PDU descriptor");
            }
            
            if (log.isDebugEnabled())
                log.debug("getDynamicPduDescriptor: adding env probes to dynamic PDU descriptor...");
            // A null list is passed through; the method returns at once and the static probes
            // remain.
            addEnvMeterToDynamicPduDescriptor(pduDescriptor, envMetersEntries );
            
            CircuitBreakers circuitBreakers = collector.getCircuitBreakers(targetIpAddress, snmpCredentials);
            
            if (circuitBreakers == null ) {
                // Failed to get circuit breaker information
                log.warn("Failed to retrieve Circuit Breaker Meters " + targetIpAddress );
            }
            
            // Stored even when null, which clears any circuit breakers from the static descriptor.
            // populateCBInfo later overwrites this with the breakers from the readings round.
            pduDescriptor.setCircuitBreakers(circuitBreakers);
            
            // Derived only when the static descriptor set no phase. It runs after the inlets were
            // rebuilt, so it sees the single dynamic inlet and its pole list.
            if (pduDescriptor.getUnit().getPhase() == null) {
                pduDescriptor.getUnit().setPhase(AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
            }
            
            return pduDescriptor;
        } finally {
            // Pop prefix, as PluginApi method call is now complete
            ThreadLogger.popPrefix();
        }
    }

    /**
     * Replaces any unit meters from the static descriptor with a set holding only a temperature
     * meter, which populateUnitMeter later fills.
     */
    private void addUnitMetersToDynamicPduDescriptor(PduDescriptor pduDescriptor) {
        UnitMeters unitMeter = new UnitMeters();
        TemperatureMeter temperatureMeter = new TemperatureMeter();
        temperatureMeter.setDecimalDigits(2);
        unitMeter.setTemperatureMeter( temperatureMeter);
        pduDescriptor.getUnit().setMeters(unitMeter);
    }


    /**
     * This method looks up the static PDU descriptor XML for the specified PDU model and
     * returns the corresponding object model, to be used to represent the PDU.
     *  
     * If static PDU descriptor XML could not be found for the specified model, the default static
     * PDU descriptor XML is loaded instead.
     */
    @Override
    public PduDescriptor getStaticPduDescriptor(String model) {
        // Push prefix to allow Eaton Plugin debugging to be enabled/disabled
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        
        try {
            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            
            PduDescriptorFactory pduDescriptorFactory = AbstractPduDescriptorFactory.getInstance();            
            // A cache hit returns the descriptor stored for this model name without reading any
            // XML.
            PduDescriptor staticPduDescriptor = pduDescriptorFactory.getCachedStaticPduDescriptor(model);
            
            if (staticPduDescriptor == null) {
                // If it does not exist, then load from XML and store in cached collection
                InputStream xmlStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + model + ".xml");
                if (xmlStream == null) {
                    // We don't have a defined PDU descriptor for the specific model, fall back
                    // to the default static PDU descriptor XML for this manufacturer
                    log.info("Plugin does not contain a PDU descriptor XML document for model " + model + ", checking for default descriptor");                
                                        
                    // The fallback is tried only after the model-specific resource was not found.
                    xmlStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + PDU_DEFAULT_MODEL_NAME + ".xml");
                    if (xmlStream == null) {
                        // Shouldn't happen, the default XML must always exist for each manufacturer
                        log.error("Plugin does not contain a PDU descriptor XML document for model " + PDU_DEFAULT_MODEL_NAME);
                    } else {
                        log.warn("Using default PDU descriptor for PDU model " + model);
                    }
                }
                
                if (xmlStream != null) {
                    // Found XML descriptor for the PDU model, lets load it up...
                    staticPduDescriptor = AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(model, xmlStream);
                }
            }
                        
            // Applies to both fresh and cached descriptors. Example: model M has no XML of its
            // own, so the default descriptor is loaded; if it is flagged as the default model, its
            // unit model is set to M, and the returned unit reports the model that was asked for.
            if (staticPduDescriptor.getUnit().isIsDefaultModel()) {
                // The static PDU descriptor for this model has <isDefaultModel> tag set to true, replace value with correct model name
                staticPduDescriptor.getUnit().setModel(model);
            }

            return staticPduDescriptor;
        } finally {
            // Pop prefix, as PluginApi method call is now complete
            ThreadLogger.popPrefix();
        }
    }
    
    /**
     * This method takes the collected table entries map from the PDU, the collected outlets,
     * environmental entries and circuit breakers, and populates the PDU descriptor model
     * that describes the unit with the latest sensor readings. 
     */
    private void populatePduDescriptor(Identity target, PduDescriptor pduDescriptor, Map<String, String> systemInfoMap,
                                       Outlets collectedOutlets, List<EnvMeterEntry> envMetersEntries, CircuitBreakers collectedCircuitBreakers) {
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
        
        log.info("populatePduDescriptor: retrieved system value map: " + systemInfoMap);
        
        // Poll completed successfully
        pduDescriptor.setPollTime(new Date());
        
        // Every poll that reaches this point marks the unit OK; LOSTCOMM is set only by the early
        // exit in doPoll.
        pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.OK);

        // The SNMP.ModelName property is set to the sysDescr value retrieved from the PDU,
        // or the default model name if none was returned.
        List<Property> propertyList = new ArrayList<Property>(1);
        
        // The unit's property list is replaced as a whole, so any properties from the static
        // descriptor are dropped and only SNMP.ModelName remains.
        Property snmpModelProperty = new Property();
        snmpModelProperty.setName("SNMP.ModelName");
        String snmpModelName = systemInfoMap.get(EatonDataCollector.KEY_MIB2_SYSTEM_DESC);
        // Example: when the map has no system description key, SNMP.ModelName is set to
        // Eaton-Default.
        if (snmpModelName == null) {
            snmpModelName = PDU_DEFAULT_MODEL_NAME;
        }
        snmpModelProperty.setValue(snmpModelName);
        propertyList.add(snmpModelProperty);
        pduDescriptor.getUnit().setProperty(propertyList);
 
        // Missing map keys pass null to these setters.
        pduDescriptor.getUnit().setName(systemInfoMap.get(EatonDataCollector.KEY_MIB2_SYSTEM_NAME));
        
        // The IP is resolved again from the identity rather than passed in from doPoll.
        pduDescriptor.getUnit().setIpAddress(AbstractIdentityFactory.getInstance().getIpAddress(target));
        pduDescriptor.getUnit().setContact(systemInfoMap.get(EatonDataCollector.KEY_MIB2_SYSTEM_CONTACT));
        pduDescriptor.getUnit().setLocation(systemInfoMap.get(EatonDataCollector.KEY_MIB2_SYSTEM_LOCATION));
        pduDescriptor.getUnit().setFirmwareRevision(systemInfoMap.get(EatonDataCollector.KEY_EATON_FIRMWARE_VERSION));
        pduDescriptor.getUnit().setSerialNumber(systemInfoMap.get(EatonDataCollector.KEY_EATON_SERIAL_NUM));
                  
        // Populate Unit and inlet information in  model
        populateUnitMeter(systemInfoMap, pduDescriptor);
        // Unit meters, inlets and circuit breakers are filled unconditionally. Outlets and probes
        // below are filled only when their collections are non-null, because their populate
        // methods use them without a null check.
        populateInletInfo(systemInfoMap, pduDescriptor);
        populateCBInfo( collectedCircuitBreakers, pduDescriptor);
        
        // Now that we've got all the other PDU values cached into our object model, we now need to 
        // correlate each of the collected outlet readings with the correct outlet element in our
        // object model.
        if (collectedOutlets != null) {
            populateOutletInfo(collectedOutlets, pduDescriptor);
        }
                
        if (envMetersEntries!= null) {
            populateEnvMeters(envMetersEntries, pduDescriptor);
        }
        
    }
    
    /**
     * Stores the unit CPU temperature as a single reading on the unit temperature meter. Nothing
     * changes when the value is absent or not a number, or when the unit has no meters or no
     * temperature meter, so availability is only ever set to true here. Example: a map value of
     * 35.5 adds a reading of 35.5.
     */
    private static void populateUnitMeter(Map<String, String> systemInfoMap, PduDescriptor pduDescriptor) {
        double temperatureToStore = 0.0;
    	
        ThreadLogger log = ThreadLogger.getLogger(Poller.class);

        if (log.isDebugEnabled()) {
            log.debug("populatUnitInfo: populating Unit info...");
        }

        // Read SNMP table entry value
        String temperatureCPU = systemInfoMap.get(EatonDataCollector.KEY_UNIT_CPU_TEMP);     
        
        if ( temperatureCPU == null){   	
            return;
        }
        
        try {
            // Parsed as a double, so decimal temperatures are kept as they are.
            temperatureToStore = Double.parseDouble(temperatureCPU);
        } catch (NumberFormatException e) {
            log.warn("Invalid number in CPU temperature, leaving the unit temperature meter unavailable", e);
            return;
        }
        
        // Present only when addUnitMetersToDynamicPduDescriptor ran, or when the static descriptor
        // defined unit meters.
        UnitMeters unitMeter = pduDescriptor.getUnit().getMeters();        
        
        if(unitMeter == null)
        	return;
        
        TemperatureMeter tempMeter = unitMeter.getTemperatureMeter();    
        
        if ( tempMeter == null)
        	return;
        
        tempMeter.setAvailable(true);

        ReadingValue readingValue = new ReadingValue();			
        readingValue.setValue( temperatureToStore);       
        tempMeter.addReadingValues(readingValue);
    }
   
    /**
     * Writes unit-level power, current and voltage into each inlet: active and apparent power into
     * the inlet meters, and current and voltage into every pole on line L1. Power values must be
     * whole numbers. Current and voltage arrive in thousandths and are scaled to amps and volts.
     * Every inlet in the descriptor is processed; one built by addInletsToDynamicPduDescriptor has
     * exactly one.
     */
    private static void populateInletInfo(Map<String, String> systemInfoMap, PduDescriptor pduDescriptor) {
        ThreadLogger log = ThreadLogger.getLogger(Poller.class);
        
        if (log.isDebugEnabled()) {
            log.debug("populateInletInfo: populating inlet info...");
        }
        
        // Declared outside the inlet loop, so it starts at 0.0 and carries the last parsed value
        // from one inlet to the next.
        double actualPowerToStore = 0.0;        

        for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
            
            InletMeters inletMeters = inlet.getMeters();
            
            if(inletMeters != null) {
              // Active Power Meter
              ActivePowerMeter powerMeter = inletMeters.getActivePowerMeter();
              if (powerMeter != null) {

                try {
                    String unitActivePower = systemInfoMap.get(EatonDataCollector.KEY_UNIT_ACTIVE_POWER);
                    // Integer.parseInt rejects both decimal text and a missing key (null) with
                    // NumberFormatException. For example, 1500 stores 1500.0, while 1500.5 or a
                    // missing value stores the fallback.
                    actualPowerToStore = Integer.parseInt(unitActivePower);
                    
                    // A reading of exactly zero is still stored but marks the meter unavailable;
                    // for example, 0 leaves an unavailable meter holding 0.0.
                    if(actualPowerToStore != 0.0)
                        powerMeter.setAvailable(true);
                    else
                        powerMeter.setAvailable(false);                        
                    
                } catch (NumberFormatException e) {
                    // After a parse failure, the reading below is still added with the fallback
                    // value and the meter's availability is not changed.
                    log.warn("Invalid number in ActivePower, setting default value=0.0", e);
                }

                ReadingValue readingValue = new ReadingValue();			
                readingValue.setValue( actualPowerToStore);       
                powerMeter.addReadingValues(readingValue);
                
            }

            // Apparent Power Meter
            ApparentPowerMeter apparentPowerMeter = inletMeters.getApparentPowerMeter();
            if (apparentPowerMeter != null) {

                // Reset to 0.0 for each inlet, unlike the active power value.
                double apparentPowerToStore = 0.0;

                try {			
                    String unitApparentPower = systemInfoMap.get(EatonDataCollector.KEY_UNIT_APPARENT_POWER);
                    // Same whole-number rule as active power: a missing key or decimal text takes
                    // the catch path.
                    apparentPowerToStore = Integer.parseInt(unitApparentPower);
                    
                    if(apparentPowerToStore != 0.0)
                        apparentPowerMeter.setAvailable(true);
                    else
                        apparentPowerMeter.setAvailable(false);                                 
                    
                } catch (NumberFormatException e) {
                    log.warn("Invalid number in ApparentPower, setting default value=0.0", e);
                }

                ReadingValue readingValue = new ReadingValue();			
                readingValue.setValue( apparentPowerToStore);       
                apparentPowerMeter.addReadingValues(readingValue);                
            }
            }

            // Reset for each inlet. Null means the map held no value, which later marks the
            // matching meter unavailable instead of adding a reading.
            Double currentToStore = null;
            Double voltageToStore = null;
            
            // An inlet without a pole container only has its power meters filled.
            if (inlet.getPoles() != null) {
                    for (InletPole inletPole : inlet.getPoles().getPole()) {
                        // Only L1 poles receive readings, because the map holds a single
                        // unit-level current and voltage. Poles on other lines are logged and left
                        // untouched.
                        if (inletPole.getLine().equals(LineIdentifiers.L1)) {

                            String unitCurrent = systemInfoMap.get(EatonDataCollector.KEY_UNIT_CURRENT);
                            if ( unitCurrent != null ) {
                                try {
                                    // Double to allow for the storage of milliamps
                                    // divide by 1000 to get value into amps
                                    currentToStore = Double.parseDouble(unitCurrent);
                                    // Example: 12500 milliamps becomes 12.5 amps.
                                    currentToStore = currentToStore / 1000.0;
                                } catch (NumberFormatException e) {
                                    log.warn("Invalid number in L1 current, setting default value=0.0", e);
                                    // A bad current value skips this pole entirely: its voltage is
                                    // not parsed and neither of its meters is updated or marked
                                    // unavailable.
                                    continue;
                                 } 
                            }

                            String unitVoltage = systemInfoMap.get(EatonDataCollector.KEY_UNIT_VOLTAGE);
                            if ( unitVoltage != null ) {		    				
                                try {
                                    // Double to allow for the storage of millivolts
                                    // divide by 1000 to get value into volts
                                    
                                    Double tempVoltage = Double.parseDouble(unitVoltage);
                                    // Values under 1000 are taken to be volts already, so 230
                                    // stays 230.0 V. Larger values are millivolts, so 230000
                                    // becomes 230.0 V.
                                    if(tempVoltage < 1000.0) {
                                    	log.warn("Invalid voltage of: " + tempVoltage + " MilliVolts attempting to store as volts.");
                                    	voltageToStore = tempVoltage;
                                    }
                                    else {
                                    	voltageToStore = tempVoltage / 1000.0;
                                    }
                                    
                                    
                                } catch (NumberFormatException e) {
                                    log.warn("Invalid number in L1 current, setting default value=0.0", e);
                                    // A bad voltage also skips the whole pole, even when the
                                    // current parsed and would have been stored.
                                    continue;
                                }               					
                            }

                            InletPoleMeters poleMeters = inletPole.getMeters();
                            
                            // A pole without a meters element receives no readings, even when
                            // values were parsed.
                            if (poleMeters != null) {

                                CurrentMeter currentMeter = poleMeters.getCurrentMeter();
                                if (currentMeter != null) {

                                    // When the map held no current, the meter exists but gets no
                                    // reading and is marked unavailable.
                                    if(currentToStore != null) {
                                        if (log.isDebugEnabled()) {
                                            log.debug("populateInletInfo: Found Meter.. Setting Current to " + currentToStore + " Amps");
                                        }
                                        currentMeter.setAvailable(true);

                                        ReadingValue readingValue = new ReadingValue();			
                                        readingValue.setValue( currentToStore);       
                                        currentMeter.addReadingValues(readingValue);                                         
                                    }
                                    else {
                                        currentMeter.setAvailable(false);
                                    }
                                }

                                VoltageMeter voltageMeter = poleMeters.getVoltageMeter();
                                if (voltageMeter != null) {

                                    // Same rule as for current: no parsed voltage marks the meter
                                    // unavailable instead of adding a reading.
                                    if(voltageToStore != null) {
                                        if (log.isDebugEnabled()) {
                                            log.debug("populateInletInfo: Found Meter.. Setting Voltage to " + voltageToStore + " Voltage");
                                        }
                                        voltageMeter.setAvailable(true);

                                        ReadingValue readingValue = new ReadingValue();			
                                        readingValue.setValue( voltageToStore);       
                                        voltageMeter.addReadingValues(readingValue);                                         
                                    }
                                    else {
                                        voltageMeter.setAvailable(false);
                                    }                          			
                                }
                            }
                        }
                        else {
                            log.warn("Unexpected PDU line identifier, skipping line: " + inletPole.getLine());
                        } 
                    }
            }        
        }
    }

    /**
     * Copies the collected outlet readings into the descriptor's outlets. Each descriptor outlet
     * is matched to the collected outlet at list index ordinal minus one. For each of the five
     * meter types only the first collected reading is copied, and the defined meter is then marked
     * available; meters without a collected reading are left as they are. Switch state is copied
     * when both sides have a switch state sensor, and the sensor is marked unavailable when only
     * the descriptor has one.
     */
    private static void populateOutletInfo(Outlets collectedOutlets, PduDescriptor pduDescriptor) {
        ThreadLogger log = ThreadLogger.getLogger(Poller.class);

        if (log.isDebugEnabled()) {
            log.debug("populateOutletInfo: populating outlet info...");
        }        
               
        Outlets definedOutlets = pduDescriptor.getOutlets();
        // A descriptor without outlets has nothing to receive readings, so the collected outlets
        // are dropped.
        if (definedOutlets == null) {
            // If no definedOutlets in PDU descriptor, we cannot populate collected outlet values
            if (log.isDebugEnabled()) {
                log.debug("populateOutletInfo: PDU descriptor does not contain any outlets to be populated...");
            }
            return;
        }
        
        for (Outlet definedOutlet : definedOutlets.getOutlet()) {
            if (log.isDebugEnabled()) {
                log.debug("populateOutletInfo: processing descriptor outlet " + definedOutlet.getOrdinal());
            }
            
            // Example: with 8 collected outlets, descriptor outlet 9 is skipped, and descriptor
            // outlet 3 reads collected index 2. The match relies on the collected list being in
            // ordinal order starting at 1.
            if(definedOutlet.getOrdinal() > collectedOutlets.getOutletCount()) {
                // The outlet ordinal is greater than the number of collected outlets 
                log.warn("Skipping descriptor outlet # " + definedOutlet.getOrdinal() + " as only " + collectedOutlets.getOutletCount() + " outlets were collected!!!");
                continue;
            }
            
            Outlet matchingOutlet = collectedOutlets.getOutlet(definedOutlet.getOrdinal() - 1);
            if (matchingOutlet == null) {
                // We couldn't find a matching collected outlet
                log.warn("Unable to find matching collected outlet for descriptor outlet " + definedOutlet.getOrdinal());
                continue;
            }

            // The name from the readings round replaces the one set when the descriptor was built.
            definedOutlet.setName(matchingOutlet.getName());
           
            // The defined meters are used below without null checks. Every descriptor outlet that
            // receives a reading must therefore have all five meters, as
            // addOutletsToDynamicPduDescriptor creates them.
            OutletMeters definedOutletMeters = definedOutlet.getMeters();
            
             // Save the instances of each meter for our defined outlet
            CurrentMeter definedCurrentMeter = definedOutletMeters.getCurrentMeter();
            VoltageMeter definedVoltageMeter = definedOutletMeters.getVoltageMeter();
            ActivePowerMeter definedActivePowerMeter = definedOutletMeters.getActivePowerMeter();
            ApparentPowerMeter definedApparentPowerMeter = definedOutletMeters.getApparentPowerMeter();
            PowerFactorMeter definedPowerFactorMeter = definedOutletMeters.getPowerFactorMeter();
             
            // Now get our collected meter instances
            OutletMeters collectedOutletMeters = matchingOutlet.getMeters();
            
            // The collected outlet may have no meters at all. Each meter type is checked
            // separately, so one absent meter does not block the others.
            if (collectedOutletMeters != null && collectedOutletMeters.getCurrentMeter() != null ) {
                
                    CurrentMeter collectedCurrentMeter = collectedOutletMeters.getCurrentMeter();
                    if (collectedCurrentMeter != null && collectedCurrentMeter.getReadingValuesCount() > 0) {
                        ReadingValue readingValue = new ReadingValue();			
                        // Only the first reading of the collected meter is copied; any later
                        // readings in it are ignored.
                        readingValue.setValue( collectedCurrentMeter.getReadingValues(0).getValue()); 
                        definedCurrentMeter.addReadingValues(readingValue); 
                        definedCurrentMeter.setAvailable(true);

                        if (log.isDebugEnabled()) {
                            log.debug("populateOutletInfo: outlet Current =  " + readingValue.getValue());
                        }
                    }
            }    
            
            if (collectedOutletMeters != null && collectedOutletMeters.getVoltageMeter() != null ) {
                
                    VoltageMeter collectedVoltageMeter = collectedOutletMeters.getVoltageMeter();
                    if (collectedVoltageMeter != null && collectedVoltageMeter.getReadingValuesCount() > 0) {
                        ReadingValue readingValue = new ReadingValue();			
                        // Same first-reading rule as for current; the value is copied without any
                        // scaling.
                        readingValue.setValue( collectedVoltageMeter.getReadingValues(0).getValue()); 
                        definedVoltageMeter.addReadingValues(readingValue); 
                        definedVoltageMeter.setAvailable(true);

                        if (log.isDebugEnabled()) {
                            log.debug("populateOutletInfo: outlet Voltage =  " + readingValue.getValue());
                        }
                    }
            }
            
            if (collectedOutletMeters != null && collectedOutletMeters.getActivePowerMeter() != null ) {
                
                ActivePowerMeter collectedActivePowerMeter = collectedOutletMeters.getActivePowerMeter();
                if (collectedActivePowerMeter != null && collectedActivePowerMeter.getReadingValuesCount() > 0) {
                    ReadingValue readingValue = new ReadingValue();			
                    // Active power follows the same first-reading rule.
                    readingValue.setValue( collectedActivePowerMeter.getReadingValues(0).getValue()); 
                    definedActivePowerMeter.addReadingValues(readingValue); 
                    definedActivePowerMeter.setAvailable(true);

                    if (log.isDebugEnabled()) {
                        log.debug("populateOutletInfo: outlet power  =  " + readingValue.getValue());
                    }
                }
            }

            if (collectedOutletMeters != null && collectedOutletMeters.getApparentPowerMeter() != null ) {
                
                ApparentPowerMeter collectedApparentPowerMeter = collectedOutletMeters.getApparentPowerMeter();
                if (collectedApparentPowerMeter != null && collectedApparentPowerMeter.getReadingValuesCount() > 0) {
                    ReadingValue readingValue = new ReadingValue();			
                    // Apparent power follows the same first-reading rule.
                    readingValue.setValue( collectedApparentPowerMeter.getReadingValues(0).getValue()); 
                    definedApparentPowerMeter.addReadingValues(readingValue); 
                    definedApparentPowerMeter.setAvailable(true);

                    if (log.isDebugEnabled()) {
                        log.debug("populateOutletInfo: outlet power  =  " + readingValue.getValue());
                    }
                }
            }

            if (collectedOutletMeters != null && collectedOutletMeters.getPowerFactorMeter() != null ) {
                
                PowerFactorMeter collectedPowerFactorMeter = collectedOutletMeters.getPowerFactorMeter();
                if (collectedPowerFactorMeter != null && collectedPowerFactorMeter.getReadingValuesCount() > 0) {
                    ReadingValue readingValue = new ReadingValue();			
                    // Power factor follows the same first-reading rule.
                    readingValue.setValue( collectedPowerFactorMeter.getReadingValues(0).getValue()); 
                    definedPowerFactorMeter.addReadingValues(readingValue); 
                    definedPowerFactorMeter.setAvailable(true);

                    if (log.isDebugEnabled()) {
                        log.debug("populateOutletInfo: outlet power  =  " + readingValue.getValue());
                    }
                }
            }

            // Outlets without a defined switch state sensor are skipped. Those whose collected
            // data lacks one have the defined sensor marked unavailable.
            OutletSensors definedOutletSensors = definedOutlet.getSensors();
            if (definedOutletSensors == null) {
                // No outlet sensors defined for this outlet, cannot set value
                if (log.isDebugEnabled()) {
                    log.debug("populateOutletInfo: No outlet sensors defined for outlet, skipping...");               
                }                
                continue;
            }
            
            SwitchStateSensor definedSwitchStateSensor = definedOutletSensors.getSwitchStateSensor();
            if (definedSwitchStateSensor == null) {
                // No switch state sensor defined for this outlet, cannot set value
                if (log.isDebugEnabled()) {
                    log.debug("populateOutletInfo: No switch state sensor defined for outlet, skipping...");
                }                
                continue;
            }
            
            OutletSensors collectedOutletSensors = matchingOutlet.getSensors();
            if (collectedOutletSensors == null) {
                // No outlet sensors were collected for this outlet, cannot set value
                if (log.isDebugEnabled()) {
                    log.debug("populateOutletInfo: No outlet sensors collected for outlet, setting to not available...");
                }
                definedSwitchStateSensor.setAvailable(false);
                continue;
            }
            
            SwitchStateSensor collectedSwitchStateSensor = collectedOutletSensors.getSwitchStateSensor();
            if (collectedSwitchStateSensor == null) {
                // No switch state sensor collected for this outlet, cannot set value
                if (log.isDebugEnabled()) {
                    log.debug("populateOutletInfo: No switch state sensor collected for outlet, setting to not available...");                    
                }
                definedSwitchStateSensor.setAvailable(false);
                continue;                
            }
            
            // Only the state is copied. Availability is not set here and stays as the sensor held
            // it before.
            definedSwitchStateSensor.setState(collectedSwitchStateSensor.getState());
        }
    }
    
/**
 * Replaces the descriptor's circuit breakers with those from the readings round, including null
 * when that collection failed. No matching per breaker is done.
 */
private void populateCBInfo( CircuitBreakers collectedCircuitBreakers, PduDescriptor pduDescriptor) {
    	
        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
                
        if (log.isDebugEnabled()) {
            log.debug("populateCBInfo: populating CB info...");
        }
                
        pduDescriptor.setCircuitBreakers(collectedCircuitBreakers);
    }
    

/**
 * Writes each collected entry's single value into the probe at the same list position: as a
 * humidity reading when the entry is a humidity sensor, and as a temperature reading when it is a
 * temperature sensor. The probe's ordinal, name and label are also overwritten from the entry.
 * Nothing changes when the descriptor has no probes.
 */
private void populateEnvMeters(List<EnvMeterEntry> sensorList, PduDescriptor pduDescriptor) {

        ThreadLogger log = ThreadLogger.getLogger(this.getClass());

        EnvironmentalProbes environmentalProbes = pduDescriptor.getEnvironmentalProbes();
        
        if ( environmentalProbes == null)
            return;

        // Position counter pairing sensorList with the probe list: entry 0 goes to probe 0, entry
        // 1 to probe 1, and so on. The two lists come from separate collect calls, so the pairing
        // assumes both rounds return the same sensors in the same order.
        int probeIndex = 0;        
        
        for ( EnvMeterEntry environmentalTableEntry : sensorList ) {
            
            EnvironmentalProbe environmentalProbe = environmentalProbes.getEnvironmentalProbe( probeIndex);
            environmentalProbe.setOrdinal(environmentalTableEntry.getOrdinal() );               
            environmentalProbe.setName( environmentalTableEntry.getName() );
            environmentalProbe.setLabel( environmentalTableEntry.getIdentifier() );

            if (log.isDebugEnabled()) {
                log.debug("Probe Name " + environmentalProbe.getName() + ", Probe Label" + environmentalProbe.getLabel());
            }
            
            // Meters are read without a null check. Probes built by
            // addEnvMeterToDynamicPduDescriptor always have a meters element, possibly an empty
            // one.
            EnvironmentalProbeMeters environmentalProbeMeters = environmentalProbe.getMeters();

            HumidityMeter humidityMeter = environmentalProbeMeters.getHumidityMeter();

            // Both the meter and the entry's flag are required, so a probe built without a
            // humidity meter ignores humidity values.
            if ( humidityMeter != null && environmentalTableEntry.isHumiditySensor() ) {
                if (log.isDebugEnabled()) {
                    log.debug("Populating Humidity Meter");
                }
                
                ReadingValue readingValue = new ReadingValue();			
                // The same getValue() feeds both meter types; the entry's flags decide which meter
                // receives it.
                readingValue.setValue( environmentalTableEntry.getValue() ); 
                humidityMeter.addReadingValues(readingValue);
                humidityMeter.setAvailable(true);
            }

            TemperatureMeter tempMeter = environmentalProbeMeters.getTemperatureMeter();
            if ( tempMeter != null && environmentalTableEntry.isTempSensor() ) {
                if (log.isDebugEnabled()) {
                    log.debug("Populating Temp Meter");
                }
                
                ReadingValue readingValue = new ReadingValue();			
                readingValue.setValue( environmentalTableEntry.getValue() ); 
                tempMeter.addReadingValues(readingValue);
                tempMeter.setAvailable(true);
            }

            // Advanced once per entry, whether or not any meter received a value, so the positions
            // stay aligned.
            probeIndex++;
        }

    }

}
