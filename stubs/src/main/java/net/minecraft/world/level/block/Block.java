// Stand-in for Minecraft's Block: a named block with a default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
	public static final Block AIR = new Block("air");
	private final String id;

	public Block(String id) {
		this.id = id;
	}

	public BlockState defaultBlockState() {
		return new BlockState(this, null);
	}

	@Override
	public String toString() {
		return id;
	}
}
