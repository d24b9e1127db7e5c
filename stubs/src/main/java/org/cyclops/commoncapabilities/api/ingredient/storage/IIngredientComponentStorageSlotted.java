// Stand-in for Common Capabilities' IIngredientComponentStorageSlotted.
package org.cyclops.commoncapabilities.api.ingredient.storage;

public interface IIngredientComponentStorageSlotted<T, M> extends IIngredientComponentStorage<T, M> {
	int getSlots();

	T getSlotContents(int slot);

	long getMaxQuantity(int slot);

	T insert(int slot, T ingredient, boolean simulate);

	T extract(int slot, long maxQuantity, boolean simulate);
}
