// Stand-in for the Integrated Tunnels mod as it loads: every new ID network gets IT's own item and
// fluid networks.
package org.cyclops.integratedtunnels;

import net.neoforged.bus.api.IEventBus;

import org.cyclops.cyclopscore.modcompat.capabilities.DefaultCapabilityProvider;
import org.cyclops.integrateddynamics.api.network.AttachCapabilitiesEventNetwork;
import org.cyclops.integratedtunnels.core.network.TunnelNetwork;

public class IntegratedTunnels {
	public IntegratedTunnels(IEventBus modBus) {
		modBus.addListener(IntegratedTunnels::attach);
	}

	private static void attach(AttachCapabilitiesEventNetwork event) {
		var items = new TunnelNetwork.Items();
		var fluids = new TunnelNetwork.Fluids();
		event.register(Capabilities.ItemNetwork.NETWORK, new DefaultCapabilityProvider<>(items));
		event.register(Capabilities.FluidNetwork.NETWORK, new DefaultCapabilityProvider<>(fluids));
		event.addFullNetworkListener(items);
		event.addFullNetworkListener(fluids);
	}
}
