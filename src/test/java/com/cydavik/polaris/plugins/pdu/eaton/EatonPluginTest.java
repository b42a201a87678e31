/*
 * JUnit 4 tests that drive the Eaton plug-in's jobs (discovery, descriptor building, polling,
 * outlet switching, renaming and capability checks) against the snmpd agent that the EatonPduAgent
 * rule starts for each test, then check its error paths. The rule starts the agent and sets
 * snmp.port before the @Before method starts the Activator, so the plug-in's SNMP session exists
 * when a test runs. Each test then builds Discovery, Poller, PowerControl, MetaData or
 * Capabilities objects on the shared identity. Results are checked through the returned descriptor
 * or by reading values back from the agent with agentValue. PluginHost.installFactories picks the
 * credentials the plug-in gets: the tests expect an empty string to leave it without credentials
 * and "public" to refuse writes.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydavik.polaris.data.pdudescriptor.CircuitBreaker;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseTypes;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.host.PluginHost;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** Each job through the plug-in as the host joins it, against the Eaton PDU stand-in; then the error paths. */
public class EatonPluginTest {

	private static final String MODEL = "ePDU-G3-Switched";

	@Rule
	public final EatonPduAgent m_agent = new EatonPduAgent();

	/**
	 * JUnit makes a new test instance for each test method, so the activator and the identity,
	 * whose model name some tests set, start fresh in each test.
	 */
	private final Activator m_activator = new Activator();
	private final Identity m_identity = new Identity("127.0.0.1");

	@Before
	public void startPlugin() throws Exception {
		// Credentials are installed before start; tests that need other credentials call
		// installFactories again after the plug-in is running.
		PluginHost.installFactories("private");
		m_activator.start(null);
	}

	@After
	public void stopPlugin() throws Exception {
		m_activator.stop(null);
	}

	@Test
	public void activationOpensTheSnmpSessionAndStoppingClosesIt() throws Exception {
		Snmp session = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		TransportMapping<?> transport = session.getMessageDispatcher().getTransportMappings().iterator().next();
		assertTrue(transport.isListening());
		// The test stops the plug-in itself to see the transport close, then starts it again so
		// that stopPlugin has a running plug-in to stop.
		m_activator.stop(null);
		assertFalse(transport.isListening());
		m_activator.start(null);
	}

	@Test
	public void discoveryFindsTheEatonModel() {
		Discovery discovery = new Discovery();
		// The first system object ID must be accepted and the second refused.
		assertTrue(discovery.supportsSystemObjectId("1.3.6.1.4.1.534.6.6.6"));
		assertFalse(discovery.supportsSystemObjectId("1.3.6.1.4.1.318.1.3.4.5"));

		DiscoverResults results = discovery.discover(m_identity, "1.3.6.1.4.1.534.6.6.6");
		assertEquals(Constants.DiscoverStatusEnum.Success, results.getDiscoverStatus());
		assertTrue(results.isSupported());
		assertEquals(MODEL, results.getModelName());
		assertEquals(OperationalStatusTypes.OK, results.getOperationalStatus());
	}

	@Test
	public void describeBuildsOutletsProbesBreakersAndPhase() {
		PduDescriptor descriptor = new Poller().getDynamicPduDescriptor(MODEL, m_identity);
		assertEquals("Eaton", descriptor.getUnit().getManufacturer());
		assertEquals(MODEL, descriptor.getUnit().getModel());
		assertEquals(Arrays.asList("web-1", "db-1", "switch-1", "spare"), outletNames(descriptor));
		assertEquals(2, descriptor.getEnvironmentalProbes().getEnvironmentalProbeCount());
		assertEquals("Temperature", descriptor.getEnvironmentalProbes().getEnvironmentalProbe(0).getName());
		assertEquals("Humidity", descriptor.getEnvironmentalProbes().getEnvironmentalProbe(1).getName());
		assertEquals(Arrays.asList("CB1", "CB2"), breakerLabels(descriptor));
		// Two breakers and one inlet pole read below go with this single-phase layout.
		assertEquals(PhaseTypes.SINGLE_PHASE, descriptor.getUnit().getPhase());
	}

	@Test
	public void pollReadsTheDevice() {
		PduDescriptor descriptor = poll();
		Unit unit = descriptor.getUnit();
		assertEquals(OperationalStatusTypes.OK, unit.getOperationalStatus());
		assertEquals("rack-a1-pdu", unit.getName());
		assertEquals("ops@example.com", unit.getContact());
		assertEquals("Lab rack A1", unit.getLocation());
		assertEquals("2.0.1", unit.getFirmwareRevision());
		assertEquals("EP1234567", unit.getSerialNumber());
		assertEquals(MODEL, unit.getProperty().get(0).getValue());
		assertEquals(38.0, reading(unit.getMeters().getTemperatureMeter()), 0.001);

		// Inlet: mA to A, mV to V
		assertEquals(2750.0, reading(descriptor.getInlets().getInlet(0).getMeters().getActivePowerMeter()), 0.001);
		// The figures agree with each other: 12.5 A × 230 V = 2875 VA, the apparent power.
		assertEquals(2875.0, reading(descriptor.getInlets().getInlet(0).getMeters().getApparentPowerMeter()), 0.001);
		InletPole pole = descriptor.getInlets().getInlet(0).getPoles().getPole(0);
		assertEquals(12.5, reading(pole.getMeters().getCurrentMeter()), 0.001);
		assertEquals(230.0, reading(pole.getMeters().getVoltageMeter()), 0.001);

		// Outlet 0 is "web-1", the outlet that id 1 addresses in the switching tests.
		Outlet outlet = descriptor.getOutlets().getOutlet(0);
		assertEquals(2.1, reading(outlet.getMeters().getCurrentMeter()), 0.001);
		assertEquals(230.0, reading(outlet.getMeters().getVoltageMeter()), 0.001);
		assertEquals(460.0, reading(outlet.getMeters().getActivePowerMeter()), 0.001);
		// 2.1 A × 230 V = 483 VA, again matching apparent power to current times voltage.
		assertEquals(483.0, reading(outlet.getMeters().getApparentPowerMeter()), 0.001);
		assertEquals(0.95, reading(outlet.getMeters().getPowerFactorMeter()), 0.001);
		// CLOSED is the state of an outlet that is on: switching outlet 1 to state 0 below turns
		// its first entry OPEN, and "spare" starts OPEN.
		assertEquals(Arrays.asList(SensorStateType.CLOSED, SensorStateType.CLOSED, SensorStateType.CLOSED,
				SensorStateType.OPEN), switchStates(descriptor));

		assertEquals(24.0, reading(descriptor.getEnvironmentalProbes().getEnvironmentalProbe(0).getMeters().getTemperatureMeter()), 0.001);
		assertEquals(45.0, reading(descriptor.getEnvironmentalProbes().getEnvironmentalProbe(1).getMeters().getHumidityMeter()), 0.001);

		// The breaker that is not fitted (state -1) is left out
		assertEquals(Arrays.asList("CB1", "CB2"), breakerLabels(descriptor));
		assertEquals(6.2, reading(descriptor.getCircuitBreakers().getCircuitBreaker(0).getMeters().getCurrentMeter()), 0.001);
		assertEquals(6.3, reading(descriptor.getCircuitBreakers().getCircuitBreaker(1).getMeters().getCurrentMeter()), 0.001);
	}

	@Test
	public void switchingAnOutletOffShowsInTheNextPoll() throws Exception {
		// Outlet ids start at 1, so id 1 is the first outlet in the descriptor; state 0 is off.
		new PowerControl().doOutletStateChange(m_identity, 1, 0);
		assertEquals(SensorStateType.OPEN, switchStates(poll()).get(0));
	}

	@Test
	public void renamingAnOutletChangesItsLabelOnTheAgent() throws Exception {
		assertTrue(new MetaData().setOutletName(m_identity, 2, "db-backup"));
		// The name is read back through the activator's session with the "public" community, apart
		// from the plug-in's write.
		assertEquals("db-backup", agentValue("1.3.6.1.4.1.534.6.6.6.1.2.2.1.2.1"));
	}

	@Test
	public void renamingSensorsChangesTheirLabelsOnTheAgent() throws Exception {
		MetaData metaData = new MetaData();
		// The lowercase "temperature" and the capitalised "Humidity" both match, so these tests
		// expect sensor types to be matched without regard to case; sensor ids here start at 0.
		assertTrue(metaData.setEnvironmentalSensorName(m_identity, "temperature", 1, "rear-exhaust"));
		assertTrue(metaData.setEnvironmentalSensorName(m_identity, "Humidity", 0, "front-humidity"));
		// The first temperature probe keeps its name, so only the addressed probe changed.
		assertEquals("inlet-temp", agentValue("1.3.6.1.4.1.534.6.6.6.2.2.1.2.0"));
		assertEquals("rear-exhaust", agentValue("1.3.6.1.4.1.534.6.6.6.2.2.1.2.1"));
		assertEquals("front-humidity", agentValue("1.3.6.1.4.1.534.6.6.6.2.4.1.2.0"));
	}

	@Test
	public void capabilitiesAskTheDeviceAboutSensorRenaming() throws Exception {
		assertTrue(new Capabilities().supportsEnvironmentalSensorRenaming(m_identity));
	}

	// Error paths

	@Test
	public void withoutCredentialsDiscoveryAndPollFail() {
		// This replaces the "private" credentials installed in startPlugin while the plug-in is
		// already running.
		PluginHost.installFactories("");
		DiscoverResults results = new Discovery().discover(m_identity, "1.3.6.1.4.1.534.6.6.6");
		assertEquals(Constants.DiscoverStatusEnum.Failed_NoCredentials, results.getDiscoverStatus());
		assertEquals(OperationalStatusTypes.NOAUTH, results.getOperationalStatus());

		// doPoll needs the model name set on the identity, as poll() also does.
		m_identity.setModelName(MODEL);
		assertEquals(Constants.PollStatusEnum.Failed_NoCredentials, new Poller().doPoll(m_identity).getPollStatus());
	}

	@Test
	public void withNoAgentAnsweringDiscoveryReportsNoContactAndNoSensorRenaming() throws Exception {
		// With snmpd stopped, nothing answers on snmp.port, so requests go unanswered; the rule's
		// later stop on the dead process does no harm.
		m_agent.stop();
		DiscoverResults results = new Discovery().discover(m_identity, null);
		assertEquals(Constants.DiscoverStatusEnum.Failed, results.getDiscoverStatus());
		assertEquals(OperationalStatusTypes.NOCONTACT, results.getOperationalStatus());
		assertFalse(new Capabilities().supportsEnvironmentalSensorRenaming(m_identity));
	}

	@Test
	public void anUnknownModelFallsBackToTheDefaultDescriptor() {
		// An unknown model still yields a descriptor, keeping the name asked for as its model.
		PduDescriptor descriptor = new Poller().getStaticPduDescriptor("no-such-model");
		assertEquals("Eaton", descriptor.getUnit().getManufacturer());
		assertEquals("no-such-model", descriptor.getUnit().getModel());
	}

	@Test
	public void aReadOnlyCommunityCannotSwitchAnOutlet() throws Exception {
		PluginHost.installFactories("public");
		try {
			new PowerControl().doOutletStateChange(m_identity, 1, 0);
			fail("switched with a read-only community");
		} catch (PluginApiActionException expected) {
			// The next poll, made with the same read-only community, still shows the outlet on,
			// proving the refused write changed nothing.
			assertEquals(SensorStateType.CLOSED, switchStates(poll()).get(0));
		}
	}

	@Test
	public void outletStatesOtherThanOnAndOffAreRefused() throws Exception {
		try {
			// Only 0 (off) and 1 (on) are accepted states; the poll afterwards proves the refusal
			// wrote nothing.
			new PowerControl().doOutletStateChange(m_identity, 1, 2);
			fail("switched outlet 1 to state 2");
		} catch (IllegalArgumentException expected) {
			assertEquals(SensorStateType.CLOSED, switchStates(poll()).get(0));
		}
	}

	@Test
	public void outletIdsOutOfRangeAreRefused() throws Exception {
		// 0 lies below the first outlet id and 100 above the four outlets; both switching and
		// renaming must throw for each.
		for (int outletId : new int[] { 0, 100 }) {
			try {
				new PowerControl().doOutletStateChange(m_identity, outletId, 1);
				fail("switched outlet " + outletId);
			} catch (IllegalArgumentException expected) {
			}
			try {
				new MetaData().setOutletName(m_identity, outletId, "x");
				fail("renamed outlet " + outletId);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void renamingAnOutletFailsWhenTheAgentKeepsTheOldName() throws Exception {
		// The real agent is stopped to free snmp.port, which stays set, so the fake agent below
		// can bind the same port the plug-in talks to.
		m_agent.stop();
		Snmp agent = agentIgnoringWrites("db-1");
		try {
			// The fake agent accepts the SET but answers the following GET with "db-1", so the
			// test expects setOutletName to report false when the name read back differs.
			assertFalse(new MetaData().setOutletName(m_identity, 2, "db-backup"));
		} finally {
			// Closing in finally frees the port even when the assertion fails.
			agent.close();
		}
	}

	@Test
	public void aDecimalCpuTemperatureIsReadAndAnUnreadableOneLeftOut() throws Exception {
		// restartWith swaps the integer value for a string in a copy of the agent's configuration;
		// "38.5" must be read as a decimal.
		m_agent.restartWith("1.3.1.5.0 integer 38", "1.3.1.5.0 octet_str \"38.5\"");
		assertEquals(38.5, reading(poll().getUnit().getMeters().getTemperatureMeter()), 0.001);
		m_agent.restartWith("1.3.1.5.0 integer 38", "1.3.1.5.0 octet_str \"n/a\"");
		// An unparsable string makes the meter unavailable, while poll() still asserts the poll as
		// a whole succeeded.
		assertFalse(poll().getUnit().getMeters().getTemperatureMeter().isAvailable());
	}

	@Test
	public void unknownSensorTypesAndIdsRenameNothing() throws Exception {
		MetaData metaData = new MetaData();
		// An unknown type and an id with no probe give false rather than throwing; the reads below
		// show neither name changed.
		assertFalse(metaData.setEnvironmentalSensorName(m_identity, "pressure", 0, "x"));
		assertFalse(metaData.setEnvironmentalSensorName(m_identity, "temperature", 7, "x"));
		assertEquals("inlet-temp", agentValue("1.3.6.1.4.1.534.6.6.6.2.2.1.2.0"));
		assertEquals("exhaust-temp", agentValue("1.3.6.1.4.1.534.6.6.6.2.2.1.2.1"));
	}

	/**
	 * Each test polls through here, which fails the test on any status but Success, so callers
	 * always get a descriptor.
	 */
	private PduDescriptor poll() {
		m_identity.setModelName(MODEL);
		PollResults results = new Poller().doPoll(m_identity);
		assertEquals(Constants.PollStatusEnum.Success, results.getPollStatus());
		return results.getPduDescriptor();
	}

	private static double reading(Meter meter) {
		// An unavailable meter fails the test here instead of giving a default reading; only the
		// first reading value is checked.
		assertTrue(meter.isAvailable());
		return meter.getReadingValues(0).getValue();
	}

	private static List<String> outletNames(PduDescriptor descriptor) {
		return descriptor.getOutlets().getOutlet().stream().map(Outlet::getName).collect(Collectors.toList());
	}

	/**
	 * The list follows the descriptor's outlet order, so index 0 is outlet id 1.
	 */
	private static List<SensorStateType> switchStates(PduDescriptor descriptor) {
		return descriptor.getOutlets().getOutlet().stream()
				.map(outlet -> outlet.getSensors().getSwitchStateSensor().getState()).collect(Collectors.toList());
	}

	private static List<String> breakerLabels(PduDescriptor descriptor) {
		return descriptor.getCircuitBreakers().getCircuitBreaker().stream().map(CircuitBreaker::getLabel)
				.collect(Collectors.toList());
	}

	/** An agent on snmp.port that takes every SET and answers every GET with value, as one that ignores writes. */
	private static Snmp agentIgnoringWrites(String value) throws Exception {
		// Binds the loopback port the plug-in was pointed at; this needs the real agent stopped
		// first.
		Snmp agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + System.getProperty("snmp.port"))));
		agent.addCommandResponder(event -> {
			// Cloning keeps the request's ID and variable bindings, so a SET comes back with its
			// own values, which looks to the sender like an accepted write.
			PDU response = (PDU) event.getPDU().clone();
			if (response.getType() == PDU.GET) {
				// Only the first binding of a GET is replaced, which is enough for a single-value
				// read.
				response.get(0).setVariable(new OctetString(value));
			}
			response.setType(PDU.RESPONSE);
			try {
				// The request's state reference routes the response back to the sender.
				event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
						event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
						event.getStateReference(), new StatusInformation());
			} catch (MessageException e) {
				// The responder lambda cannot throw the checked MessageException, so it is
				// wrapped.
				throw new IllegalStateException(e);
			}
		});
		// The transport must be listening before the method returns, or the plug-in's requests
		// would find no receiver.
		agent.listen();
		return agent;
	}

	private String agentValue(String oid) throws Exception {
		Snmp session = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		// Reads go out with the "public" community whatever credentials the test installed, so
		// checks after a rename do not depend on them.
		return new SnmpUtils(session).getOidValue("127.0.0.1", new Credentials("public"), new OID(oid), 0).toString();
	}
}
