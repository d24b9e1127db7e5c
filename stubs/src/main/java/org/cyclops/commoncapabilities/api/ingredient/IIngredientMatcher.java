// Stand-in for Common Capabilities' IIngredientMatcher.
package org.cyclops.commoncapabilities.api.ingredient;

public interface IIngredientMatcher<T, M> {
	T getEmptyInstance();

	boolean isEmpty(T instance);

	M getExactMatchCondition();

	M getExactMatchNoQuantityCondition();

	boolean matches(T a, T b, M matchCondition);

	long getQuantity(T instance);

	T withQuantity(T instance, long quantity);

	boolean hasCondition(M matchCondition, M searchCondition);

	M withoutCondition(M matchCondition, M searchCondition);
}
