// Stand-in for Integrated Dynamics' capabilities.
package org.cyclops.integrateddynamics;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.cyclops.integrateddynamics.api.block.IDynamicLight;
import org.cyclops.integrateddynamics.api.block.IDynamicRedstone;
import org.cyclops.integrateddynamics.api.block.IVariableContainer;
import org.cyclops.integrateddynamics.api.block.cable.ICable;
import org.cyclops.integrateddynamics.api.block.cable.ICableFakeable;
import org.cyclops.integrateddynamics.api.evaluate.IValueInterface;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.INetworkElementProvider;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.PartCapability;
import org.cyclops.integrateddynamics.api.path.IPathElement;

public final class Capabilities {
	public static final class Cable {
		public static final BlockCapability<ICable, Direction> BLOCK = BlockCapability.createSided("cable");
	}

	public static final class CableFakeable {
		public static final BlockCapability<ICableFakeable, Direction> BLOCK = BlockCapability.createSided("cable_fakeable");
	}

	public static final class DynamicLight {
		public static final BlockCapability<IDynamicLight, Direction> BLOCK = BlockCapability.createSided("dynamic_light");
	}

	public static final class DynamicRedstone {
		public static final BlockCapability<IDynamicRedstone, Direction> BLOCK = BlockCapability.createSided("dynamic_redstone");
	}

	public static final class NetworkCarrier {
		public static final BlockCapability<INetworkCarrier, Direction> BLOCK = BlockCapability.createSided("network_carrier");
	}

	public static final class NetworkElementProvider {
		public static final BlockCapability<INetworkElementProvider, Direction> BLOCK = BlockCapability.createSided("network_element_provider");
	}

	public static final class PartContainer {
		public static final BlockCapability<IPartContainer, Direction> BLOCK = BlockCapability.createSided("part_container");
	}

	public static final class PathElement {
		public static final BlockCapability<IPathElement, Direction> BLOCK = BlockCapability.createSided("path_element");
	}

	public static final class ValueInterface {
		public static final BlockCapability<IValueInterface, Direction> BLOCK = BlockCapability.createSided("value_interface");
		public static final PartCapability<IValueInterface> PART = new PartCapability<>("value_interface");
	}

	public static final class VariableContainer {
		public static final BlockCapability<IVariableContainer, Direction> BLOCK = BlockCapability.createSided("variable_container");
		public static final PartCapability<IVariableContainer> PART = new PartCapability<>("variable_container");
	}
}
