// Stand-in for AE2's IPartHost: a block holding a centre cable and parts on its six sides.
package appeng.api.parts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface IPartHost {
	IFacadeContainer getFacadeContainer();

	/** The null side is the centre, where the cable sits. */
	IPart getPart(Direction side);

	boolean canAddPart(ItemStack part, Direction side);

	<T extends IPart> T addPart(IPartItem<T> partItem, Direction side, Player player);

	void removePartFromSide(Direction side);

	void markForUpdate();

	void markForSave();

	void notifyNeighbors();

	BlockEntity getBlockEntity();

	/** The side part whose boxes hold the point (world coordinates), else the centre. */
	default SelectedPart selectPartWorld(Vec3 pos) {
		BlockPos at = getBlockEntity().getBlockPos();
		double x = (pos.x - at.getX()) * 16;
		double y = (pos.y - at.getY()) * 16;
		double z = (pos.z - at.getZ()) * 16;
		for (Direction side : Direction.values()) {
			IPart part = getPart(side);
			if (part == null) {
				continue;
			}
			// The point is turned into the frame the boxes are given in, that of a part facing south.
			double[] p = switch (side) {
				case SOUTH -> new double[] {x, y, z};
				case NORTH -> new double[] {16 - x, y, 16 - z};
				case EAST -> new double[] {16 - z, y, x};
				case WEST -> new double[] {z, y, 16 - x};
				case UP -> new double[] {x, 16 - z, y};
				case DOWN -> new double[] {x, z, 16 - y};
			};
			List<double[]> boxes = new ArrayList<>();
			part.getBoxes((a, b, c, d, e, f) -> boxes.add(new double[] {a, b, c, d, e, f}));
			for (double[] box : boxes) {
				if (p[0] >= box[0] && p[1] >= box[1] && p[2] >= box[2] && p[0] <= box[3] && p[1] <= box[4] && p[2] <= box[5]) {
					return new SelectedPart(part, side);
				}
			}
		}
		return new SelectedPart(getPart(null), null);
	}
}
