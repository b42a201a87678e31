/* Stand-in for the Polaris host (the maker's platform, served by no registry): its SNMP helpers, over snmp4j. */
package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpUtils {

	private final Snmp m_snmp;

	public SnmpUtils(Snmp snmp) {
		m_snmp = snmp;
	}

	/** An SNMPv2c target for the device; its UDP port is the setting snmp.port (161 by default). */
	public static Target credentialsToTarget(Snmp snmp, Credentials credentials, String ipAddress) {
		CommunityTarget target = new CommunityTarget(
				new UdpAddress(ipAddress + "/" + Integer.getInteger("snmp.port", 161)),
				new OctetString(credentials.getUserName()));
		target.setVersion(SnmpConstants.version2c);
		return target;
	}

	/** Reads may be repeated; a write is sent once and given longer. */
	public static void setTargetTimeoutAndRetries(Target target, SnmpApiConstants.RequestType type) {
		boolean read = type == SnmpApiConstants.RequestType.SNMP_READ;
		target.setTimeout(read ? 1000 : 2000);
		target.setRetries(read ? 1 : 0);
	}

	public static TableUtils getTableWalker(Snmp snmp) {
		return new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
	}

	/** One request of type pduType for all the varbinds' OIDs; answer i is kept under names.get(varbinds[i]). */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType, boolean stripEndOfMib) throws SnmpProtocolException {
		Target target = target(ipAddress, credentials, SnmpApiConstants.RequestType.SNMP_READ);
		PDU request = DefaultPDUFactory.createPDU(target, pduType);
		for (VariableBinding varbind : varbinds) {
			request.add(new VariableBinding(varbind.getOid()));
		}
		PDU response = send(request, target);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < response.size(); i++) {
			if (!stripEndOfMib || !response.get(i).isException()) {
				values.put(names.get(varbinds[i]), response.get(i).getVariable().toString());
			}
		}
		return values;
	}

	/** The exact GET of oid: null where the agent has no such instance. */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int scope) throws SnmpProtocolException {
		return getOidValue(ipAddress, credentials, oid, scope, true, false);
	}

	/**
	 * GET (exact) or GETNEXT of oid. An answer outside the first scope sub-identifiers of oid throws
	 * SnmpResultOutOfScopeException when failOutOfScope, else gives null.
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int scope, boolean exact,
			boolean failOutOfScope) throws SnmpProtocolException {
		Target target = target(ipAddress, credentials, SnmpApiConstants.RequestType.SNMP_READ);
		PDU request = DefaultPDUFactory.createPDU(target, exact ? PDU.GET : PDU.GETNEXT);
		request.add(new VariableBinding(oid));
		VariableBinding answer = send(request, target).get(0);
		if (!answer.isException() && answer.getOid().startsWith(new OID(oid.getValue(), 0, scope))) {
			return answer.getVariable();
		}
		if (failOutOfScope) {
			throw new SnmpResultOutOfScopeException("Answer " + answer + " is outside " + oid);
		}
		return null;
	}

	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable value)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		Target target = target(ipAddress, credentials, SnmpApiConstants.RequestType.SNMP_WRITE);
		PDU request = DefaultPDUFactory.createPDU(target, PDU.SET);
		request.add(new VariableBinding(oid, value));
		send(request, target);
	}

	/** Walks the columns; one row a table index, its bindings in column order. */
	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columns)
			throws SnmpProtocolException {
		Target target = target(ipAddress, credentials, SnmpApiConstants.RequestType.SNMP_READ);
		List<VariableBinding[]> rows = new ArrayList<VariableBinding[]>();
		for (TableEvent event : getTableWalker(m_snmp).getTable(target, columns, null, null)) {
			if (event.isError()) {
				throw new SnmpProtocolException(event.getErrorMessage());
			}
			rows.add(event.getColumns());
		}
		return rows;
	}

	private Target target(String ipAddress, Credentials credentials, SnmpApiConstants.RequestType type) {
		Target target = credentialsToTarget(m_snmp, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, type);
		return target;
	}

	private PDU send(PDU request, Target target) throws SnmpProtocolException {
		ResponseEvent event;
		try {
			event = m_snmp.send(request, target);
		} catch (IOException e) {
			throw new SnmpProtocolException(e.getMessage());
		}
		PDU response = event == null ? null : event.getResponse();
		if (response == null) {
			throw new SnmpProtocolException("SNMP_ERROR_TIMEOUT");
		}
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpProtocolException(SnmpErrorUtils.getPduErrorMessage(response.getErrorStatus()));
		}
		return response;
	}
}
