/*
 * Makes a block that holds IPartHost parts look like an Integrated Dynamics cable, part container
 * and path element, so the parts on it can join an Integrated Dynamics network. Only the side
 * parts that are IntegratedPart instances count as Integrated Dynamics parts; other host parts are
 * ignored. Cable links are found by probing neighbouring Cable capabilities and kept in a cached
 * side set, and any change to that set is reported through NetworkBridge on the server. Part
 * placement, state changes and removal all go through the host, then mark the host for saving and
 * client update.
 */
package dev.cyrero.network;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.SelectedPart;
import appeng.parts.networking.CablePart;

import dev.cyrero.part.IntegratedPart;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.cyclopscore.helper.ItemStackHelpers;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.PartStateException;
import org.cyclops.integrateddynamics.api.block.cable.ICable;
import org.cyclops.integrateddynamics.api.block.cable.ICableFakeable;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartCapability;
import org.cyclops.integrateddynamics.api.part.PartTarget;
import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;
import org.jetbrains.annotations.Nullable;

/**
 * One instance wraps one host. The network field is assigned from outside through setNetwork and
 * is only returned by getNetwork.
 */
public final class HostPartContainer implements IPartContainer, INetworkCarrier, ICableFakeable, ICable, IPathElement {
    private final IPartHost host;
    @Nullable
    private INetwork network;
    /**
     * Sides where both this container and the neighbour accept a cable link. Only
     * updateConnections rewrites it, by replacing the whole contents.
     */
    private final Set<Direction> connected = EnumSet.noneOf(Direction.class);

    HostPartContainer(IPartHost host) {
        this.host = host;
    }

    public IPartHost getHost() {
        return this.host;
    }

    /**
     * getPart(null) reads the host's centre slot, so the container acts as a cable only while that
     * slot holds a CablePart.
     */
    public boolean hasCable() {
        return this.host.getPart(null) instanceof CablePart;
    }

    @Override
    public boolean canConnect(ICable other, Direction side) {
        // Refuses other HostPartContainers and null sides. The side must also hold neither a part
        // nor a facade, so placing either on a side blocks the cable link there.
        return !(other instanceof HostPartContainer) && hasCable() && side != null
                && this.host.getPart(side) == null && this.host.getFacadeContainer().getFacade(side) == null;
    }

    /**
     * Rebuilds the set from scratch on every call. A side is kept only when both ends accept the
     * link. Unloaded neighbour chunks are skipped, so probing never loads them. Without a level or
     * a centre cable the result is empty. For example, if only the northern neighbour is a cable
     * and both ends accept, next becomes {NORTH}. The cache, client update and topology notice
     * happen only when the set actually differs.
     */
    public void updateConnections(boolean markChanged) {
        EnumSet<Direction> next = EnumSet.noneOf(Direction.class);
        Level level = this.host.getBlockEntity().getLevel();
        BlockPos pos = this.host.getBlockEntity().getBlockPos();
        if (level != null && hasCable()) {
            for (Direction side : Direction.values()) {
                BlockPos adjacent = pos.relative(side);
                if (!level.hasChunkAt(adjacent)) {
                    continue;
                }
                ICable other = level.getCapability(Capabilities.Cable.BLOCK, adjacent, side.getOpposite());
                if (other != null && canConnect(other, side) && other.canConnect(this, side.getOpposite())) {
                    next.add(side);
                }
            }
        }
        if (!this.connected.equals(next)) {
            this.connected.clear();
            this.connected.addAll(next);
            if (markChanged) {
                this.host.markForUpdate();
            }
            if (level != null && !level.isClientSide()) {
                NetworkBridge.topologyChanged();
            }
        }
    }

    /**
     * Recomputes connections on every query without requesting a client update. It can therefore
     * still trigger topologyChanged as a side effect.
     */
    public boolean isConnected(Direction side) {
        updateConnections(false);
        return this.connected.contains(side);
    }

    public void disconnect(Direction side) {
    }

    public void reconnect(Direction side) {
    }

    public ItemStack getItemStack() {
        return ItemStack.EMPTY;
    }

    public void destroy() {
    }

    @Override
    public Set<ISidedPathElement> getReachableElements() {
        return NetworkBridge.reachableFrom(this);
    }

    @Override
    public int compareTo(IPathElement other) {
        // Path elements are ordered by their DimPos, which is the host block's level and position.
        return getPosition().compareTo(other.getPosition());
    }

    @Nullable
    public IntegratedPart getIntegratedPart(@Nullable Direction side) {
        // Returns null for the centre (null side) and for sides whose part is not an
        // IntegratedPart.
        return side != null && this.host.getPart(side) instanceof IntegratedPart part ? part : null;
    }

    /**
     * Lets each Integrated part turn its state's dirty and update flags into host save and sync
     * requests.
     */
    public void update() {
        for (Direction side : Direction.values()) {
            IntegratedPart part = getIntegratedPart(side);
            if (part != null) {
                part.tickState();
            }
        }
    }

    @Override
    public DimPos getPosition() {
        return DimPos.of(this.host.getBlockEntity().getLevel(), this.host.getBlockEntity().getBlockPos());
    }

    /**
     * Builds a fresh map of only the sides holding Integrated parts, keyed by side and valued by
     * part type. Other host parts are left out.
     */
    public Map<Direction, IPartType<?, ?>> getParts() {
        Map<Direction, IPartType<?, ?>> parts = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            IntegratedPart part = getIntegratedPart(side);
            if (part != null) {
                parts.put(side, part.getIdPartType());
            }
        }
        return parts;
    }

    public boolean hasParts() {
        for (Direction side : Direction.values()) {
            if (hasPart(side)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when canAddPart refuses. After the host places the part with no player, the
     * given state replaces the default state built by the part's constructor. If the host returns
     * anything other than an IntegratedPart, nothing is marked.
     */
    public <P extends IPartType<P, S>, S extends IPartState<P>> void setPart(Direction side, IPartType<P, S> partType,
            IPartState<P> state) {
        if (!canAddPart(side, partType)) {
            return;
        }
        ItemStack stack = new ItemStack(partType.getItem());
        if (stack.getItem() instanceof IPartItem<?> partItem) {
            IPart placed = this.host.addPart(partItem, side, null);
            if (placed instanceof IntegratedPart part) {
                part.setIdPartState(state);
                NetworkBridge.changed(part);
                this.host.markForSave();
                this.host.markForUpdate();
            }
        }
    }

    public <P extends IPartType<P, S>, S extends IPartState<P>> boolean canAddPart(Direction side,
            IPartType<P, S> partType) {
        // A null side would address the centre cable slot, so it is rejected along with occupied
        // sides.
        if (side == null || this.host.getPart(side) != null) {
            return false;
        }
        ItemStack stack = new ItemStack(partType.getItem());
        // The part type's item must be a host part item, and the host gets the final say for that
        // stack on that side.
        return stack.getItem() instanceof IPartItem && this.host.canAddPart(stack, side);
    }

    @Override
    public IPartType getPart(Direction side) {
        IntegratedPart part = getIntegratedPart(side);
        return part == null ? null : part.getIdPartType();
    }

    @Override
    public boolean hasPart(Direction side) {
        return getIntegratedPart(side) != null;
    }

    /**
     * Returns the removed part's type, or null when the side holds no Integrated part. The main
     * drop is added only if requested and the player is absent or not in creative mode. Additional
     * drops are always collected. All drops are gathered before removePartFromSide, while the part
     * is still on the host. Items spawn only server-side: into the player's reach when a player is
     * given, otherwise at the block.
     */
    public IPartType removePart(Direction side, @Nullable Player player, boolean dropMainElement, boolean saveState) {
        IntegratedPart part = getIntegratedPart(side);
        if (part == null) {
            return null;
        }
        IPartType type = part.getIdPartType();
        ArrayList<ItemStack> drops = new ArrayList<>();
        if (dropMainElement && (player == null || !player.isCreative())) {
            part.addPartDrop(drops, saveState);
        }
        part.addAdditionalDrops(drops, saveState);
        this.host.removePartFromSide(side);
        Level level = this.host.getBlockEntity().getLevel();
        BlockPos pos = this.host.getBlockEntity().getBlockPos();
        if (level != null && !level.isClientSide()) {
            for (ItemStack drop : drops) {
                if (player == null) {
                    ItemStackHelpers.spawnItemStack(level, pos, drop);
                } else {
                    ItemStackHelpers.spawnItemStackToPlayer(level, pos, drop, player);
                }
            }
        }
        this.host.markForSave();
        this.host.markForUpdate();
        return type;
    }

    /**
     * Throws PartStateException when the side has no Integrated part, instead of creating one.
     */
    public void setPartState(Direction side, IPartState state) throws PartStateException {
        IntegratedPart part = getIntegratedPart(side);
        if (part == null) {
            throw new PartStateException(getPosition(), side);
        }
        part.setIdPartState(state);
        NetworkBridge.changed(part);
        this.host.markForSave();
        this.host.markForUpdate();
    }

    @Override
    public IPartState getPartState(Direction side) throws PartStateException {
        IntegratedPart part = getIntegratedPart(side);
        if (part == null) {
            throw new PartStateException(getPosition(), side);
        }
        return part.getIdPartState();
    }

    @Nullable
    public Direction getWatchingSide(Level level, BlockPos pos, Player player) {
        // Ray-picks along the player's look direction within their block interaction range, not
        // including fluids. Only a hit on this exact block position is used.
        HitResult hit = player.pick(player.blockInteractionRange(), 1.0f, false);
        if (hit instanceof BlockHitResult blockHit && blockHit.getBlockPos().equals(pos)) {
            SelectedPart selected = this.host.selectPartWorld(blockHit.getLocation());
            // selectPartWorld picks whichever host part lies at the hit point. The side is
            // returned only when that part is an Integrated part.
            return selected.part instanceof IntegratedPart ? selected.side : null;
        }
        return null;
    }

    public <T> Optional<T> getCapability(PartCapability<T> capability, INetwork network, IPartNetwork partNetwork,
            PartTarget target) {
        // The side comes from the target's centre position. The lookup is delegated to that part's
        // state and type, and the result is empty when no Integrated part sits there.
        IntegratedPart part = getIntegratedPart(target.getCenter().getSide());
        return part == null ? Optional.empty() : part.getIdPartState().getCapability(part.getIdPartType(), capability,
                network, partNetwork, target);
    }

    @Override
    @Nullable
    public INetwork getNetwork() {
        return this.network;
    }

    @Override
    public void setNetwork(@Nullable INetwork network) {
        this.network = network;
    }

    @Override
    public boolean isRealCable() {
        // Always reports itself as a real cable. The matching setter ignores its argument.
        return true;
    }

    @Override
    public void setRealCable(boolean realCable) {
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        // Writes an empty tag and reads nothing back. Connections and the network reference live
        // only in memory.
        return new CompoundTag();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
    }
}
