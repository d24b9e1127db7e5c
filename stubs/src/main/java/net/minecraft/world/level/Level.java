// Stand-in for Minecraft's Level: block entities by position, every chunk loaded, no spawn
// protection. Server levels are found by their dimension key, as the server finds them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.extensions.ILevelExtension;

public class Level implements BlockGetter, ILevelExtension {
	private static final Map<ResourceKey<Level>, Level> SERVER_LEVELS = new HashMap<>();
	private final ResourceKey<Level> dimension;
	private final boolean clientSide;
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	/** Item entities spawned in this level. */
	public final List<ItemStack> items = new ArrayList<>();

	public Level(ResourceKey<Level> dimension, boolean clientSide) {
		this.dimension = dimension;
		this.clientSide = clientSide;
		if (!clientSide) {
			SERVER_LEVELS.put(dimension, this);
		}
	}

	public static Level getServerLevel(ResourceKey<Level> dimension) {
		return SERVER_LEVELS.get(dimension);
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public RegistryAccess registryAccess() {
		// Always the empty registry access here, whereas Minecraft's level hands out the server's
		// registries.
		return RegistryAccess.EMPTY;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public boolean hasChunkAt(BlockPos pos) {
		return true;
	}

	public boolean mayInteract(Player player, BlockPos pos) {
		return true;
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockEntity blockEntity = blockEntities.get(pos);
		return blockEntity == null ? Block.AIR.defaultBlockState() : blockEntity.getBlockState();
	}

	/** Places a block entity, replacing what stood there, and tells the neighbours. */
	public void setBlockEntity(BlockEntity blockEntity) {
		removeBlock(blockEntity.getBlockPos(), false);
		blockEntities.put(blockEntity.getBlockPos(), blockEntity);
		blockEntity.setLevel(this);
		blockEntity.onLoad();
		updateNeighborsAt(blockEntity.getBlockPos());
	}

	/**
	 * The moving flag is ignored here, and false only means no block entity stood at pos.
	 */
	public boolean removeBlock(BlockPos pos, boolean moving) {
		BlockEntity removed = blockEntities.remove(pos);
		if (removed == null) {
			return false;
		}
		removed.setRemoved();
		updateNeighborsAt(pos);
		return true;
	}

	public void updateNeighborsAt(BlockPos pos) {
		// Each neighbour gets both neighborChanged and updateShape here; Minecraft's
		// updateNeighborsAt calls only neighborChanged.
		for (Direction side : Direction.values()) {
			BlockEntity neighbor = getBlockEntity(pos.relative(side));
			if (neighbor != null) {
				neighbor.neighborChanged(pos);
				neighbor.updateShape(side.getOpposite());
			}
		}
	}
}
