// Stand-in for Minecraft's Item: items are known by id, so stacks can be read back from NBT.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
	private static final Map<String, Item> BY_ID = new HashMap<>();
	private final String id;

	public Item(String id) {
		this.id = id;
		BY_ID.put(id, this);
	}

	public static Item byId(String id) {
		return BY_ID.get(id);
	}

	public String getId() {
		return id;
	}

	@Override
	public Item asItem() {
		return this;
	}

	public InteractionResult useOn(UseOnContext context) {
		return InteractionResult.PASS;
	}

	@Override
	public String toString() {
		return id;
	}
}
