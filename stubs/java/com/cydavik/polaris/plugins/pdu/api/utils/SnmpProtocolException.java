/* Stand-in for the Polaris host (the maker's platform, served by no registry): an SNMP request failed. */
package com.cydavik.polaris.plugins.pdu.api.utils;

public class SnmpProtocolException extends Exception {

	public SnmpProtocolException(String message) {
		super(message);
	}
}
