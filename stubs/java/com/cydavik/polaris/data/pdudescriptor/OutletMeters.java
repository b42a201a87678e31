/* Stand-in for the Polaris host (the maker's platform, served by no registry): part of its PDU descriptor model. */
package com.cydavik.polaris.data.pdudescriptor;

public class OutletMeters {
	private CurrentMeter m_currentMeter;
	private VoltageMeter m_voltageMeter;
	private ActivePowerMeter m_activePowerMeter;
	private ApparentPowerMeter m_apparentPowerMeter;
	private PowerFactorMeter m_powerFactorMeter;

	public CurrentMeter getCurrentMeter() { return m_currentMeter; }
	public void setCurrentMeter(CurrentMeter currentMeter) { m_currentMeter = currentMeter; }
	public VoltageMeter getVoltageMeter() { return m_voltageMeter; }
	public void setVoltageMeter(VoltageMeter voltageMeter) { m_voltageMeter = voltageMeter; }
	public ActivePowerMeter getActivePowerMeter() { return m_activePowerMeter; }
	public void setActivePowerMeter(ActivePowerMeter activePowerMeter) { m_activePowerMeter = activePowerMeter; }
	public ApparentPowerMeter getApparentPowerMeter() { return m_apparentPowerMeter; }
	public void setApparentPowerMeter(ApparentPowerMeter apparentPowerMeter) { m_apparentPowerMeter = apparentPowerMeter; }
	public PowerFactorMeter getPowerFactorMeter() { return m_powerFactorMeter; }
	public void setPowerFactorMeter(PowerFactorMeter powerFactorMeter) { m_powerFactorMeter = powerFactorMeter; }
}
