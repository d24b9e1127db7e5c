// Stand-in for Integrated Dynamics' PartPos: a side of a block in a dimension.
package org.cyclops.integrateddynamics.api.part;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.cyclops.cyclopscore.datastructure.DimPos;

public record PartPos(DimPos pos, Direction side) implements Comparable<PartPos> {
	private static final Comparator<PartPos> ORDER = Comparator.comparing(PartPos::pos)
			.thenComparing(PartPos::side, Comparator.nullsFirst(Comparator.naturalOrder()));

	public static PartPos of(Level level, BlockPos pos, Direction side) {
		return new PartPos(DimPos.of(level, pos), side);
	}

	public static PartPos of(DimPos pos, Direction side) {
		return new PartPos(pos, side);
	}

	public DimPos getPos() {
		return pos;
	}

	public Direction getSide() {
		return side;
	}

	@Override
	public int compareTo(PartPos other) {
		return ORDER.compare(this, other);
	}
}
