/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor.types;

public enum OperationalStatusTypes { OK, NOAUTH, NOCONTACT, LOSTCOMM }
