/* Stand-in for the Polaris host (the maker's platform, served by no registry): texts for SNMP errors. */
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.PDU;
import org.snmp4j.smi.Null;

public class SnmpErrorUtils {

	public static String getPduErrorMessage(int errorStatus) {
		return "SNMP error " + errorStatus + ": " + PDU.toErrorStatusText(errorStatus);
	}

	/** For an exception value (noSuchObject, noSuchInstance, endOfMibView). */
	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		return "SNMP exception value: " + new Null(syntax);
	}

	public static String getSnmpv3ReportErrorMessage(PDU report) {
		return "SNMPv3 report: " + (report.size() > 0 ? report.get(0).getOid() : "empty");
	}

	/** The text for a message key; a key with no text of its own is its own text. */
	public static I18nMessage getI18nMessage(String key) {
		return new I18nMessage("SNMP_ERROR_TIMEOUT".equals(key) ? "The device did not answer in time" : key);
	}

	public static class I18nMessage {
		private final String m_message;

		I18nMessage(String message) {
			m_message = message;
		}

		public String getMessage() {
			return m_message;
		}
	}
}
