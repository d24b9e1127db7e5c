// Stand-in for Common Capabilities' IngredientComponentCategoryType: a category and its match flag.
package org.cyclops.commoncapabilities.api.ingredient;

public class IngredientComponentCategoryType<T, M, C> {
	private final M matchCondition;

	public IngredientComponentCategoryType(M matchCondition) {
		this.matchCondition = matchCondition;
	}

	public M getMatchCondition() {
		return matchCondition;
	}
}
