// Stand-in for NeoForge's BlockCapability: the providers registered per block entity type are asked
// in order for the block entity at a position; the first non-null answer wins.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
	private final String name;
	private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

	private BlockCapability(String name) {
		this.name = name;
	}

	public static <T> BlockCapability<T, Direction> createSided(String name) {
		return new BlockCapability<>(name);
	}

	@SuppressWarnings("unchecked")
	void register(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
		providers.computeIfAbsent(type, key -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
	}

	public T getCapability(Level level, BlockPos pos, C context) {
		BlockEntity blockEntity = level.getBlockEntity(pos);
		// Only block entity providers exist here, so a position without a block entity gives null;
		// NeoForge also asks providers registered for blocks.
		if (blockEntity != null) {
			for (var provider : providers.getOrDefault(blockEntity.getType(), List.of())) {
				T found = provider.getCapability(blockEntity, context);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
