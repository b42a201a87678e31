/* Stand-in for the Polaris host (the maker's platform, served by no registry): the host could not give what a plug-in asked for. */
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiPersistenceException extends Exception {

	public PluginApiPersistenceException(String message) {
		super(message);
	}

	public PluginApiPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
