// Stand-in for Minecraft's BlockEntityType: the key capability providers are registered under.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
	private final String id;

	public BlockEntityType(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
