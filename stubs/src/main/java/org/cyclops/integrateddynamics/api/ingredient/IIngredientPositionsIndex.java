// Stand-in for Integrated Dynamics' index of ingredients by position.
package org.cyclops.integrateddynamics.api.ingredient;

import java.util.Iterator;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PrioritizedPartPos;

public interface IIngredientPositionsIndex<T, M> extends Iterable<T> {
	IngredientComponent<T, M> getComponent();

	int size();

	@Override
	Iterator<T> iterator();

	Iterator<T> iterator(T instance, M matchCondition);

	boolean contains(T instance);

	boolean contains(T instance, M matchCondition);

	int count(T instance, M matchCondition);

	long getQuantity(T instance);

	Iterator<PartPos> getNonEmptyPositions();

	Iterator<PartPos> getPositions(T instance, M matchFlags);

	void addPosition(T instance, PrioritizedPartPos pos);

	void removePosition(T instance, PrioritizedPartPos pos);
}
