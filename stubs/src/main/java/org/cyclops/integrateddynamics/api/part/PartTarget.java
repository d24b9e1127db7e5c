// Stand-in for Integrated Dynamics' PartTarget: the part's own position and the block it faces.
package org.cyclops.integrateddynamics.api.part;

import org.cyclops.cyclopscore.datastructure.DimPos;

public record PartTarget(PartPos center, PartPos target) {
	public static PartTarget fromCenter(PartPos center) {
		DimPos facing = DimPos.of(center.getPos().getLevelKey(), center.getPos().getBlockPos().relative(center.getSide()));
		return new PartTarget(center, PartPos.of(facing, center.getSide().getOpposite()));
	}

	public PartPos getCenter() {
		return center;
	}
}
