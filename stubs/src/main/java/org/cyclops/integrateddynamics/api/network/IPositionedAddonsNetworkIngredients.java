// Stand-in for Integrated Dynamics' positioned ingredient network: channels of storage at part
// positions.
package org.cyclops.integrateddynamics.api.network;

import java.util.Collection;

import net.neoforged.neoforge.capabilities.BlockCapability;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorage;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorageSlotted;
import org.cyclops.integrateddynamics.api.ingredient.IIngredientPositionsIndex;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.network.IIngredientChannelInsertPreConsumer;

public interface IPositionedAddonsNetworkIngredients<T, M> {
	IngredientComponent<T, M> getComponent();

	INetworkIngredientsChannel<T, M> getChannel(int channel);

	IIngredientComponentStorageSlotted<T, M> getChannelSlotted(int channel);

	IIngredientPositionsIndex<T, M> getChannelIndex(int channel);

	Collection<PartPos> getPositions(int channel);

	Iterable<PartPos> getPositions();

	boolean hasPositions();

	int[] getChannels();

	IIngredientComponentStorage<T, M> getPositionedStorage(PartPos pos);

	long getRateLimit();

	Collection<IIngredientChannelInsertPreConsumer<T>> getInsertPreConsumers();

	<S, C> S getChannelExternal(BlockCapability<S, C> capability, int channel);
}
