/* Stand-in for the Polaris host (the maker's platform, served by no registry): SNMP request kinds. */
package com.cydavik.polaris.plugins.pdu.api.utils;

public class SnmpApiConstants {
	public enum RequestType { SNMP_READ, SNMP_WRITE }
}
