// Stand-in for Common Capabilities' IIngredientComponentStorage.
package org.cyclops.commoncapabilities.api.ingredient.storage;

import java.util.Iterator;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;

public interface IIngredientComponentStorage<T, M> extends Iterable<T> {
	IngredientComponent<T, M> getComponent();

	@Override
	Iterator<T> iterator();

	Iterator<T> iterator(T prototype, M matchCondition);

	long getMaxQuantity();

	T insert(T ingredient, boolean simulate);

	T extract(T prototype, M matchCondition, boolean simulate);

	T extract(long maxQuantity, boolean simulate);
}
