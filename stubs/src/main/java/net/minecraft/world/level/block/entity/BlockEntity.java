// Stand-in for Minecraft's BlockEntity, with the load and removal hooks NeoForge adds and the
// neighbour hooks Minecraft routes through the block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
	private final BlockEntityType<?> type;
	private final BlockPos pos;
	private final BlockState state;
	private Level level;
	private boolean removed;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.pos = pos;
		this.state = state;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public BlockPos getBlockPos() {
		return pos;
	}

	public BlockState getBlockState() {
		return state;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved() {
		removed = true;
	}

	public void onLoad() {
	}

	/** A neighbouring block changed (Block.neighborChanged). */
	public void neighborChanged(BlockPos neighbor) {
	}

	/** The neighbour toward side changed shape (Block.updateShape). */
	public void updateShape(Direction side) {
	}
}
