// Stand-in for Cyclops Core's DimPos: a block position in a dimension.
package org.cyclops.cyclopscore.datastructure;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimPos(ResourceKey<Level> levelKey, BlockPos blockPos) implements Comparable<DimPos> {
	private static final Comparator<DimPos> ORDER = Comparator.<DimPos, String>comparing(pos -> pos.levelKey.location())
			.thenComparingInt(pos -> pos.blockPos.getX()).thenComparingInt(pos -> pos.blockPos.getY())
			.thenComparingInt(pos -> pos.blockPos.getZ());

	public static DimPos of(Level level, BlockPos pos) {
		return new DimPos(level.dimension(), pos);
	}

	public static DimPos of(ResourceKey<Level> levelKey, BlockPos pos) {
		return new DimPos(levelKey, pos);
	}

	public BlockPos getBlockPos() {
		return blockPos;
	}

	public ResourceKey<Level> getLevelKey() {
		return levelKey;
	}

	/** The server's level of this dimension; every level here is loaded. */
	public Level getLevel(boolean forceLoad) {
		return Level.getServerLevel(levelKey);
	}

	@Override
	public int compareTo(DimPos other) {
		return ORDER.compare(this, other);
	}
}
