// Stand-in for Integrated Tunnels' fluid network.
package org.cyclops.integratedtunnels.api.network;

import net.neoforged.neoforge.fluids.FluidStack;

import org.cyclops.integrateddynamics.api.network.IPositionedAddonsNetworkIngredients;

public interface IFluidNetwork extends IPositionedAddonsNetworkIngredients<FluidStack, Integer> {
}
