// Stand-in for Integrated Dynamics' IDynamicLight: a light level parts can set.
package org.cyclops.integrateddynamics.api.block;

public interface IDynamicLight {
	void setLightLevel(int level);

	int getLightLevel();
}
