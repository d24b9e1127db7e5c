// Stand-in for Integrated Tunnels' own item and fluid networks. Their channels gather the storage
// of IT's interface parts, which are not part of this host, so they are not offered here.
package org.cyclops.integratedtunnels.core.network;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorageSlotted;
import org.cyclops.integrateddynamics.api.ingredient.IIngredientPositionsIndex;
import org.cyclops.integrateddynamics.api.network.INetworkIngredientsChannel;
import org.cyclops.integrateddynamics.core.network.PositionedAddonsNetworkIngredients;
import org.cyclops.integratedtunnels.GeneralConfig;
import org.cyclops.integratedtunnels.api.network.IFluidNetwork;
import org.cyclops.integratedtunnels.api.network.IItemNetwork;

public abstract class TunnelNetwork<T> extends PositionedAddonsNetworkIngredients<T, Integer> {
	protected TunnelNetwork(IngredientComponent<T, Integer> component) {
		super(component);
	}

	/**
	 * Any of the three channel calls throws here, whatever channel number is given, whereas in
	 * Integrated Tunnels they return the storage, slotted view and position index of that channel.
	 */
	@Override
	public INetworkIngredientsChannel<T, Integer> getChannel(int channel) {
		throw new UnsupportedOperationException("Integrated Tunnels interfaces are not part of this host");
	}

	@Override
	public IIngredientComponentStorageSlotted<T, Integer> getChannelSlotted(int channel) {
		throw new UnsupportedOperationException("Integrated Tunnels interfaces are not part of this host");
	}

	@Override
	public IIngredientPositionsIndex<T, Integer> getChannelIndex(int channel) {
		throw new UnsupportedOperationException("Integrated Tunnels interfaces are not part of this host");
	}

	public static class Items extends TunnelNetwork<ItemStack> implements IItemNetwork {
		public Items() {
			super(IngredientComponent.ITEMSTACK);
		}

		@Override
		public long getRateLimit() {
			return 64;
		}
	}

	public static class Fluids extends TunnelNetwork<FluidStack> implements IFluidNetwork {
		public Fluids() {
			super(IngredientComponent.FLUIDSTACK);
		}

		@Override
		public long getRateLimit() {
			return GeneralConfig.fluidRateLimit;
		}
	}
}
