/* Stand-in for the Polaris host (the maker's platform, served by no registry): the agent answered with an object outside the one asked for. */
package com.cydavik.polaris.plugins.pdu.api.utils;

public class SnmpResultOutOfScopeException extends SnmpProtocolException {

	public SnmpResultOutOfScopeException(String message) {
		super(message);
	}
}
