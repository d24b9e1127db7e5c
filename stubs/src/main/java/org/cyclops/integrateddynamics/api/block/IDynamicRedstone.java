// Stand-in for Integrated Dynamics' IDynamicRedstone: the redstone output and input parts drive,
// with the scheduled pulse the code counts down.
package org.cyclops.integrateddynamics.api.block;

public interface IDynamicRedstone {
	void setRedstoneLevel(int level, boolean strongPower);

	int getRedstoneLevel();

	boolean isDirect();

	void setAllowRedstoneInput(boolean allow);

	boolean isAllowRedstoneInput();

	void setLastPulseValue(int value);

	int getLastPulseValue();

	void setScheduledPulseRemaining(int ticks);

	int getScheduledPulseRemaining();
}
