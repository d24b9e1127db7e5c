// Stand-in for the Integrated Dynamics mod as it loads: its cable registers its capabilities.
package org.cyclops.integrateddynamics;

import net.neoforged.bus.api.IEventBus;

import org.cyclops.integrateddynamics.blockentity.BlockEntityMultipartTicking;

public class IntegratedDynamics {
	public IntegratedDynamics(IEventBus modBus) {
		modBus.addListener(BlockEntityMultipartTicking::registerCapabilities);
	}
}
