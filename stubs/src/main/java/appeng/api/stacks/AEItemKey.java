// Stand-in for AE2's AEItemKey: an item with its components.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
	private final Item item;
	private final DataComponentMap components = new DataComponentMap();

	private AEItemKey(ItemStack stack) {
		this.item = stack.getItem();
		this.components.setAll(stack.getComponents());
	}

	public static AEItemKey of(ItemStack stack) {
		return stack.isEmpty() ? null : new AEItemKey(stack);
	}

	public ItemStack toStack(int amount) {
		ItemStack stack = new ItemStack(item, amount);
		stack.applyComponents(components);
		return stack;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AEItemKey key && key.item == item && key.components.equals(components);
	}

	@Override
	public int hashCode() {
		return Objects.hash(item, components);
	}

	@Override
	public String toString() {
		return item.toString();
	}
}
