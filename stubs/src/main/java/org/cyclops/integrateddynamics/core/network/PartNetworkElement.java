// Stand-in for Integrated Dynamics' PartNetworkElement: a part type at a side; each update runs the
// part type on the state found there.
package org.cyclops.integrateddynamics.core.network;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.IPositionedNetworkElement;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;

public class PartNetworkElement<P extends IPartType<P, S>, S extends IPartState<P>> implements IPositionedNetworkElement {
	private final P part;
	private final PartPos center;

	public PartNetworkElement(P part, PartPos center) {
		this.part = part;
		this.center = center;
	}

	@Override
	public DimPos getPosition() {
		return center.getPos();
	}

	public IPartContainer getPartContainer() {
		Level level = center.getPos().getLevel(true);
		return level == null ? null : level.getCapability(Capabilities.PartContainer.BLOCK, center.getPos().getBlockPos(), center.getSide());
	}

	public IPartContainer getPartContainer(BlockState blockState) {
		return getPartContainer();
	}

	public Optional<IPartContainer> getPartContainerOptional() {
		return Optional.ofNullable(getPartContainer());
	}

	@SuppressWarnings("unchecked")
	public S getPartState() {
		return (S) getPartContainer().getPartState(center.getSide());
	}

	public S getPartState(BlockState blockState) {
		return getPartState();
	}

	@SuppressWarnings("unchecked")
	protected S getPartStateOptionalLoaded() {
		return getPartContainerOptional().map(container -> (S) container.getPartState(center.getSide())).orElse(null);
	}

	@Override
	public void update(INetwork network) {
		S state = getPartStateOptionalLoaded();
		if (state != null) {
			part.update(network, NetworkHelpers.getPartNetworkChecked(network), part.getTarget(center, state), state);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PartNetworkElement<?, ?> element && element.part == part && element.center.equals(center);
	}

	@Override
	public int hashCode() {
		return Objects.hash(part, center);
	}
}
