/*
 * Reads power, outlet, circuit-breaker and environment data from an Eaton PDU over SNMP and
 * applies outlet name and on/off changes. Scalar reads go through one shared SnmpUtils helper.
 * Each read passes a set of binding constants plus a shared binding-to-key map, and then picks
 * results out of the returned map by key. Outlets are read with a table walk over the outlet
 * columns, one row per outlet. Writes send a SET on the same session; setOutletState waits on a
 * local lock for an asynchronous listener, and the two share the response flag and error fields.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CircuitBreaker;
import com.cydavik.polaris.data.pdudescriptor.CircuitBreakerMeters;
import com.cydavik.polaris.data.pdudescriptor.CircuitBreakers;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletMeters;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PossibleStates;
import com.cydavik.polaris.data.pdudescriptor.PowerFactorMeter;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.VoltageMeter;
import com.cydavik.polaris.data.pdudescriptor.types.CircuitBreakerType;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Collects SNMP data from Eaton PDUs.
 */
class EatonDataCollector {

	/**
	 * Created in the constructor around the same session held in m_snmp, so scalar reads and
	 * writes through this helper and the direct sends below all use one SNMP session.
	 */
	private SnmpUtils m_snmpUtils = null;
	/**
	 * The session from the plugin's session manager; getOutlets returns null when it is null, and
	 * setOutletState sends through it directly.
	 */
	private Snmp m_snmp = null;
	/**
	 * Set by the setOutletState listener or by its timeout and exception paths, and cleared to
	 * null before each send; a non-null value at the end makes setOutletState throw.
	 */
	private String m_errorMessage; // Error message to report
	/**
	 * Written true only inside the listener's synchronized block and reset to false before each
	 * send, so the waiting thread can tell a real response from a timed-out wait.
	 */
	private boolean m_responseReceived; // Indicator that our listener has
	// received a response

	static final int OUTLET_STATE_UNKNOWN = -1;
	/**
	 * Raw values of the outlet control-state column: 1 maps to a CLOSED switch sensor and 0 to
	 * OPEN, while -1 is the local "not read" sentinel that suppresses the sensor.
	 */
	static final int OUTLET_STATE_ON = 1;
	static final int OUTLET_STATE_OFF = 0;
	/**
	 * Used in place of the SET timeout when setOutletState is asked for a state other than ON or
	 * OFF, giving the device up to 10000 ms per try.
	 */
	static final int DEFAULT_CYCLE_TIMEOUT = 10000; // millisecs

	/**
	 * Key names under which scalar results are looked up in the map returned by collectScalarData;
	 * each one is paired with a binding constant in the static block below.
	 */
	static final String KEY_MIB2_SYSTEM_OBJECT_ID = "sysobjectID";
	static final String KEY_MIB2_SYSTEM_NAME = "sysName";
	static final String KEY_MIB2_SYSTEM_DESC = "sysDescr";
	static final String KEY_MIB2_SYSTEM_CONTACT = "sysContact";
	static final String KEY_MIB2_SYSTEM_LOCATION = "sysLocation";
	static final String KEY_EATON_FIRMWARE_VERSION = "firmwareVersion";
	static final String KEY_EATON_SERIAL_NUM = "serialNumber";
	static final String KEY_EATON_HARDWARE_REV = "hardwareRev";

	/**
	 * Unit-level and per-breaker keys; the three breaker current and state keys are read back in
	 * getCircuitBreakers.
	 */
	static final String KEY_UNIT_CURRENT = "unitCurrent";
	static final String KEY_UNIT_VOLTAGE = "unitVoltage";
	static final String KEY_UNIT_ACTIVE_POWER = "unitActivePower";
	static final String KEY_UNIT_APPARENT_POWER = "unitApparentPower";
	static final String KEY_UNIT_CPU_TEMP = "unitCpuTemp";
	static final String KEY_EATON_CB1_CURRENT = "unitCircuitBreak0Current";
	static final String KEY_EATON_CB2_CURRENT = "unitCircuitBreak1Current";
	static final String KEY_EATON_CB3_CURRENT = "unitCircuitBreak2Current";
	static final String KEY_EATON_CB1_STATE = "unitCircuitBreak0State";
	static final String KEY_EATON_CB2_STATE = "unitCircuitBreak1State";
	static final String KEY_EATON_CB3_STATE = "unitCircuitBreak2State";

	/**
	 * Outlet column keys; getOutlets matches columns by OID prefix rather than by these names, but
	 * the names stay registered in the shared map.
	 */
	static final String KEY_OUTLET_INDEX = "outletIndex";
	static final String KEY_OUTLET_NAME = "outletLabel";
	static final String KEY_OUTLET_CONTROL_STATE = "outletOperationalState";
	static final String KEY_OUTLET_CURRENT = "outletCurrent";
	static final String KEY_OUTLET_VOLTAGE = "outletVoltage";
	static final String KEY_OUTLET_ACTIVE_POWER = "outletActivePower";
	static final String KEY_OUTLET_APPARENT_POWER = "outletApparentPower";
	static final String KEY_OUTLET_POWER_FACTOR = "outletPowerFactor";

	/**
	 * Environment keys; collect builds entries only from the two value keys.
	 */
	static final String KEY_ENV_TEMP_NAME = "tempSensorLabel";
	static final String KEY_ENV_TEMP_VALUE = "temperature";
	static final String KEY_ENV_HUMIDITY_NAME = "humiditySensorLabel";
	static final String KEY_ENV_HUMIDITY_VALUE = "humidity";

	/**
	 * Requests below are GETNEXT, which returns the first instance after each requested OID, so
	 * scalar OIDs written without an instance suffix come back as their first instance.
	 */
	private static final VariableBinding VB_SYS_OBJECT_ID = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 2 }));
	private static final VariableBinding VB_SYS_OBJECT_NAME = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 1, 13, 0 }));
	private static final VariableBinding VB_SYS_OBJECT_DESC = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 1, 12, 0 }));
	private static final VariableBinding VB_SYS_OBJECT_CONTACT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 4 }));
	private static final VariableBinding VB_SYS_OBJECT_LOCATION = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 2, 1, 1, 6 }));
	private static final VariableBinding VB_EATON_FIRMWARE_VERSION = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 1, 1 }));
	private static final VariableBinding VB_EATON_SERIAL_NUM = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 1, 2 }));
	private static final VariableBinding VB_EATON_HARDWARE_REV = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 1, 7 }));

	/**
	 * Unit-level readings requested together in collectSystemLevelInfo.
	 */
	private static final VariableBinding VB_UNIT_CURRENT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 1 }));
	private static final VariableBinding VB_UNIT_VOLTAGE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 2 }));
	private static final VariableBinding VB_UNIT_ACTIVE_POWER = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 3 }));
	private static final VariableBinding VB_UNIT_APPARENT_POWER = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 4 }));
	private static final VariableBinding VB_UNIT_CPU_TEMP = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 5 }));
	/**
	 * Outlet table columns; each row's cell OID is the column OID with the row index appended,
	 * which is why getOutlets tests cells with startsWith and why the setters append an index to
	 * the name and state columns.
	 */
	private static final VariableBinding VB_OUTLET_INDEX = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 1 }));
	private static final VariableBinding VB_OUTLET_NAME = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 2 }));
	private static final VariableBinding VB_OUTLET_CONTROL_STATE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 3 }));
	private static final VariableBinding VB_OUTLET_CURRENT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 4 }));
	private static final VariableBinding VB_OUTLET_VOLTAGE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 6 }));
	private static final VariableBinding VB_OUTLET_ACTIVE_POWER = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 7 }));
	private static final VariableBinding VB_OUTLET_APPARENT_POWER = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 8 }));
	private static final VariableBinding VB_OUTLET_POWER_FACTOR = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 2, 2, 1, 9 }));

	/**
	 * Per-breaker current and state readings, three of each; getCircuitBreakers turns each current
	 * into a breaker entry only when its matching state is not -1.
	 */
	private static final VariableBinding VB_EATON_CB1_CURRENT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 40 }));
	private static final VariableBinding VB_EATON_CB2_CURRENT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 41 }));
	private static final VariableBinding VB_EATON_CB3_CURRENT = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 42 }));
	private static final VariableBinding VB_EATON_CB1_STATE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 20 }));
	private static final VariableBinding VB_EATON_CB2_STATE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 21 }));
	private static final VariableBinding VB_EATON_CB3_STATE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 1, 3, 1, 22 }));


	/**
	 * Temperature label and value columns, requested by GETNEXT in collect.
	 */
	private static final VariableBinding VB_ENV_TEMP_NAME = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 2, 2, 1, 2 }));
	private static final VariableBinding VB_ENV_TEMP_VALUE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 2, 2, 1, 3 }));

	private static final VariableBinding VB_ENV_HUMIDITY_NAME = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 2, 4, 1, 2 }));
	private static final VariableBinding VB_ENV_HUMIDITY_VALUE = new VariableBinding(
			new OID(new int[] { 1, 3, 6, 1, 4, 1, 534, 6, 6, 6, 2, 4, 1, 3 }));

	// This maps variable bindings to their internal names
	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();

	// This is where we map the variable bindings to internal names
	static {
		// Every binding requested by any method in this class has an entry here; callers look up
		// results by the key strings registered in this map.
		s_varbindToNameMapping.put(VB_SYS_OBJECT_ID, KEY_MIB2_SYSTEM_OBJECT_ID);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_NAME, KEY_MIB2_SYSTEM_NAME);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_DESC, KEY_MIB2_SYSTEM_DESC);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_CONTACT,
				KEY_MIB2_SYSTEM_CONTACT);
		s_varbindToNameMapping.put(VB_SYS_OBJECT_LOCATION,
				KEY_MIB2_SYSTEM_LOCATION);
		s_varbindToNameMapping.put(VB_EATON_FIRMWARE_VERSION,
				KEY_EATON_FIRMWARE_VERSION);
		s_varbindToNameMapping
				.put(VB_EATON_SERIAL_NUM, KEY_EATON_SERIAL_NUM);
		s_varbindToNameMapping.put(VB_EATON_HARDWARE_REV, KEY_EATON_HARDWARE_REV);

		s_varbindToNameMapping.put(VB_UNIT_CURRENT, KEY_UNIT_CURRENT);
		s_varbindToNameMapping.put(VB_UNIT_VOLTAGE, KEY_UNIT_VOLTAGE);
		s_varbindToNameMapping.put(VB_UNIT_ACTIVE_POWER, KEY_UNIT_ACTIVE_POWER);
		s_varbindToNameMapping.put(VB_UNIT_APPARENT_POWER,
				KEY_UNIT_APPARENT_POWER);
		s_varbindToNameMapping.put(VB_UNIT_CPU_TEMP, KEY_UNIT_CPU_TEMP);

		s_varbindToNameMapping.put(VB_OUTLET_INDEX, KEY_OUTLET_INDEX);
		s_varbindToNameMapping.put(VB_OUTLET_NAME, KEY_OUTLET_NAME);
		s_varbindToNameMapping.put(VB_OUTLET_CONTROL_STATE,
				KEY_OUTLET_CONTROL_STATE);
		s_varbindToNameMapping.put(VB_OUTLET_CURRENT, KEY_OUTLET_CURRENT);
		s_varbindToNameMapping.put(VB_OUTLET_VOLTAGE, KEY_OUTLET_VOLTAGE);
		s_varbindToNameMapping.put(VB_OUTLET_ACTIVE_POWER,
				KEY_OUTLET_ACTIVE_POWER);
		s_varbindToNameMapping.put(VB_OUTLET_APPARENT_POWER,
				KEY_OUTLET_APPARENT_POWER);
		s_varbindToNameMapping.put(VB_OUTLET_POWER_FACTOR,
				KEY_OUTLET_POWER_FACTOR);

		s_varbindToNameMapping.put(VB_ENV_TEMP_NAME, KEY_ENV_TEMP_NAME);
		s_varbindToNameMapping.put(VB_ENV_TEMP_VALUE, KEY_ENV_TEMP_VALUE);
		s_varbindToNameMapping.put(VB_ENV_HUMIDITY_NAME, KEY_ENV_HUMIDITY_NAME);
		s_varbindToNameMapping
				.put(VB_ENV_HUMIDITY_VALUE, KEY_ENV_HUMIDITY_VALUE);

		s_varbindToNameMapping.put(VB_EATON_CB1_CURRENT, KEY_EATON_CB1_CURRENT);
		s_varbindToNameMapping.put(VB_EATON_CB2_CURRENT, KEY_EATON_CB2_CURRENT);
		s_varbindToNameMapping.put(VB_EATON_CB3_CURRENT, KEY_EATON_CB3_CURRENT);
		s_varbindToNameMapping.put(VB_EATON_CB1_STATE, KEY_EATON_CB1_STATE);
		s_varbindToNameMapping.put(VB_EATON_CB2_STATE, KEY_EATON_CB2_STATE);
		s_varbindToNameMapping.put(VB_EATON_CB3_STATE, KEY_EATON_CB3_STATE);

	}

	/**
	 * Takes the session from the plugin's singleton when the object is created, so the session
	 * manager must already be running before a collector is built.
	 */
	public EatonDataCollector() {
		m_snmp = Activator.getInstance().getSnmpSessionManager()
				.getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmp);
	}
	
	/**
	 * Discovery probe: it asks only for the object ID and the description. If the SNMP request
	 * fails it returns an empty map rather than null, so callers can test for keys without
	 * catching exceptions.
	 */
	Map<String,String> getDiscoveryInfo(String ipAddress, Credentials credentials) {
		
		Map<String, String> values = null;

		final VariableBinding[] varbinds = { VB_SYS_OBJECT_ID, VB_SYS_OBJECT_DESC};

		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, EatonDataCollector.s_varbindToNameMapping, PDU.GETNEXT,
					true); // we will strip 'end-of-MIB' values out of the result
							// set
		} catch (SnmpProtocolException e) {
			// An empty map signals "nothing learned" the same way a device that returned no values
			// would.
			values = new HashMap<String, String>();
		}

		return values;
	}

	/**
	 * Fetches identity, unit readings and breaker readings in one scalar collection; the result is
	 * keyed by the KEY_ constants, and entries that came back as end-of-MIB are dropped. Any
	 * SnmpProtocolException yields an empty map.
	 */
	Map<String, String> collectSystemLevelInfo(String ipAddress,
			Credentials credentials) {

		Map<String, String> values = null;

		// The hardware revision binding is registered in the map but not requested here, so
		// KEY_EATON_HARDWARE_REV never appears in this result.
		final VariableBinding[] varbinds = { VB_SYS_OBJECT_ID,
				VB_SYS_OBJECT_NAME, VB_SYS_OBJECT_DESC, VB_SYS_OBJECT_CONTACT,
				VB_SYS_OBJECT_LOCATION, VB_EATON_FIRMWARE_VERSION,
				VB_EATON_SERIAL_NUM, VB_UNIT_CURRENT, VB_UNIT_VOLTAGE, 
				VB_UNIT_ACTIVE_POWER, VB_UNIT_APPARENT_POWER, VB_UNIT_CPU_TEMP,
				VB_EATON_CB1_CURRENT, VB_EATON_CB2_CURRENT, VB_EATON_CB3_CURRENT,
				VB_EATON_CB1_STATE, VB_EATON_CB2_STATE, VB_EATON_CB3_STATE };

		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, EatonDataCollector.s_varbindToNameMapping, PDU.GETNEXT,
					true); // we will strip 'end-of-MIB' values out of the result
							// set
		} catch (SnmpProtocolException e) {
			values = new HashMap<String, String>();
		}

		return values;
	}

	/**
	 * Walks the outlet table and builds one Outlet per row that has both an index and a non-empty
	 * name. Meters are attached only for non-negative readings, and a switch sensor only when a
	 * state was read. It returns null when there is no session, and an empty Outlets when the walk
	 * yields nothing usable.
	 */
	Outlets getOutlets(String ipAddress, Credentials credentials) {

		ThreadLogger log = ThreadLogger.getLogger(getClass());
		if (m_snmp == null) {
			log.fatal("SNMP session not available!!!");
			return null;
		}

		if (log.isDebugEnabled()) {
			log.debug("getOutlets: collecting outlet info for " + ipAddress);
		}

		// Create a Outlets object to hold our outlet information.
		Outlets outlets = new Outlets();

		// These are the state variables for our outlet information
		int outletIndex = -1;
		// Per-row parse state; it is reset at the top of each row so one outlet's values never
		// leak into the next.
		String outletName = null;
		int outletState = OUTLET_STATE_UNKNOWN;
		Double outletCurrent = null;
		Double outletVoltage = null;
		Double outletActivePower = null;
		Double outletApparentPower = null;
		Double outletPowerFactor = null;

		// Convert credentials to a usable form
		Target target = SnmpUtils
				.credentialsToTarget(m_snmp, credentials, ipAddress);

		// Switch SNMPv2c targets to SNMPv1
		if (target.getVersion() == SnmpConstants.version2c) {
			// A v2c target is switched to v1 before the walk, which makes the table walker use
			// GETNEXT requests instead of GETBULK.
			if (log.isDebugEnabled()) {
				log.debug("getOutlets: override v2 w/ v1 flag is enabled, switching SNMP version from SNMPv2 to SNMPv1");
			}
			target.setVersion(SnmpConstants.version1);
		}

		// Set the timeout and retry attributes
		SnmpUtils.setTargetTimeoutAndRetries(target,
				SnmpApiConstants.RequestType.SNMP_READ);

		// Create a table walker with no index bounds and instantiate the query
		TableUtils walker = SnmpUtils.getTableWalker(m_snmp);
		// Null lower and upper bounds make the walk cover the whole table; each TableEvent holds
		// one row with the eight columns in the order listed here.
		List<?> results = walker.getTable(target, new OID[] {
				EatonDataCollector.VB_OUTLET_INDEX.getOid(),
				EatonDataCollector.VB_OUTLET_NAME.getOid(),
				EatonDataCollector.VB_OUTLET_CONTROL_STATE.getOid(),
				EatonDataCollector.VB_OUTLET_CURRENT.getOid(),
				EatonDataCollector.VB_OUTLET_ACTIVE_POWER.getOid(),
				EatonDataCollector.VB_OUTLET_APPARENT_POWER.getOid(),
				EatonDataCollector.VB_OUTLET_POWER_FACTOR.getOid(),
				EatonDataCollector.VB_OUTLET_VOLTAGE.getOid() }, null, null);

		// Interrogate outlet response
		if (results != null && results.size() > 0) {
			if (log.isDebugEnabled()) {
				log.debug("getOutlets: results from getTable() are not null, results.size()="
						+ results.size());
			}
			// Loop through table event results
			int tableEventCount = 0;
			Iterator<?> iterator = results.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof TableEvent) {
					TableEvent event = (TableEvent) obj;
					tableEventCount++;
					if (event.getStatus() == TableEvent.STATUS_OK) {
						// Get variable bindings for table event
						VariableBinding[] varBinds = event.getColumns();
						// A row with a null column array is logged and skipped; it produces no
						// outlet.
						if (varBinds != null) {
							if (log.isDebugEnabled()) {
								log.debug("getOutlets: TableEvent " + tableEventCount
										+ " has " + varBinds.length
										+ " variable bindings");
							}

							// Set State Variables
							outletIndex = -1;
							// The reset is needed because these variables are declared outside the
							// loop; otherwise a row missing a column would keep the previous row's
							// value.
							outletName = null;
							outletState = OUTLET_STATE_UNKNOWN;
							outletCurrent = null;
							outletVoltage = null;
							outletActivePower = null;
							outletApparentPower = null;
							outletPowerFactor = null;

							// Parse outlet index, name, state and meter values
							Variable variable;
							// Null cells, exception cells (for example noSuchInstance) and cells
							// lacking an OID or a value are skipped, so a missing column leaves
							// its state variable at the reset value. Each remaining cell is then
							// matched to its column by OID prefix.
							for (VariableBinding vb : varBinds) {
								if (vb == null) {
									log.info("getOutlets: skipping NULL varbind...");
									continue;
								}

								if (vb.isException()) {
									log.info("getOutlets: skipping varbind in EXCEPTION state...");
									continue;
								}

								if (vb.getOid() == null) {
									log.error("getOutlets: variable binding missing oid!!!");
									continue;
								}

								if (vb.getVariable() == null) {
									log.error("getOutlets: variable binding for oid "
											+ vb.getOid()
											+ " missing variable!!!");
									continue;
								}

								// Check for outlet index
								if (vb.getOid().startsWith(
										VB_OUTLET_INDEX.getOid())) {
									variable = vb.getVariable();
									if (variable != null) {
										outletIndex = variable.toInt();
										if (log.isDebugEnabled()) {
											log.debug("getOutlets: outletIndex="
													+ outletIndex);
										}
									}
									continue;
								}

								// Check for outlet name
								if (vb.getOid()
										.startsWith(VB_OUTLET_NAME.getOid())) {
									variable = vb.getVariable();
									// An empty label leaves outletName null, and that later drops
									// the whole row.
									if (variable != null
											&& variable.toString() != null
											&& variable.toString().length() > 0)
										outletName = variable.toString();
									continue;
								}

								if (vb.getOid()
										.startsWith(
												VB_OUTLET_CONTROL_STATE.getOid())) {
									variable = vb.getVariable();
									// The raw integer is kept as is; only 1 and 0 are translated
									// later, and any other value still makes the sensor available.
									if (variable != null)
										outletState = variable.toInt();
									continue;
								}

								if (vb.getOid().startsWith(
										VB_OUTLET_CURRENT.getOid())) {
									variable = vb.getVariable();
									if (variable != null) {
										// The device value is divided by 1000, so a raw 1500
										// becomes 1.5.
										outletCurrent = Double.parseDouble(variable
												.toString()) / 1000.0;
										if (log.isDebugEnabled()) {
											log.debug("Outlet Current: "
													+ outletCurrent);
										}
									}
									continue;
								}

								if (vb.getOid().startsWith(
										VB_OUTLET_ACTIVE_POWER.getOid())) {
									variable = vb.getVariable();
									if (variable != null) {
										// Active and apparent power are stored unscaled.
										outletActivePower = Double.parseDouble(variable
												.toString());
										if (log.isDebugEnabled()) {
											log.debug("Outlet Active Power: "
													+ outletActivePower);
										}
									}
									continue;
								}

								if (vb.getOid().startsWith(
										VB_OUTLET_APPARENT_POWER.getOid())) {
									variable = vb.getVariable();
									if (variable != null) {
										outletApparentPower = Double.parseDouble(variable
												.toString());
										if (log.isDebugEnabled()) {
											log.debug("Outlet Apparent Power: "
													+ outletApparentPower);
										}
									}
									continue;
								}

								if (vb.getOid().startsWith(
										VB_OUTLET_POWER_FACTOR.getOid())) {
									variable = vb.getVariable();
									if (variable != null) {
										// Divided by 100, so a raw 95 becomes 0.95.
										outletPowerFactor = Double.parseDouble(variable
												.toString()) / 100.0;
										if (log.isDebugEnabled()) {
											log.debug("Outlet Power Factor: "
													+ outletPowerFactor);
										}
									}
									continue;
								}

								// check for outlet voltage:
								if (vb.getOid().startsWith(
										VB_OUTLET_VOLTAGE.getOid())) {
									variable = vb.getVariable();
									if (variable != null) {
										Double voltage = Double.parseDouble(variable
												.toString());
										// A raw voltage under 1000 is taken as already in volts,
										// with a warning, while larger values are divided by 1000:
										// 230000 becomes 230.0, but 230 stays 230.0.
										if (voltage < 1000.0) {
											log.warn("Invalid voltage of: "
													+ voltage
													+ " MilliVolts attempting to store as volts.");
											outletVoltage = voltage;
										} else {
											outletVoltage = voltage / 1000.0;
										}
										if (log.isDebugEnabled()) {
											log.debug("Outlet Voltage: "
													+ outletVoltage);
										}
									}
									continue;
								}
							} // for...

							// This is where we consume the data we've collected
							if ((outletIndex != -1) && (outletName != null)) {
								if (log.isDebugEnabled()) {
									log.debug("getOutlets: create outlet with ordinal/index="
											+ outletIndex);
								}
								Outlet outlet = new Outlet();
								// The ordinal is one more than the row index, so index 0 gives
								// ordinal 1 and label "O1". The setters reverse this by appending
								// outletId - 1.
								int outletOrdinal = outletIndex + 1;
								outlet.setOrdinal(outletOrdinal);
								outlet.setLabel("O" + outletOrdinal);
								outlet.setName(outletName);

								OutletMeters outletMeters = new OutletMeters();
								// A null or negative reading leaves its meter off; each available
								// meter carries exactly one reading value with two decimal digits.
								if ((outletCurrent != null)
										&& (outletCurrent >= 0)) {
									CurrentMeter meter = new CurrentMeter();
									meter.setAvailable(true);
									meter.setDecimalDigits(2);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outletCurrent);
									meter.addReadingValues(rValue);
									outletMeters.setCurrentMeter(meter);
								}
								if ((outletVoltage != null)
										&& (outletVoltage >= 0)) {
									VoltageMeter meter = new VoltageMeter();
									meter.setAvailable(true);
									meter.setDecimalDigits(2);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outletVoltage);
									meter.addReadingValues(rValue);
									outletMeters.setVoltageMeter(meter);
								}
								if ((outletActivePower != null)
										&& (outletActivePower >= 0)) {
									ActivePowerMeter meter = new ActivePowerMeter();
									meter.setAvailable(true);
									meter.setDecimalDigits(2);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outletActivePower);
									meter.addReadingValues(rValue);
									outletMeters.setActivePowerMeter(meter);
								}
								if ((outletApparentPower != null)
										&& (outletApparentPower >= 0)) {
									ApparentPowerMeter meter = new ApparentPowerMeter();
									meter.setAvailable(true);
									meter.setDecimalDigits(2);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outletApparentPower);
									meter.addReadingValues(rValue);
									outletMeters.setApparentPowerMeter(meter);
								}
								if ((outletPowerFactor != null)
										&& (outletPowerFactor >= 0)) {
									PowerFactorMeter meter = new PowerFactorMeter();
									meter.setAvailable(true);
									meter.setDecimalDigits(2);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(outletPowerFactor);
									meter.addReadingValues(rValue);
									outletMeters.setPowerFactorMeter(meter);
								}

								OutletSensors sensors = new OutletSensors();
								// The sensor lists "OPEN" and "CLOSE" as possible states. When the
								// raw state is neither 1 nor 0 but not -1, the sensor is available
								// with no state set.
								if (outletState != OUTLET_STATE_UNKNOWN) {
									// We may not get this data, so the sensor
									// is only made available if we have a value.
									SwitchStateSensor sensor = new SwitchStateSensor();
									if (log.isDebugEnabled()) {
										log.debug("getOutlets: we have outlet state: "
												+ outletState);
									}
									sensor.setAvailable(true);
									PossibleStates pStates = new PossibleStates();
									pStates.addPossibleState("OPEN");
									pStates.addPossibleState("CLOSE");
									sensor.setPossibleStates(pStates);
									if (outletState == EatonDataCollector.OUTLET_STATE_ON)
										sensor.setState(SensorStateType.CLOSED);
									else if (outletState == EatonDataCollector.OUTLET_STATE_OFF)
										sensor.setState(SensorStateType.OPEN);
									sensors.setSwitchStateSensor(sensor);
								}
								outlet.setSensors(sensors);
								outlet.setMeters(outletMeters);
								outlets.addOutlet(outlet);
							}
						} else {
							log.warn("No VariableBindings associated with TableEvent "
									+ tableEventCount);
						}
					} else {
						log.info("getOutlets: skipping TableEvent "
								+ tableEventCount + ", status: "
								+ event.getStatus() + ", errorMsg: "
								+ event.getErrorMessage());
					}
				} // if instance of TableEvent
			} // while iterator has next
		} else {
			// The null-or-empty case still returns the empty Outlets container, not null.
			log.warn("Table query response: returned null results");
		}

		if (log.isDebugEnabled()) {
			log.debug("getOutlets: collected outlet info for "
					+ outlets.getOutletCount() + " outlets");
		}
		return outlets;
	}

	/**
	 * Builds up to three breakers, CB1 to CB3, from scalar current and state readings. A breaker
	 * is added only when its current was returned and its state is not -1. It returns null when
	 * nothing was added or the value map is null; a failed request gives an empty map and
	 * therefore also null.
	 */
	CircuitBreakers getCircuitBreakers(String ipAddress, Credentials credentials) {

		ThreadLogger log = ThreadLogger.getLogger(getClass());

		String circuitBreaker1Current = null;
		String circuitBreaker2Current = null;
		String circuitBreaker3Current = null;
		// The default is true, so a breaker whose state was not returned still counts as available
		// if its current is present.
		boolean circuitBreaker1CurrentAvailable = true;
		boolean circuitBreaker2CurrentAvailable = true;
		boolean circuitBreaker3CurrentAvailable = true;

		if (log.isDebugEnabled()) {
			log.debug("getCircuitBreakers: collecting CB info for " + ipAddress);
		}

		Map<String, String> values = null;

		final VariableBinding[] varbinds = { VB_EATON_CB1_CURRENT,
				VB_EATON_CB2_CURRENT, VB_EATON_CB3_CURRENT, VB_EATON_CB1_STATE,
				VB_EATON_CB2_STATE, VB_EATON_CB3_STATE };

		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GETNEXT, true); // we will
																	// strip
																	// 'end-of-MIB'
																	// values
																	// out of
																	// the
																	// result
																	// set
		} catch (SnmpProtocolException e) {
			values = new HashMap<String, String>();
		}

		// collectScalarData failures are caught above, so this branch only covers a null result
		// from the helper itself.
		if (values == null) {
			log.warn("No Circuit Breakers Found ");
			return null;
		}

		if (values.get(KEY_EATON_CB1_CURRENT) != null) {
			circuitBreaker1Current = values.get(KEY_EATON_CB1_CURRENT);
		}
		if (values.get(KEY_EATON_CB2_CURRENT) != null) {
			circuitBreaker2Current = values.get(KEY_EATON_CB2_CURRENT);
		}
		if (values.get(KEY_EATON_CB3_CURRENT) != null) {
			circuitBreaker3Current = values.get(KEY_EATON_CB3_CURRENT);
		}

		// A state of -1 means the circuit breaker is not available
		if (values.get(KEY_EATON_CB1_STATE) != null) {
			// The state string is parsed as an integer; only -1 marks the breaker unavailable, and
			// any other value keeps it.
			circuitBreaker1CurrentAvailable = Integer.valueOf(values
					.get(KEY_EATON_CB1_STATE)) != -1;
		}
		if (values.get(KEY_EATON_CB2_STATE) != null) {
			circuitBreaker2CurrentAvailable = Integer.valueOf(values
					.get(KEY_EATON_CB2_STATE)) != -1;
		}
		if (values.get(KEY_EATON_CB3_STATE) != null) {
			circuitBreaker3CurrentAvailable = Integer.valueOf(values
					.get(KEY_EATON_CB3_STATE)) != -1;
		}

		CircuitBreakers circuitBreakers = new CircuitBreakers();
		// This stays true unless at least one breaker is added, and that is what decides between
		// returning the container and returning null.
		boolean returnNull = true;
		// Example: a current of "2500" with state "1" gives CB1 with a reading of 2.5, while state
		// "-1" skips CB1 even when its current is present.
		if (circuitBreaker1Current != null && circuitBreaker1CurrentAvailable) {
			returnNull = false;
			CircuitBreaker circuitBreaker = new CircuitBreaker();
			circuitBreaker.setOrdinal(1);
			circuitBreaker.setType(CircuitBreakerType.UNKNOWN);
			circuitBreaker.setLabel("CB1");

			CurrentMeter meter = new CurrentMeter();
			meter.setAvailable(true);
			meter.setDecimalDigits(2);
			ReadingValue rValue = new ReadingValue();
			// Current is reported in mA
			rValue.setValue(Double.parseDouble(circuitBreaker1Current) / 1000.0);
			meter.addReadingValues(rValue);

			CircuitBreakerMeters circuitBreakerMeters = new CircuitBreakerMeters();
			circuitBreakerMeters.setCurrentMeter(meter);
			circuitBreaker.setMeters(circuitBreakerMeters);

			circuitBreakers.addCircuitBreaker(circuitBreaker);

			if (log.isDebugEnabled()) {
				log.debug("CB1 Current: " + circuitBreaker1Current);
			}
		}
		if (circuitBreaker2Current != null && circuitBreaker2CurrentAvailable) {
			returnNull = false;
			CircuitBreaker circuitBreaker = new CircuitBreaker();
			circuitBreaker.setOrdinal(2);
			circuitBreaker.setType(CircuitBreakerType.UNKNOWN);
			circuitBreaker.setLabel("CB2");

			CurrentMeter meter = new CurrentMeter();
			meter.setAvailable(true);
			meter.setDecimalDigits(2);
			ReadingValue rValue = new ReadingValue();
			rValue.setValue(Double.parseDouble(circuitBreaker2Current) / 1000.0);
			meter.addReadingValues(rValue);

			CircuitBreakerMeters circuitBreakerMeters = new CircuitBreakerMeters();
			circuitBreakerMeters.setCurrentMeter(meter);
			circuitBreaker.setMeters(circuitBreakerMeters);

			circuitBreakers.addCircuitBreaker(circuitBreaker);

			if (log.isDebugEnabled()) {
				log.debug("CB2 Current: " + circuitBreaker2Current);
			}
		}
		if (circuitBreaker3Current != null && circuitBreaker3CurrentAvailable) {
			returnNull = false;
			CircuitBreaker circuitBreaker = new CircuitBreaker();
			circuitBreaker.setOrdinal(3);
			circuitBreaker.setType(CircuitBreakerType.UNKNOWN);
			circuitBreaker.setLabel("CB3");

			CurrentMeter meter = new CurrentMeter();
			meter.setAvailable(true);
			meter.setDecimalDigits(2);
			ReadingValue rValue = new ReadingValue();
			rValue.setValue(Double.parseDouble(circuitBreaker3Current) / 1000.0);
			meter.addReadingValues(rValue);

			CircuitBreakerMeters circuitBreakerMeters = new CircuitBreakerMeters();
			circuitBreakerMeters.setCurrentMeter(meter);
			circuitBreaker.setMeters(circuitBreakerMeters);

			circuitBreakers.addCircuitBreaker(circuitBreaker);

			if (log.isDebugEnabled()) {
				log.debug("CB3 Current: " + circuitBreaker3Current);
			}
		}

		// Callers must handle null as "no breakers", not expect an empty CircuitBreakers.
		if (returnNull)
			return null;

		return circuitBreakers;

	}

	/**
	 * Builds environment readings from a scalar fetch of temperature and humidity. It returns a
	 * list of zero, one or two entries; a failed request gives an empty list rather than an
	 * exception. Temperature always gets ordinal and identifier 1, and humidity always gets 2.
	 */
	public List<EnvMeterEntry> collect(String ipAddress,
			final Credentials credentials) {

		ThreadLogger log = ThreadLogger.getLogger(getClass());

		final VariableBinding varbinds[] = new VariableBinding[] {
				VB_ENV_TEMP_NAME, VB_ENV_TEMP_VALUE,
				VB_ENV_HUMIDITY_NAME, VB_ENV_HUMIDITY_VALUE };

		final List<EnvMeterEntry> envMeters = new ArrayList<EnvMeterEntry>();
		Map<String, String> values = null;

		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials,
					varbinds, s_varbindToNameMapping, PDU.GETNEXT, true); // true = will
																	// strip
																	// out
																	// 'end-of-MIB'
																	// values
																	// from
																	// result
																	// set
		} catch (SnmpProtocolException e) {
			values = new HashMap<String, String>();
		}

		// An empty map, including the one substituted after an SnmpProtocolException, only logs
		// and returns the empty list.
		if (values.size() > 0) {
			// One timestamp is shared by both entries so they carry the same reading time.
			final Date collectionTime = new Date();

			if (values.get(KEY_ENV_TEMP_VALUE) != null) {
				EnvMeterEntry envMeter = new EnvMeterEntry();
				envMeter.setReadingTime(collectionTime);
				envMeters.add(envMeter);
				envMeter.setOrdinal(1);
				envMeter.setIdentifier("1");
				envMeter.setName("Temperature");
				// The value string is parsed as an integer and stored unscaled.
				envMeter.setValue(Integer.parseInt(values
						.get(KEY_ENV_TEMP_VALUE)));
				envMeter.setType(EnvMeterEntry.TEMP_SENSOR);
			}
			if (values.get(KEY_ENV_HUMIDITY_VALUE) != null) {
				EnvMeterEntry envMeter = new EnvMeterEntry();
				envMeter.setReadingTime(collectionTime);
				envMeters.add(envMeter);
				envMeter.setOrdinal(2);
				envMeter.setIdentifier("2");
				envMeter.setName("Humidity");
				envMeter.setValue(Integer.parseInt(values
						.get(KEY_ENV_HUMIDITY_VALUE)));
				envMeter.setType(EnvMeterEntry.HUMIDITY_SENSOR);
			}
		} else {
			log.info("Row size is not greater than 0");
		}

		return envMeters;
	}

	/**
	 * Writes an outlet label and reads it back to confirm the change. outletId is the 1-based
	 * ordinal from getOutlets. The two checked exceptions are caught inside the method, so every
	 * failure is reported as false after a warning, never thrown.
	 */
	public boolean setOutletName(String ipAddress, Credentials credentials,
			int outletId, String outletName) throws SnmpProtocolException,
			UnknownHostException {
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		if (log.isDebugEnabled()) {
			log.debug("setOutletName: setting outletName to '" + outletName
					+ "' on pdu " + ipAddress);
		}

		// We'll just send in an Octet String because that's what we're treating
		// this as when we receive it in the
		// variable bindings...
		Variable variable = new OctetString(outletName);
		if (log.isDebugEnabled()) {
			log.debug("setOutletName: OctetString variable value= "
					+ variable.toString());
		}

		// Get the OID we should be using
		OID outletNameChangeOID = new OID(EatonDataCollector.VB_OUTLET_NAME
				.getOid());
		// The ordinal is turned back into the row index; outletId 3 addresses row 2 of the name
		// column.
		outletNameChangeOID.append(outletId - 1);
		try {

			// Do the work - set the value
			m_snmpUtils.setOidValue(ipAddress, credentials, outletNameChangeOID,
					variable);

			// Read the value back from the agent to make sure it was set properly
			Variable agentVariable = m_snmpUtils.getOidValue(ipAddress,
					credentials, outletNameChangeOID, outletNameChangeOID.size());
			// The agent's value counts as confirmed if it equals the sent OctetString or if its
			// string form equals the requested name, so an agent that returns a different string
			// type still passes.
			if (agentVariable != null
					&& agentVariable.equals(variable)) {
				return true;
			} else if (agentVariable != null && agentVariable.toString().equals(outletName)) {
				return true;
			} else {
				log.warn("Attempted to set the outlet name for " + ipAddress
						+ " with outletId(" + outletId
						+ ") which corresponds to OID(" + outletNameChangeOID
						+ "); requested name = \"" + outletName
						+ "\" but the agent is reporting \""
						+ agentVariable + "\"");
			}
		} catch (SnmpProtocolException ex) {
			// The set or read-back failed; the method falls through to return false.
			log.warn("An error occurred setting the outlet name for "
					+ ipAddress + ", error = " + ex.getMessage());
		} catch (UnknownHostException ex) {
			log.warn("An error occurred setting the outlet name for "
					+ ipAddress + ", error = " + ex.getMessage());
		}

		return false;
	}

	/**
	 * Sends a SET for one outlet's control state and blocks until the listener reports or the
	 * timeout runs out, then throws SnmpProtocolException with the recorded message on any
	 * failure. It is synchronized because every call shares m_errorMessage and m_responseReceived
	 * with its listener; two overlapping calls would overwrite each other's result.
	 */
	synchronized void setOutletState(String ipAddress, Credentials credentials,
			int outletId, int requestedState) throws UnknownHostException,
			SnmpProtocolException {

		ThreadLogger log = ThreadLogger.getLogger(getClass());
		// A fresh lock for each call lets this call's listener wake only this call's wait.
		final Object syncObj = new Object();

		if (log.isDebugEnabled()) {
			log.debug("setOutletState: ipAddress=" + ipAddress + " outletId="
					+ outletId + " requestedState=" + requestedState);
		}

		// Runs on the SNMP session's thread. It turns every outcome into either a null
		// m_errorMessage (success) or a message, and then signals the waiter.
		ResponseListener listener = new ResponseListener() {

			@Override
			public void onResponse(ResponseEvent event) {

				ThreadLogger log = ThreadLogger
						.getLogger(EatonDataCollector.class);
				if (log.isDebugEnabled()) {
					log.debug("onResponse(set): inside onResponse()...");
				}

				// Parse responsePDU as soon as we receive response to our SET
				// request
				PDU responsePDU = event.getResponse();
				// A null response with no error is treated as a timeout.
				if (responsePDU == null) {
					// A null response PDU means the peer did not answer
					if (event.getError() == null) {
						log.error("onResponse: response PDU is null but no error associated with ResponseEvent, mapping error to SNMP_ERROR_TIMEOUT");
						m_errorMessage = "SNMP_ERROR_TIMEOUT";
					} else {
						log.error(
								"onResponse: ResponseEvent has an associated error, text: "
										+ event.getError().getMessage(),
								event.getError());
						m_errorMessage = event.getError().getMessage();
					}
				} else if (responsePDU.getErrorStatus() != PDU.noError) {
					m_errorMessage = SnmpErrorUtils
							.getPduErrorMessage(responsePDU.getErrorStatus());
				} else if (responsePDU.getType() != PDU.REPORT) {
					if (log.isDebugEnabled()) {
						log.debug("onResponse(set): Received PDU SET response: "
								+ responsePDU);
					}
					// A normal response can still carry exception values per binding; the first
					// one found becomes the error.
					for (VariableBinding vb : responsePDU.toArray()) {
						if (vb.isException()) {
							m_errorMessage = SnmpErrorUtils
									.mapASNSyntaxIdentifierToSnmpErrorMessage(vb
											.getSyntax());
							break;
						}
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("onResponse: Received PDU REPORT: "
								+ responsePDU);
					}
					// A REPORT PDU is SNMPv3 feedback rather than a SET result, so it is always
					// recorded as an error.
					m_errorMessage = SnmpErrorUtils
							.getSnmpv3ReportErrorMessage(responsePDU);
				}
				// The flag is set under the lock before notifyAll so the waiter sees it whether it
				// is already waiting or has not yet reached the wait.
				synchronized (syncObj) {
					m_responseReceived = true;
					syncObj.notifyAll();
				}
			}

		};

		// Validate we can resolve the IP address
		try {
			// The host is resolved up front so an unknown host fails with UnknownHostException
			// before any PDU is built; the resolved address itself is not used.
			InetAddress.getByName(ipAddress).getHostAddress();
		} catch (UnknownHostException e) {
			log.error("Unable to resolve IP address " + ipAddress);
			throw e;
		}

		// Convert passed credentials to usable form, set retries and timeout
		Target target = SnmpUtils.credentialsToTarget(m_snmp, credentials,
				ipAddress);
		// Write timeouts and retries apply first, then the block below may raise the timeout.
		SnmpUtils.setTargetTimeoutAndRetries(target,
				SnmpApiConstants.RequestType.SNMP_WRITE);

		// If we are turning ON or OFF the outlet, use the timeout and retries
		// of the SET request. Otherwise, increase
		// the SET timeout to the cycle timeout as the SET may take a while to
		// complete depending on its configuration
		if ((requestedState != EatonDataCollector.OUTLET_STATE_ON)
				&& (requestedState != EatonDataCollector.OUTLET_STATE_OFF)) {
			// Any state other than ON or OFF gets the 10000 ms cycle timeout instead.
			target.setTimeout(EatonDataCollector.DEFAULT_CYCLE_TIMEOUT);
		}

		// Wrap the requested state as an SNMP value and bind it to the OID
		Variable variable = new Integer32(requestedState);
		if (log.isDebugEnabled()) {
			log.debug("setOutletState: Integer32 variable value= "
					+ variable.toString());
		}

		OID stateChangeOid = new OID(
				EatonDataCollector.VB_OUTLET_CONTROL_STATE.getOid());
		// As in setOutletName, the 1-based outletId becomes the row index; outletId 1 addresses
		// row 0.
		stateChangeOid.append(outletId - 1);

		// Create request SNMP PDU
		PDU pdu = DefaultPDUFactory.createPDU(target, PDU.SET);
		// The SET carries exactly one binding: this outlet's state cell with the requested
		// integer.
		pdu.add(new VariableBinding(stateChangeOid, variable));

		// Send request
		try {
			// Both shared fields are reset before sending, so stale results from an earlier call
			// cannot leak into this one.
			m_responseReceived = false;
			m_errorMessage = null;
			m_snmp.send(pdu, target, null, listener);
			if (log.isDebugEnabled()) {
				log.debug("setOutletState: back from sending PDU request, sleeping for max of "
						+ target.getTimeout()
						* (target.getRetries() + 1)
						+ "ms to allow time for target to respond...");
			}
			// The flag is checked under the lock before waiting, so a response that arrives before
			// this point is not missed. The wait covers every try: a 5000 ms timeout with 2
			// retries waits up to 15000 ms.
			synchronized (syncObj) {
				if (!m_responseReceived)
					syncObj.wait(target.getTimeout() * (target.getRetries() + 1));
			}
			// If the wait ended with no response, the result is a timeout even when the listener
			// fires later.
			if (!m_responseReceived)
				m_errorMessage = "SNMP_ERROR_TIMEOUT";
			// Cancelling removes the pending request so the listener is not invoked after this
			// method has returned.
			m_snmp.cancel(pdu, listener);
		} catch (IOException e) {
			// A send or interrupt failure is recorded as the error message, so it too ends in
			// SnmpProtocolException below.
			log.error("Failed to send PDU, reason: " + e.getLocalizedMessage());
			m_errorMessage = e.getLocalizedMessage();
		} catch (InterruptedException e) {
			log.info("Interrupted while waiting for response: ", e);
			m_errorMessage = e.getLocalizedMessage();
		}

		// Set success or throw failure exception
		if (m_errorMessage == null) {
			// Success means no error was recorded: a response arrived with no error status and no
			// exception bindings.
			log.info("SNMP set succeeded on " + ipAddress + " for OID "
					+ stateChangeOid.toString());
		} else {
			log.info("SNMP set failed on " + ipAddress + " for OID "
					+ stateChangeOid.toString() + ", reason: " + m_errorMessage);
			throw new SnmpProtocolException(m_errorMessage);
		}
	}
}
