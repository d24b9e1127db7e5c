// Stand-in for Integrated Dynamics' ingredient channel.
package org.cyclops.integrateddynamics.api.network;

import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorage;
import org.cyclops.integrateddynamics.api.part.PartPos;

public interface INetworkIngredientsChannel<T, M> extends IIngredientComponentStorage<T, M> {
	Iterable<PartPos> findNonFullPositions();

	Iterable<PartPos> findAllPositions();

	Iterable<PartPos> findNonEmptyPositions();

	Iterable<PartPos> findMatchingPositions(T prototype, M matchFlags);

	/** Inserts, with the ingredient as it was before pre-consumers changed it. */
	T insert(T original, T updated, boolean simulate);
}
