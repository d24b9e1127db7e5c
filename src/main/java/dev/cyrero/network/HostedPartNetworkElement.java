/*
 * Wraps one IntegratedPart on a HostPartContainer as an Integrated Dynamics part network element,
 * placed at the container's position and the part's side. Every container lookup returns the fixed
 * container, and every state lookup reads the part's current state. The BlockState arguments are
 * ignored, so nothing is resolved from the world.
 */
package dev.cyrero.network;

import dev.cyrero.part.IntegratedPart;

import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;

import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.network.PartNetworkElement;

final class HostedPartNetworkElement extends PartNetworkElement {
    private final HostPartContainer container;
    private final IntegratedPart part;

    HostedPartNetworkElement(HostPartContainer container, IntegratedPart part) {
        // The position is taken once, at construction, from the container's level, block position
        // and the part's side.
        super(part.getIdPartType(), PartPos.of(container.getPosition(), part.getSide()));
        this.container = container;
        this.part = part;
    }

    IntegratedPart getHostedPart() {
        return this.part;
    }

    @Override
    public IPartContainer getPartContainer() {
        return this.container;
    }

    @Override
    public IPartContainer getPartContainer(BlockState state) {
        return this.container;
    }

    @Override
    public Optional<IPartContainer> getPartContainerOptional() {
        return Optional.of(this.container);
    }

    @Override
    public IPartState getPartState() {
        return this.part.getIdPartState();
    }

    @Override
    public IPartState getPartState(BlockState state) {
        return this.part.getIdPartState();
    }

    @Override
    protected IPartState getPartStateOptionalLoaded() {
        return this.part.getIdPartState();
    }
}
