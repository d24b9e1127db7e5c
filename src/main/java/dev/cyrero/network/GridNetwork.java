/*
 * Runs an Integrated Dynamics network over a snapshot of a cluster of part containers, and lets
 * part updates run only while their AE grid nodes are active in the snapshotted grids. The
 * constructor makes member part ids unique before the base network is built from the cluster.
 * Topology.of captures block entities, block states, containers, parts and grids, and matches
 * compares a fresh snapshot to decide whether this network still holds. Removals and path changes
 * only flag a rebuild, while dispose tears the network down and detaches carriers and containers
 * still pointing to it.
 */
package dev.cyrero.network;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.parts.AEBasePart;

import dev.cyrero.part.IntegratedPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.network.IEnergyConsumingNetworkElement;
import org.cyclops.integrateddynamics.api.network.IFullNetworkListener;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.INetworkElement;
import org.cyclops.integrateddynamics.api.network.IPositionedNetworkElement;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;
import org.cyclops.integrateddynamics.core.network.EnergyNetwork;
import org.cyclops.integrateddynamics.core.network.Network;
import org.cyclops.integrateddynamics.core.path.Cluster;
import org.jetbrains.annotations.Nullable;

/**
 * Integrated Dynamics network over a cluster of part containers, backed by their AE grids.
 */
public final class GridNetwork extends Network {

    /**
     * Snapshot the network was built from; positions, grids and stored block states all come from
     * it.
     */
    private final Topology topology;
    /**
     * Set by removals and path changes; once set, matches fails and no action hosts or storage
     * anchor are reported.
     */
    private boolean rebuildRequired;
    private boolean disposed;
    /**
     * Lets the first tickBridge call pass without an update.
     */
    private boolean firstTick = true;

    GridNetwork(Topology topology) {
        super(prepare(topology));
        this.topology = topology;
        initialize();
    }

    /**
     * Runs before the base constructor, so the cluster is built with unique part ids. A part whose
     * id an earlier member already took keeps regenerating until it draws one not seen so far,
     * then is marked changed. With ids 5, 5, 7 the second 5 is redrawn; if it draws 7, the later
     * part holding 7 is redrawn in turn.
     */
    private static Cluster prepare(Topology topology) {
        Set<Integer> ids = new HashSet<>();
        for (IntegratedPart part : topology.members()) {
            if (!ids.add(part.getIdPartState().getId())) {
                do {
                    part.getIdPartState().generateId();
                } while (!ids.add(part.getIdPartState().getId()));
                part.markChanged();
            }
        }
        return topology.cluster();
    }

    /**
     * Snapshot of the live game state of a cluster.
     */
    record Topology(Cluster cluster, Set<IntegratedPart> members, Set<HostPartContainer> containers,
            Map<DimPos, BlockEntity> entities, Map<DimPos, BlockState> blockStates, Set<IGrid> grids) {
        /**
         * Positions in unloaded levels are skipped; a loaded position without a container still
         * records its block entity and state.
         */
        static Topology of(Cluster cluster) {
            Set<IntegratedPart> members = new LinkedHashSet<>();
            Set<HostPartContainer> containers = Collections.newSetFromMap(new IdentityHashMap<>());
            Set<IGrid> grids = Collections.newSetFromMap(new IdentityHashMap<>());
            Map<DimPos, BlockEntity> entities = new HashMap<>();
            Map<DimPos, BlockState> states = new HashMap<>();
            for (ISidedPathElement side : cluster) {
                DimPos position = side.getPathElement().getPosition();
                Level level = NetworkBridge.loadedLevel(position);
                if (level == null) continue;
                entities.put(position, level.getBlockEntity(position.getBlockPos()));
                states.put(position, level.getBlockState(position.getBlockPos()));
                var container = NetworkBridge.containerAt(position);
                if (container == null) continue;
                containers.add(container);
                IGridNode node = NetworkBridge.hostNode(container);
                // The grid comes from the container's host node, and each side holding an
                // integrated part adds it as a member.
                if (node != null) grids.add(node.getGrid());
                for (Direction direction : Direction.values()) {
                    IntegratedPart part = container.getIntegratedPart(direction);
                    if (part != null) members.add(part);
                }
            }
            return new Topology(cluster, members, containers, entities, states, grids);
        }

        Set<DimPos> positions() {
            return entities.keySet();
        }
    }

    /**
     * Holds only while nothing is flagged, the same member parts and block entities are present,
     * the host grids are the same identity set, and every loaded carrier still points to this
     * network.
     */
    boolean matches(Topology current) {
        return !disposed && !rebuildRequired && topology.members().equals(current.members())
                && topology.entities().equals(current.entities()) && topology.grids().equals(current.grids())
                && ownsCarriers();
    }

    /**
     * Fails on any unloaded position or on a carrier owned by another network; positions without a
     * carrier pass.
     */
    private boolean ownsCarriers() {
        for (DimPos position : topology.positions()) {
            Level level = NetworkBridge.loadedLevel(position);
            if (level == null) return false;
            INetworkCarrier carrier = level.getCapability(Capabilities.NetworkCarrier.BLOCK,
                    position.getBlockPos(), null);
            if (carrier != null && carrier.getNetwork() != this) return false;
        }
        return true;
    }

    Set<DimPos> getPositions() {
        return topology.positions();
    }

    /**
     * Empty once disposed or flagged; otherwise one host per grid, member parts first, then each
     * container's center part from the null side.
     */
    public Collection<IActionHost> getActionHosts() {
        List<IActionHost> hosts = new ArrayList<>();
        if (disposed || rebuildRequired || topology == null) return hosts;
        Set<IGrid> hostedGrids = Collections.newSetFromMap(new IdentityHashMap<>());
        for (IntegratedPart part : topology.members()) addActionHost(part, hosts, hostedGrids);
        for (HostPartContainer container : topology.containers()) {
            if (!container.getHost().getBlockEntity().isRemoved()
                    && container.getHost().getPart(null) instanceof AEBasePart cable) {
                addActionHost(cable, hosts, hostedGrids);
            }
        }
        return hosts;
    }

    /**
     * Adds the part only if its node is active, belongs to a snapshotted grid and has no host yet
     * for that grid, and the part's block entity is not removed.
     */
    private void addActionHost(AEBasePart part, List<IActionHost> hosts, Set<IGrid> hostedGrids) {
        IGridNode node = part.getGridNode();
        if (node != null && node.isActive() && topology.grids().contains(node.getGrid())
                && !part.getHost().getBlockEntity().isRemoved() && hostedGrids.add(node.getGrid())) {
            hosts.add(part);
        }
    }

    @Nullable
    public IGrid getGrid() {
        // Prefers the grid of the first action host; the fallback takes any snapshotted grid, in
        // identity-set iteration order.
        IActionHost host = getActionHost();
        if (host != null && host.getActionableNode() != null) return host.getActionableNode().getGrid();
        if (topology == null || topology.grids().isEmpty()) return null;
        return topology.grids().iterator().next();
    }

    @Nullable
    public IActionHost getActionHost() {
        return getActionHosts().stream().findFirst().orElse(null);
    }

    @Nullable
    public PartPos getStorageAnchor() {
        // Uses the first member part's side in cluster order, else the first container's UP side,
        // else null.
        if (disposed || rebuildRequired || topology == null) return null;
        if (!topology.members().isEmpty()) {
            IntegratedPart part = topology.members().iterator().next();
            return PartPos.of(NetworkBridge.container(part.getHost()).getPosition(), part.getSide());
        }
        if (!topology.containers().isEmpty()) {
            return PartPos.of(topology.containers().iterator().next().getPosition(), Direction.UP);
        }
        return null;
    }

    void requireRebuild() {
        rebuildRequired = true;
    }

    void removePart(IntegratedPart part) {
        // Removes the part's element only when the network holds an equal one, and flags a rebuild
        // either way.
        HostedPartNetworkElement element = new HostedPartNetworkElement(NetworkBridge.container(part.getHost()), part);
        if (getElements().contains(element)) removeNetworkElementPost(element, part.getHost().getBlockEntity().getBlockState());
        requireRebuild();
    }

    @Override
    public synchronized boolean removePathElement(IPathElement pathElement, Direction side,
            BlockState previousState) {
        // Flags this network and the bridge before the base removal runs.
        requireRebuild();
        NetworkBridge.topologyChanged();
        return super.removePathElement(pathElement, side, previousState);
    }

    /**
     * Sets disposed first, so canUpdate refuses every element during teardown. Hosted parts are
     * removed with their host's block state; positioned elements use the snapshotted state only
     * while the same block entity is still there, and are removed without a state otherwise.
     */
    void dispose() {
        disposed = true;
        for (INetworkElement element : new ArrayList<>(getElements())) {
            if (element instanceof HostedPartNetworkElement hosted) {
                removeNetworkElementPost(element, hosted.getHostedPart().getHost().getBlockEntity().getBlockState());
            } else if (element instanceof IPositionedNetworkElement positioned) {
                DimPos position = positioned.getPosition();
                Level level = NetworkBridge.loadedLevel(position);
                if (level != null && level.getBlockEntity(position.getBlockPos()) == topology.entities().get(position)) {
                    removeNetworkElementPost(element, topology.blockStates().get(position));
                } else {
                    removeNetworkElementInternal(element);
                }
            } else {
                removeNetworkElementInternal(element);
            }
        }
        kill();
        // After kill, only carriers and containers that still point to this network are detached.
        for (DimPos position : topology.positions()) {
            Level level = NetworkBridge.loadedLevel(position);
            if (level == null) continue;
            var carrier = level.getCapability(Capabilities.NetworkCarrier.BLOCK, position.getBlockPos(), null);
            if (carrier != null && carrier.getNetwork() == this) carrier.setNetwork(null);
        }
        for (HostPartContainer container : topology.containers()) {
            if (container.getNetwork() == this) container.setNetwork(null);
        }
    }

    void tickBridge() {
        // The first call only clears the flag, so updates start from the second call.
        if (firstTick) {
            firstTick = false;
            return;
        }
        update();
    }

    @Override
    public boolean canUpdate(INetworkElement element) {
        // Hosted parts need an active node on a snapshotted grid, and other elements need at least
        // one action host; listeners other than energy networks may still refuse.
        if (disposed) return false;
        if (element instanceof HostedPartNetworkElement hosted) {
            IGridNode node = hosted.getHostedPart().getGridNode();
            if (node == null || !node.isActive() || !topology.grids().contains(node.getGrid())) return false;
        } else if (getActionHost() == null) {
            return false;
        }
        for (IFullNetworkListener listener : getFullNetworkListeners()) {
            // Energy listeners are bypassed here; energy is reported to the element in postUpdate
            // and onSkipUpdate instead.
            if (listener instanceof EnergyNetwork) continue;
            if (!listener.canUpdate(element)) return false;
        }
        return true;
    }

    @Override
    public void postUpdate(INetworkElement element) {
        for (IFullNetworkListener listener : getFullNetworkListeners()) {
            if (!(listener instanceof EnergyNetwork)) listener.postUpdate(element);
        }
        // Energy consumers are told the update ran with true; onSkipUpdate reports false.
        if (element instanceof IEnergyConsumingNetworkElement energy) energy.postUpdate(this, true);
    }

    @Override
    public void onSkipUpdate(INetworkElement element) {
        for (IFullNetworkListener listener : getFullNetworkListeners()) {
            if (!(listener instanceof EnergyNetwork)) listener.onSkipUpdate(element);
        }
        if (element instanceof IEnergyConsumingNetworkElement energy) energy.postUpdate(this, false);
    }
}
