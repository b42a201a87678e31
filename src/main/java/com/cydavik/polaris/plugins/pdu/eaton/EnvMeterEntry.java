/*
 * Mutable holder for one environmental sensor reading: monitor index, ordinal, identifier, name,
 * type, value and reading time, with -1 or null marking fields that have not been set.
 */
package com.cydavik.polaris.plugins.pdu.eaton;

import java.util.Date;

class EnvMeterEntry {
	final static int TEMP_SENSOR = 1;
	final static int HUMIDITY_SENSOR = 2;
	
	int m_envMonitorIndex = -1;
	int m_ordinal = -1;
	String m_sensorId = null;
	String m_sensorName = null;
	int m_type = -1; 
	double m_value = -1.0;
	Date m_readingTime = null;
	
	public EnvMeterEntry() {}
	
	public void setEnvMonitorIndex(int index) {
		m_envMonitorIndex = index;
	}
	
	public boolean isTempSensor() {
		if ( m_type == TEMP_SENSOR ) {
			return true;
		}
		return false;
	}
	
	public boolean isHumiditySensor() {
		if ( m_type == HUMIDITY_SENSOR ) {
			return true;
		}
		return false;
	}
	
	public void setOrdinal(int ordinal) {
		this.m_ordinal = ordinal;
	}
	
	public void setIdentifier(String id) {
		this.m_sensorId = id;
	}

	public void setName(String name) {
		this.m_sensorName = name;
	}

	public void setValue(double value) {
		this.m_value = value;
	}

	/**
	 * Any value other than TEMP_SENSOR is stored as HUMIDITY_SENSOR, so setType(0) and setType(7)
	 * both yield a humidity sensor. Only an entry whose type was never set keeps -1, and both
	 * is-methods return false for it.
	 */
	public void setType(int sensorType) {
		if ( sensorType == TEMP_SENSOR )
			m_type = TEMP_SENSOR;
		else
			m_type = HUMIDITY_SENSOR;
	}

	public int getOrdinal() {
		return this.m_ordinal;
	}

	public String getIdentifier() {
		return this.m_sensorId;
	}

	public String getName() {
		return this.m_sensorName;
	}
	
	public double getValue() {
		return this.m_value;
	}

	public int getType() {
		return this.m_type;
	}

	public void setReadingTime(Date date) {
		this.m_readingTime = date;
	}

	public Date getReadingTime() {
		return this.m_readingTime;
	}
}
