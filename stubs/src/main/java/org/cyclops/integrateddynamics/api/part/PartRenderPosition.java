// Stand-in for Integrated Dynamics' PartRenderPosition: how deep and wide a part sits on its side,
// in block units.
package org.cyclops.integrateddynamics.api.part;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PartRenderPosition {
	private final float depthFactor;
	private final float widthFactor;

	public PartRenderPosition(float depthFactor, float widthFactor) {
		this.depthFactor = depthFactor;
		this.widthFactor = widthFactor;
	}

	public float getDepthFactor() {
		return depthFactor;
	}

	public VoxelShape getBoundingBox(Direction side, CollisionContext context) {
		double low = 0.5 - widthFactor / 2;
		double high = 0.5 + widthFactor / 2;
		double[] min = {low, low, low};
		double[] max = {high, high, high};
		int axis = side.getStepX() != 0 ? 0 : side.getStepY() != 0 ? 1 : 2;
		boolean positive = side.getStepX() + side.getStepY() + side.getStepZ() > 0;
		min[axis] = positive ? 1 - depthFactor : 0;
		max[axis] = positive ? 1 : depthFactor;
		return new VoxelShape(List.of(new AABB(min[0], min[1], min[2], max[0], max[1], max[2])));
	}
}
