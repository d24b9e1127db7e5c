// Stand-in for Minecraft's ItemStack: an item, a count and data components.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);
	private final Item item;
	private int count;
	private final DataComponentMap components = new DataComponentMap();

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	public Item getItem() {
		return item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public boolean isEmpty() {
		return item == null || count <= 0;
	}

	public void shrink(int amount) {
		count -= amount;
	}

	public DataComponentMap getComponents() {
		return components;
	}

	public void applyComponents(DataComponentMap values) {
		components.setAll(values);
	}

	/**
	 * Here EMPTY comes only from a count of zero or less, whereas Minecraft returns EMPTY whenever
	 * this stack itself is empty, whatever count is asked.
	 */
	public ItemStack copyWithCount(int count) {
		ItemStack copy = new ItemStack(item, count);
		copy.applyComponents(components);
		return count <= 0 ? EMPTY : copy;
	}

	/** Saves item and count; components are not saved by this stand-in. */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", item.getId());
		tag.putInt("count", count);
		return tag;
	}

	public static ItemStack parse(CompoundTag tag) {
		return new ItemStack(Item.byId(tag.getString("id")), tag.getInt("count"));
	}

	@Override
	public String toString() {
		return getCount() + " " + item;
	}
}
