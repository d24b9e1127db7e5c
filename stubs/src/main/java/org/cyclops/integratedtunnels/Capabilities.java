// Stand-in for Integrated Tunnels' capabilities.
package org.cyclops.integratedtunnels;

import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.cyclops.commoncapabilities.api.capability.itemhandler.ISlotlessItemHandler;
import org.cyclops.integrateddynamics.api.network.NetworkCapability;
import org.cyclops.integrateddynamics.api.part.PartCapability;
import org.cyclops.integratedtunnels.api.network.IFluidNetwork;
import org.cyclops.integratedtunnels.api.network.IItemNetwork;

public final class Capabilities {
	public static final class ItemNetwork {
		public static final NetworkCapability<IItemNetwork> NETWORK = new NetworkCapability<>("item_network");
	}

	public static final class ItemHandler {
		public static final NetworkCapability<IItemHandler> NETWORK = new NetworkCapability<>("item_handler");
		public static final PartCapability<IItemHandler> PART = new PartCapability<>("item_handler");
	}

	public static final class SlotlessItemHandler {
		public static final PartCapability<ISlotlessItemHandler> PART = new PartCapability<>("slotless_item_handler");
	}

	public static final class FluidNetwork {
		public static final NetworkCapability<IFluidNetwork> NETWORK = new NetworkCapability<>("fluid_network");
	}

	public static final class FluidHandler {
		public static final NetworkCapability<IFluidHandler> NETWORK = new NetworkCapability<>("fluid_handler");
		public static final PartCapability<IFluidHandler> PART = new PartCapability<>("fluid_handler");
	}

	public static final class EnergyStorage {
		public static final PartCapability<IEnergyStorage> PART = new PartCapability<>("energy_storage");
	}
}
