// Stand-in for Integrated Tunnels' item network.
package org.cyclops.integratedtunnels.api.network;

import net.minecraft.world.item.ItemStack;

import org.cyclops.integrateddynamics.api.network.IPositionedAddonsNetworkIngredients;

public interface IItemNetwork extends IPositionedAddonsNetworkIngredients<ItemStack, Integer> {
}
