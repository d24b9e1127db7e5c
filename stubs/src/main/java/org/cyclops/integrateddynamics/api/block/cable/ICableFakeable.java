// Stand-in for Integrated Dynamics' ICableFakeable.
package org.cyclops.integrateddynamics.api.block.cable;

public interface ICableFakeable {
	boolean isRealCable();

	void setRealCable(boolean real);
}
