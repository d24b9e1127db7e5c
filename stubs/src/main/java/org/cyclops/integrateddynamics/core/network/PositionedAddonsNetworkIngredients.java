// Stand-in for Integrated Dynamics' positioned ingredient network base: its component, insert
// pre-consumers, and a channel seen as a NeoForge handler. Positions, with their storage, are added
// by IT's interface parts, which this host has none of: it has no positions.
package org.cyclops.integrateddynamics.core.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorage;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorageSlotted;
import org.cyclops.integrateddynamics.api.network.IFullNetworkListener;
import org.cyclops.integrateddynamics.api.network.INetworkElement;
import org.cyclops.integrateddynamics.api.network.IPositionedAddonsNetworkIngredients;
import org.cyclops.integrateddynamics.api.part.PartPos;

public abstract class PositionedAddonsNetworkIngredients<T, M> implements IPositionedAddonsNetworkIngredients<T, M>, IFullNetworkListener {
	private final IngredientComponent<T, M> component;
	private final List<IIngredientChannelInsertPreConsumer<T>> insertPreConsumers = new ArrayList<>();

	public PositionedAddonsNetworkIngredients(IngredientComponent<T, M> component) {
		this.component = component;
	}

	@Override
	public IngredientComponent<T, M> getComponent() {
		return component;
	}

	@Override
	public Collection<PartPos> getPositions(int channel) {
		return List.of();
	}

	@Override
	public Iterable<PartPos> getPositions() {
		return List.of();
	}

	@Override
	public boolean hasPositions() {
		return false;
	}

	@Override
	public int[] getChannels() {
		return new int[0];
	}

	@Override
	public IIngredientComponentStorage<T, M> getPositionedStorage(PartPos pos) {
		return null;
	}

	@Override
	public Collection<IIngredientChannelInsertPreConsumer<T>> getInsertPreConsumers() {
		return insertPreConsumers;
	}

	public void addInsertPreConsumer(IIngredientChannelInsertPreConsumer<T> preConsumer) {
		insertPreConsumers.add(preConsumer);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <S, C> S getChannelExternal(BlockCapability<S, C> capability, int channel) {
		// The capability argument is ignored, and the same handler is returned for any capability
		// asked for, unlike Integrated Dynamics, which picks a wrapper that matches the requested
		// capability.
		return (S) new ExternalHandler<>(getChannelSlotted(channel));
	}

	@Override
	public boolean canUpdate(INetworkElement element) {
		return true;
	}

	@Override
	public void postUpdate(INetworkElement element) {
	}

	@Override
	public void onSkipUpdate(INetworkElement element) {
	}

	private record ExternalHandler<T>(IIngredientComponentStorageSlotted<T, ?> storage) implements IItemHandler, IFluidHandler {
		@Override
		public int getSlots() {
			return storage.getSlots();
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return (ItemStack) storage.getSlotContents(slot);
		}

		@Override
		public int getTanks() {
			return storage.getSlots();
		}

		@Override
		public FluidStack getFluidInTank(int tank) {
			return (FluidStack) storage.getSlotContents(tank);
		}
	}
}
