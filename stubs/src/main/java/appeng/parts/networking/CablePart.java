// Stand-in for AE2's cable part, in the centre of a cable bus.
package appeng.parts.networking;

import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.parts.AEBasePart;
import appeng.parts.CableBusContainer;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;

public class CablePart extends AEBasePart {
	public CablePart(IPartItem<?> partItem) {
		super(partItem);
	}

	@Override
	public void getBoxes(IPartCollisionHelper boxes) {
		boxes.addBox(6, 6, 6, 10, 10, 10);
	}

	/** The sides the cable model shows a link on. */
	Set<Direction> getConnections() {
		Set<Direction> connections = EnumSet.noneOf(Direction.class);
		for (Direction side : Direction.values()) {
			if (getHost() instanceof CableBusContainer bus && bus.linkedNode(side) != null) {
				connections.add(side);
			}
		}
		return connections;
	}
}
