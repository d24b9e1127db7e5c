// Stand-in for Integrated Dynamics' PartHelpers: the part type and state at a position.
package org.cyclops.integrateddynamics.core.helper;

import net.minecraft.world.level.Level;

import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartPos;

public final class PartHelpers {
	private PartHelpers() {
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static PartStateHolder<?, ?> getPart(PartPos pos) {
		Level level = pos.getPos().getLevel(true);
		IPartContainer container = level == null ? null
				: level.getCapability(Capabilities.PartContainer.BLOCK, pos.getPos().getBlockPos(), pos.getSide());
		return container == null || !container.hasPart(pos.getSide()) ? null
				: new PartStateHolder(container.getPart(pos.getSide()), container.getPartState(pos.getSide()));
	}

	public static class PartStateHolder<P extends IPartType<P, S>, S extends IPartState<P>> {
		private final P part;
		private final S state;

		public PartStateHolder(P part, S state) {
			this.part = part;
			this.state = state;
		}

		public P getPart() {
			return part;
		}

		public S getState() {
			return state;
		}
	}
}
