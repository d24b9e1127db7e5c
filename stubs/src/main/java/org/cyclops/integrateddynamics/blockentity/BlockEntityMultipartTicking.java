// Stand-in for Integrated Dynamics' cable block entity: a cable holding parts on its sides. It links
// to an adjacent cable when both accept. Placing it forms a network there; removing it tells its
// network and forms the networks left beside it again.
package org.cyclops.integrateddynamics.blockentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.cyclopscore.helper.ItemStackHelpers;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.PartStateException;
import org.cyclops.integrateddynamics.api.block.cable.ICable;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.INetworkElement;
import org.cyclops.integrateddynamics.api.network.INetworkElementProvider;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartCapability;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PartTarget;
import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;
import org.cyclops.integrateddynamics.capability.path.SidedPathElement;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;
import org.cyclops.integrateddynamics.core.network.PartNetworkElement;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BlockEntityMultipartTicking extends BlockEntity implements ICable, IPathElement, INetworkCarrier, IPartContainer {
	public static final BlockEntityType<BlockEntityMultipartTicking> TYPE = new BlockEntityType<>("integrateddynamics:multipart_ticking");
	public static final Block BLOCK = new Block("integrateddynamics:cable");
	public static final Item ITEM = new Item("integrateddynamics:cable");
	private final Map<Direction, IPartType<?, ?>> parts = new EnumMap<>(Direction.class);
	private final Map<Direction, IPartState> states = new EnumMap<>(Direction.class);
	private final Set<Direction> disconnected = EnumSet.noneOf(Direction.class);
	private INetwork network;

	public BlockEntityMultipartTicking(BlockPos pos) {
		super(TYPE, pos, BLOCK.defaultBlockState());
	}

	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		event.registerBlockEntity(Capabilities.Cable.BLOCK, TYPE, (cable, side) -> cable);
		event.registerBlockEntity(Capabilities.PathElement.BLOCK, TYPE, (cable, side) -> cable);
		event.registerBlockEntity(Capabilities.NetworkCarrier.BLOCK, TYPE, (cable, side) -> cable);
		event.registerBlockEntity(Capabilities.PartContainer.BLOCK, TYPE, (cable, side) -> cable);
		event.registerBlockEntity(Capabilities.NetworkElementProvider.BLOCK, TYPE,
				(cable, side) -> (INetworkElementProvider) (level, pos) -> cable.createNetworkElements());
	}

	private Collection<INetworkElement> createNetworkElements() {
		List<INetworkElement> elements = new ArrayList<>();
		parts.forEach((side, part) -> elements.add(new PartNetworkElement(part, PartPos.of(getLevel(), getBlockPos(), side))));
		return elements;
	}

	@Override
	public void onLoad() {
		if (!getLevel().isClientSide()) {
			NetworkHelpers.initNetwork(getLevel(), getBlockPos(), null);
		}
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		if (network != null) {
			network.removePathElement(this, null, getBlockState());
		}
		for (Direction side : Direction.values()) {
			BlockPos neighbor = getBlockPos().relative(side);
			if (getLevel().getCapability(Capabilities.PathElement.BLOCK, neighbor, side.getOpposite()) != null) {
				NetworkHelpers.initNetwork(getLevel(), neighbor, side.getOpposite());
			}
		}
	}

	@Override
	public boolean canConnect(ICable connector, Direction side) {
		return side != null && !parts.containsKey(side) && !disconnected.contains(side);
	}

	/** Connections are worked out whenever they are asked for. */
	@Override
	public void updateConnections(boolean markChanged) {
	}

	@Override
	public boolean isConnected(Direction side) {
		ICable other = getLevel().getCapability(Capabilities.Cable.BLOCK, getBlockPos().relative(side), side.getOpposite());
		return other != null && canConnect(other, side) && other.canConnect(this, side.getOpposite());
	}

	@Override
	public void disconnect(Direction side) {
		disconnected.add(side);
	}

	@Override
	public void reconnect(Direction side) {
		disconnected.remove(side);
	}

	@Override
	public ItemStack getItemStack() {
		return new ItemStack(ITEM);
	}

	@Override
	public void destroy() {
		// This removes the whole block, parts included; in Integrated Dynamics a cable that still
		// holds parts only stops being a real cable, and its parts stay in place.
		getLevel().removeBlock(getBlockPos(), false);
	}

	@Override
	public DimPos getPosition() {
		return DimPos.of(getLevel(), getBlockPos());
	}

	@Override
	public Set<ISidedPathElement> getReachableElements() {
		Set<ISidedPathElement> reachable = new LinkedHashSet<>();
		for (Direction side : Direction.values()) {
			IPathElement element = isConnected(side) ? getLevel().getCapability(Capabilities.PathElement.BLOCK,
					getBlockPos().relative(side), side.getOpposite()) : null;
			if (element != null) {
				reachable.add(SidedPathElement.of(element, side.getOpposite()));
			}
		}
		return reachable;
	}

	@Override
	public int compareTo(IPathElement other) {
		return getPosition().compareTo(other.getPosition());
	}

	@Override
	public INetwork getNetwork() {
		return network;
	}

	@Override
	public void setNetwork(INetwork network) {
		this.network = network;
	}

	/** Nothing is saved or sent by this host. */
	@Override
	public void update() {
	}

	@Override
	public Map<Direction, IPartType<?, ?>> getParts() {
		return Map.copyOf(parts);
	}

	@Override
	public boolean hasParts() {
		return !parts.isEmpty();
	}

	@Override
	public <P extends IPartType<P, S>, S extends IPartState<P>> void setPart(Direction side, IPartType<P, S> part, IPartState<P> partState) {
		parts.put(side, part);
		states.put(side, partState);
		NetworkHelpers.initNetwork(getLevel(), getBlockPos(), null);
	}

	@Override
	public <P extends IPartType<P, S>, S extends IPartState<P>> boolean canAddPart(Direction side, IPartType<P, S> part) {
		return side != null && !parts.containsKey(side);
	}

	@Override
	public IPartType getPart(Direction side) {
		return parts.get(side);
	}

	@Override
	public boolean hasPart(Direction side) {
		return parts.containsKey(side);
	}

	@Override
	public IPartType removePart(Direction side, Player player, boolean dropMainElement, boolean saveState) {
		IPartType part = parts.remove(side);
		if (part != null) {
			List<ItemStack> drops = new ArrayList<>();
			part.addDrops(PartTarget.fromCenter(PartPos.of(getLevel(), getBlockPos(), side)), states.remove(side), drops, dropMainElement, saveState);
			for (ItemStack drop : drops) {
				if (player == null) {
					ItemStackHelpers.spawnItemStack(getLevel(), getBlockPos(), drop);
				} else {
					ItemStackHelpers.spawnItemStackToPlayer(getLevel(), getBlockPos(), drop, player);
				}
			}
			NetworkHelpers.initNetwork(getLevel(), getBlockPos(), null);
		}
		return part;
	}

	@Override
	public void setPartState(Direction side, IPartState partState) throws PartStateException {
		getPartState(side);
		states.put(side, partState);
	}

	@Override
	public IPartState getPartState(Direction side) throws PartStateException {
		if (!parts.containsKey(side)) {
			throw new PartStateException(getPosition(), side);
		}
		return states.get(side);
	}

	@Override
	public Direction getWatchingSide(Level level, BlockPos pos, Player player) {
		return player.pick(player.blockInteractionRange(), 1, false) instanceof BlockHitResult hit
				&& hit.getBlockPos().equals(pos) ? hit.getDirection() : null;
	}

	@Override
	public <T> Optional<T> getCapability(PartCapability<T> capability, INetwork network, IPartNetwork partNetwork, PartTarget target) {
		Direction side = target.getCenter().getSide();
		IPartState state = states.get(side);
		return state == null ? Optional.empty() : state.getCapability(parts.get(side), capability, network, partNetwork, target);
	}

	/** The cable is not saved by this host. */
	@Override
	public CompoundTag serializeNBT(HolderLookup.Provider provider) {
		return new CompoundTag();
	}

	@Override
	public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
	}
}
