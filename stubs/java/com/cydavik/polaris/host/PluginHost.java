/*
 * Stand-in for the Polaris host's start (the maker's platform, served by no registry). It does the host's part and
 * no more: installs the host's factories, starts the Eaton plug-in, runs one job on it, prints the result, stops it.
 *   usage: PluginHost <ip> <community> <command> [args]
 *   commands: discover | describe | poll | outlet <n> on|off | rename-outlet <n> <name>
 *             | rename-sensor <temperature|humidity> <id> <name> | capabilities
 */
package com.cydavik.polaris.host;

import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;
import com.cydavik.polaris.plugins.pdu.eaton.Activator;
import com.cydavik.polaris.plugins.pdu.eaton.Capabilities;
import com.cydavik.polaris.plugins.pdu.eaton.Discovery;
import com.cydavik.polaris.plugins.pdu.eaton.MetaData;
import com.cydavik.polaris.plugins.pdu.eaton.Poller;
import com.cydavik.polaris.plugins.pdu.eaton.PowerControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class PluginHost {

	private static final OID SYS_OBJECT_ID = new OID("1.3.6.1.2.1.1.2.0");

	/** The host's factories: a device's address and model come from its Identity; its SNMP community is this one. */
	public static void installFactories(final String community) {
		AbstractIdentityFactory.setInstance(new AbstractIdentityFactory() {
			public String getIpAddress(Identity identity) { return identity.getIpAddress(); }
			public String getModelName(Identity identity) { return identity.getModelName(); }
		});
		AbstractAccountFactory.setInstance(new AbstractAccountFactory() {
			public Credentials getCredentials(AccountType type, Identity identity) {
				// No SNMPv3 accounts; an empty community means the host has no credentials for the device
				return type == AccountType.SNMP && community != null && !community.isEmpty() ? new Credentials(community) : null;
			}
		});
		AbstractPduDescriptorFactory.setInstance(new HostPduDescriptorFactory());
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: PluginHost <ip> <community> <command> [args]");
			System.exit(2);
		}
		installFactories(args[1]);
		Activator activator = new Activator();
		activator.start(null);
		boolean failed = false;
		try {
			run(new Identity(args[0]), args[2], Arrays.copyOfRange(args, 3, args.length));
		} catch (Exception e) {
			System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			failed = true;
		} finally {
			activator.stop(null);
		}
		if (failed) {
			System.exit(1);
		}
	}

	private static void run(Identity identity, String command, String[] args) throws Exception {
		switch (command) {
		case "discover":
			discover(identity);
			break;
		case "describe":
			discover(identity);
			print("", "descriptor", new Poller().getDynamicPduDescriptor(identity.getModelName(), identity));
			break;
		case "poll":
			discover(identity);
			print("", "poll", new Poller().doPoll(identity));
			break;
		case "outlet":
			if (!args[1].equals("on") && !args[1].equals("off")) {
				throw new IllegalArgumentException("outlet state must be on or off: " + args[1]);
			}
			new PowerControl().doOutletStateChange(identity, Integer.parseInt(args[0]), args[1].equals("on") ? 1 : 0);
			System.out.println("outlet " + args[0] + " switched " + args[1]);
			break;
		case "rename-outlet":
			System.out.println("renamed: " + new MetaData().setOutletName(identity, Integer.parseInt(args[0]), args[1]));
			break;
		case "rename-sensor":
			System.out.println("renamed: "
					+ new MetaData().setEnvironmentalSensorName(identity, args[0], Integer.parseInt(args[1]), args[2]));
			break;
		case "capabilities":
			Capabilities capabilities = new Capabilities();
			for (Method method : sorted(IPduCapabilities.class.getMethods())) {
				System.out.println(method.getName() + ": " + method.invoke(capabilities, identity));
			}
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + command);
		}
	}

	/** Reads the device's sysObjectID as the host does, then has the plug-in discover it. */
	private static void discover(Identity identity) throws Exception {
		Discovery discovery = new Discovery();
		String sysObjectId = null;
		Credentials credentials = AbstractAccountFactory.getInstance().getCredentials(AccountFactory.AccountType.SNMP, identity);
		if (credentials == null) {
			System.out.println("sysObjectID: not read, no credentials");
		} else {
			try {
				Variable value = new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession())
						.getOidValue(identity.getIpAddress(), credentials, SYS_OBJECT_ID, SYS_OBJECT_ID.size());
				sysObjectId = value == null ? null : value.toString();
			} catch (SnmpProtocolException e) {
				// no answer: discovery goes on without it
			}
			System.out.println(sysObjectId == null ? "sysObjectID: no answer"
					: "sysObjectID: " + sysObjectId + ", supportsSystemObjectId: " + discovery.supportsSystemObjectId(sysObjectId));
		}
		DiscoverResults results = discovery.discover(identity, sysObjectId);
		print("", "discover", results);
		identity.setModelName(results.getModelName());
	}

	/** Prints a value; the platform's own objects and lists are walked through their getters, one line a value. */
	private static void print(String indent, String name, Object value) throws Exception {
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				print(indent, name + "[" + i + "]", list.get(i));
			}
		} else if (value == null || value instanceof Enum || !value.getClass().getName().startsWith("com.cydavik.polaris.")) {
			System.out.println(indent + name + ": " + value);
		} else {
			System.out.println(indent + name + ":");
			for (Method getter : sorted(value.getClass().getMethods())) {
				String property = getter.getName().replaceFirst("^(get|is)", "");
				if (getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class
						&& !property.equals(getter.getName())) {
					print(indent + "  ", Character.toLowerCase(property.charAt(0)) + property.substring(1), getter.invoke(value));
				}
			}
		}
	}

	private static Method[] sorted(Method[] methods) {
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		return methods;
	}
}
