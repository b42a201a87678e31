/* Stand-in for the Polaris host (the maker's platform, served by no registry): an action on a device failed. */
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiActionException extends Exception {

	public PluginApiActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
