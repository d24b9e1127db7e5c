/*
 * Makes AE2 cable bus blocks take part in Integrated Dynamics networks by registering Integrated
 * Dynamics capabilities on the cable bus block entity, each resolved through one cached
 * HostPartContainer per host. Server-side integrated parts are tracked in static state, and each
 * server tick refreshes them, notices AE grid changes, and when something is dirty or a periodic
 * countdown runs out, rebuilds the set of GridNetwork objects. A rebuild runs breadth-first
 * searches over loaded path elements, treating hosts that share an AE grid as linked, and keeps
 * the networks whose topology still matches. Native Integrated Dynamics network creation is
 * intercepted while it touches a host, and positions that drop out of every bridged network are
 * handed back to native initialization.
 */
package dev.cyrero.network;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.parts.IPartHost;
import appeng.core.definitions.AEBlockEntities;
import appeng.parts.AEBasePart;

import dev.cyrero.part.IntegratedPart;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.ILevelExtension;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.block.IDynamicLight;
import org.cyclops.integrateddynamics.api.block.IDynamicRedstone;
import org.cyclops.integrateddynamics.api.block.cable.ICable;
import org.cyclops.integrateddynamics.api.block.cable.ICableFakeable;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.INetworkCarrier;
import org.cyclops.integrateddynamics.api.network.INetworkElement;
import org.cyclops.integrateddynamics.api.network.INetworkElementProvider;
import org.cyclops.integrateddynamics.api.part.IPartContainer;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.PartCapability;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PartTarget;
import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;
import org.cyclops.integrateddynamics.capability.path.SidedPathElement;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;
import org.cyclops.integrateddynamics.core.path.Cluster;
import org.cyclops.integrateddynamics.part.PartTypeConnector;
import org.cyclops.integrateddynamics.part.PartTypeConnectorMonoDirectional;
import org.cyclops.integrateddynamics.part.PartTypeConnectorOmniDirectional;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder; every field below is shared process-wide and reset by stop.
 */
public final class NetworkBridge {
    /**
     * Weak keys on the host block entity and weak values on the container, so a collected
     * container is simply re-created by container(); reads and writes go through the class lock.
     */
    private static final Map<IPartHost, WeakReference<HostPartContainer>> CONTAINERS = new WeakHashMap<>();
    /**
     * Insertion-ordered so tick visits attached parts in attach order; holds server-side parts
     * only.
     */
    private static final Set<IntegratedPart> PARTS = new LinkedHashSet<>();
    /**
     * Last AE grid seen for each part, compared by identity each tick to detect grid changes.
     */
    private static final Map<IntegratedPart, IGrid> PART_GRIDS = new IdentityHashMap<>();
    private static final Set<GridNetwork> NETWORKS = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Filled only while rebuilding is true and cleared at the start and end of rebuild, so grid
     * host lists are never reused across rebuilds.
     */
    private static final Map<IGrid, List<HostPartContainer>> GRID_HOSTS = new IdentityHashMap<>();
    /**
     * Set by any change that needs a rebuild; cleared at the start of rebuild, so changes raised
     * during a rebuild stay pending for the next tick.
     */
    private static boolean dirty;
    /**
     * True only inside rebuild; enables the GRID_HOSTS cache and stops deferNativeInitialization
     * from requesting another network rebuild.
     */
    private static boolean rebuilding;
    /**
     * True only around the native initNetwork call in releaseNativePositions, so
     * deferNativeInitialization lets that call run natively.
     */
    private static boolean releasingNative;
    /**
     * Ticks left before a periodic rebuild even when nothing is dirty; reset to 20 after each
     * rebuild.
     */
    private static int discoveryCountdown;

    private NetworkBridge() {
    }

    /**
     * Keys the cache by the host's block entity, so every IPartHost view of the same block gets
     * the same container; a new one is made when none exists or its weak reference was cleared.
     */
    public static synchronized HostPartContainer container(IPartHost host) {
        host = (IPartHost) host.getBlockEntity();
        var stored = CONTAINERS.get(host);
        var container = stored == null ? null : stored.get();
        if (container == null) {
            container = new HostPartContainer(host);
            CONTAINERS.put(host, new WeakReference<>(container));
        }
        return container;
    }

    /**
     * Every cable bus capability resolves to the host's container, except that Cable is exposed
     * only when the host has a cable and PathElement only when it has a cable or parts, so
     * Integrated Dynamics sees no path through an empty host.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.PartContainer.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> container(host));
        event.registerBlockEntity(Capabilities.NetworkCarrier.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> container(host));
        event.registerBlockEntity(Capabilities.Cable.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> container(host).hasCable() ? container(host) : null);
        event.registerBlockEntity(Capabilities.PathElement.BLOCK, AEBlockEntities.CABLE_BUS.get(), (host, context) -> {
            var container = container(host);
            return container.hasCable() || container.hasParts() ? container : null;
        });
        event.registerBlockEntity(Capabilities.NetworkElementProvider.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> (world, pos) -> {
                    var container = container(host);
                    var elements = new ArrayList<INetworkElement>();
                    for (var direction : Direction.values()) {
                        var part = container.getIntegratedPart(direction);
                        if (part != null) {
                            elements.add(new HostedPartNetworkElement(container, part));
                        }
                    }
                    return elements;
                });
        event.registerBlockEntity(Capabilities.CableFakeable.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> container(host));
        // The capability context is the side; the result is the integrated part on that side, or
        // null when there is none.
        event.registerBlockEntity(Capabilities.DynamicRedstone.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> container(host).getIntegratedPart(context));
        event.registerBlockEntity(Capabilities.DynamicLight.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (host, context) -> container(host).getIntegratedPart(context));
        registerPartCapability(event, Capabilities.ValueInterface.BLOCK, Capabilities.ValueInterface.PART);
        registerPartCapability(event, Capabilities.VariableContainer.BLOCK, Capabilities.VariableContainer.PART);
        registerPartCapability(event, net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                org.cyclops.integratedtunnels.Capabilities.ItemHandler.PART);
        registerPartCapability(event,
                org.cyclops.commoncapabilities.api.capability.Capabilities.SlotlessItemHandler.BLOCK,
                org.cyclops.integratedtunnels.Capabilities.SlotlessItemHandler.PART);
        registerPartCapability(event, net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK,
                org.cyclops.integratedtunnels.Capabilities.FluidHandler.PART);
        registerPartCapability(event, net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK,
                org.cyclops.integratedtunnels.Capabilities.EnergyStorage.PART);
    }

    /**
     * Forwards a sided block capability to the part capability of the part on that side, through
     * the container's current network; a null side, no network, or no part on that side yields
     * null. For example, an item handler query on the north face reaches only the part mounted
     * north.
     */
    private static <T> void registerPartCapability(RegisterCapabilitiesEvent event,
                                                   BlockCapability<T, Direction> block,
                                                   PartCapability<T> part) {
        event.registerBlockEntity(block, AEBlockEntities.CABLE_BUS.get(), (host, side) -> {
            var container = container(host);
            var network = container.getNetwork();
            if (side == null || network == null || !container.hasPart(side)) {
                return null;
            }
            return container.getCapability(part, network, NetworkHelpers.getPartNetworkChecked(network),
                    PartTarget.fromCenter(PartPos.of(host.getLevel(), host.getBlockPos(), side))).orElse(null);
        });
    }

    /**
     * Only server-side parts are tracked, and PARTS.add returning false makes a repeated attach a
     * no-op; calling container() registers the host in CONTAINERS so the next rebuild can find it.
     */
    public static void attach(IntegratedPart part) {
        if (!part.getHost().getBlockEntity().getLevel().isClientSide() && PARTS.add(part)) {
            container(part.getHost());
            dirty = true;
        }
    }

    /**
     * Removes the part from its bridged network before forgetting its grid, then flags a rebuild;
     * detaching a part that was never attached does nothing.
     */
    public static void detach(IntegratedPart part) {
        if (PARTS.remove(part)) {
            if (networkFor(part) instanceof GridNetwork network) {
                network.removePart(part);
            }
            PART_GRIDS.remove(part);
            dirty = true;
        }
    }

    /**
     * Parts not attached through attach are ignored.
     */
    public static void changed(IntegratedPart part) {
        if (PARTS.contains(part)) {
            dirty = true;
        }
    }

    /**
     * Forwards to ConnectorBridge too, so connector state is refreshed alongside the bridge.
     */
    public static void topologyChanged() {
        dirty = true;
        ConnectorBridge.topologyChanged();
    }

    /**
     * Besides the global rebuild flag, asks the part's current bridged network to rebuild itself.
     */
    public static void stateChanged(IntegratedPart part) {
        if (PARTS.contains(part)) {
            if (networkFor(part) instanceof GridNetwork network) {
                network.requireRebuild();
            }
            dirty = true;
        }
    }

    @Nullable
    static HostPartContainer containerAt(DimPos position) {
        // Checks chunk presence first, so no block entity lookup is made in an unloaded chunk.
        var level = loadedLevel(position);
        if (level == null) {
            return null;
        }
        return level.getBlockEntity(position.getBlockPos()) instanceof IPartHost host ? container(host) : null;
    }

    @Nullable
    static Level loadedLevel(DimPos position) {
        // Null when the level is absent or the chunk at the position is not loaded; most searches
        // below use this to stay inside loaded chunks.
        var level = position.getLevel(true);
        return level == null || !level.hasChunkAt(position.getBlockPos()) ? null : level;
    }

    @Nullable
    public static INetwork networkFor(IntegratedPart part) {
        return container(part.getHost()).getNetwork();
    }

    @Nullable
    static IGrid gridFor(IntegratedPart part) {
        // Null when the part has no AE grid node yet.
        var node = part.getGridNode();
        return node == null ? null : node.getGrid();
    }

    @Nullable
    static IGridNode hostNode(HostPartContainer host) {
        // Prefers the center cable's node; otherwise takes the first integrated part with a node,
        // in Direction order, and null if none has one.
        if (host.getHost().getPart(null) instanceof AEBasePart cable && cable.getGridNode() != null) {
            return cable.getGridNode();
        }
        for (var side : Direction.values()) {
            var part = host.getIntegratedPart(side);
            if (part != null && part.getGridNode() != null) {
                return part.getGridNode();
            }
        }
        return null;
    }

    /**
     * Collects the distinct loaded server-side hosts of every AE part on the grid, deduplicated by
     * identity because one host can own several nodes.
     */
    private static List<HostPartContainer> hostsForGrid(IGrid grid) {
        // During a rebuild each host of the same grid asks for this list, so it is computed once
        // per grid and reused.
        if (rebuilding && GRID_HOSTS.containsKey(grid)) {
            return GRID_HOSTS.get(grid);
        }
        var hostBlocks = Collections.newSetFromMap(new IdentityHashMap<IPartHost, Boolean>());
        var hosts = new ArrayList<HostPartContainer>();
        for (var node : grid.getNodes()) {
            if (node.getOwner() instanceof AEBasePart part && part.getHost() != null) {
                var host = (IPartHost) part.getHost().getBlockEntity();
                var blockEntity = host.getBlockEntity();
                if (!blockEntity.isRemoved()
                        && blockEntity.getLevel() != null
                        && !blockEntity.getLevel().isClientSide()
                        && blockEntity.getLevel().hasChunkAt(blockEntity.getBlockPos())
                        && hostBlocks.add(host)) {
                    hosts.add(container(host));
                }
            }
        }
        // Sorting by position makes every host of the grid agree on which host comes first.
        hosts.sort(Comparator.comparing(HostPartContainer::getPosition));
        if (rebuilding) {
            GRID_HOSTS.put(grid, hosts);
        }
        return hosts;
    }

    static Set<ISidedPathElement> reachableFrom(HostPartContainer host) {
        var result = new LinkedHashSet<ISidedPathElement>();
        var level = loadedLevel(host.getPosition());
        if (level == null) {
            return result;
        }
        // Refreshes connection state before isConnected is read for each side.
        host.updateConnections(false);
        for (var side : Direction.values()) {
            if (!host.isConnected(side)) {
                continue;
            }
            var neighbor = host.getPosition().getBlockPos().relative(side);
            if (!level.hasChunkAt(neighbor)) {
                continue;
            }
            // The neighbor is queried from its own point of view, so the side is reversed; a host
            // facing east queries the neighbor's west face.
            var element = level.getCapability(Capabilities.PathElement.BLOCK, neighbor, side.getOpposite());
            if (element != null) {
                result.add(SidedPathElement.of(element, side.getOpposite()));
            }
        }
        // Hosts sharing an AE grid are linked through the first host in position order.
        var node = hostNode(host);
        if (node != null) {
            var hosts = hostsForGrid(node.getGrid());
            if (!hosts.isEmpty()) {
                // The first host links to every other host and each other host links only back to
                // the first, so hosts A, B, C give A→B, A→C, B→A and C→A, enough for a
                // breadth-first search from any of them to reach all three. The null side marks a
                // link that is not a physical face.
                if (hosts.getFirst() == host) {
                    for (var remote : hosts) {
                        if (remote != host) {
                            result.add(SidedPathElement.of(remote, null));
                        }
                    }
                } else {
                    result.add(SidedPathElement.of(hosts.getFirst(), null));
                }
            }
        }
        addPartPaths(result, host.getPosition(), host);
        return result;
    }

    /**
     * Adds the far ends of connector parts held by the container; the connector state's position
     * is set first so it matches where the part actually sits.
     */
    private static void addPartPaths(Set<ISidedPathElement> result, DimPos position, IPartContainer parts) {
        for (var side : Direction.values()) {
            if (!parts.hasPart(side)) {
                continue;
            }
            var state = parts.getPartState(side);
            var current = PartPos.of(position, side);
            if (state instanceof PartTypeConnector.State<?> typedState) {
                typedState.setPosition(current);
            }
            if (state instanceof PartTypeConnectorMonoDirectional.State connector) {
                if (connector.hasTarget()) {
                    // The target is offset blocks out along the side, facing back; a connector on
                    // the east face with offset 5 at x=10 targets x=15 on its west face.
                    var target = PartPos.of(DimPos.of(position.getLevelKey(), position.getBlockPos().relative(side, connector.getOffset())), side.getOpposite());
                    var targetLevel = loadedLevel(target.getPos());
                    if (targetLevel != null) {
                        var targetParts = targetLevel.getCapability(Capabilities.PartContainer.BLOCK, target.getPos().getBlockPos(), target.getSide());
                        if (targetParts != null && targetParts.hasPart(target.getSide())
                                && targetParts.getPartState(target.getSide()) instanceof PartTypeConnectorMonoDirectional.State remote
                                && remote.getOffset() == connector.getOffset()) {
                            addLoadedPath(result, target);
                        }
                    }
                }
            } else if (state instanceof PartTypeConnectorOmniDirectional.State connector && connector.hasConnectorId()) {
                // Links to every loaded endpoint in the same group except this connector itself.
                for (var endpoint : PartTypeConnectorOmniDirectional.LOADED_GROUPS.getPositions(connector.getGroupId())) {
                    if (!endpoint.equals(current)) {
                        addLoadedPath(result, endpoint);
                    }
                }
            }
        }
    }

    /**
     * Skips silently when the position's chunk is not loaded or it exposes no path element.
     */
    private static void addLoadedPath(Set<ISidedPathElement> result, PartPos position) {
        var level = loadedLevel(position.getPos());
        if (level == null) {
            return;
        }
        var element = level.getCapability(Capabilities.PathElement.BLOCK, position.getPos().getBlockPos(), position.getSide());
        if (element != null) {
            result.add(SidedPathElement.of(element, position.getSide()));
        }
    }

    /**
     * Hosts use reachableFrom. Other elements that are not cables report their own reachable
     * elements. Cables are expanded here using only loaded neighbors where both cables agree to
     * connect, plus any connector parts at that position.
     */
    private static Set<ISidedPathElement> loadedReachable(IPathElement element) {
        if (element instanceof HostPartContainer host) {
            return reachableFrom(host);
        }
        var position = element.getPosition();
        var level = loadedLevel(position);
        if (level == null) {
            return Set.of();
        }
        var cable = level.getCapability(Capabilities.Cable.BLOCK, position.getBlockPos(), null);
        if (cable == null) {
            return element.getReachableElements();
        }
        var result = new LinkedHashSet<ISidedPathElement>();
        for (var side : Direction.values()) {
            var neighbor = position.getBlockPos().relative(side);
            if (!level.hasChunkAt(neighbor)) {
                continue;
            }
            var other = level.getCapability(Capabilities.Cable.BLOCK, neighbor, side.getOpposite());
            if (other != null && cable.canConnect(other, side) && other.canConnect(cable, side.getOpposite())) {
                addLoadedPath(result, PartPos.of(level, neighbor, side.getOpposite()));
            }
        }
        var parts = level.getCapability(Capabilities.PartContainer.BLOCK, position.getBlockPos(), null);
        if (parts != null) {
            addPartPaths(result, position, parts);
        }
        return result;
    }

    /**
     * Breadth-first search keyed by position, so each block joins the cluster at most once even
     * when reached through several elements or sides; elements in unloaded chunks are skipped both
     * when queued and when dequeued.
     */
    private static Cluster connectedCluster(IPathElement start) {
        var cluster = new Cluster();
        var visited = new HashSet<DimPos>();
        var queue = new ArrayDeque<IPathElement>();
        queue.add(start);
        while (!queue.isEmpty()) {
            var element = queue.removeFirst();
            var position = element.getPosition();
            if (position == null || loadedLevel(position) == null || !visited.add(position)) {
                continue;
            }
            cluster.add(SidedPathElement.of(element, null));
            for (var neighbor : loadedReachable(element)) {
                var next = neighbor.getPathElement();
                if (next != null && next.getPosition() != null && loadedLevel(next.getPosition()) != null) {
                    queue.add(next);
                }
            }
        }
        return cluster;
    }

    // Returns null to let the native initialization proceed, otherwise the bridged network (possibly empty).
    @Nullable
    public static Optional<INetwork> deferNativeInitialization(ILevelExtension level, BlockPos position, Direction side) {
        // A null result lets native initialization run; that happens while releasingNative is set,
        // on the client, in an unloaded chunk, or when the position has no path element.
        if (releasingNative || !(level instanceof Level world) || world.isClientSide() || !world.hasChunkAt(position)) {
            return null;
        }
        var element = level.getCapability(Capabilities.PathElement.BLOCK, position, side);
        if (element == null) {
            return null;
        }
        // The cluster touches the bridge when any member is a cable bus host; existing ends as the
        // last live bridged network found among those hosts.
        var cluster = connectedCluster(element);
        GridNetwork existing = null;
        boolean touchesMe = false;
        for (var edge : cluster) {
            var host = containerAt(edge.getPathElement().getPosition());
            if (host == null) {
                continue;
            }
            touchesMe = true;
            if (host.getNetwork() instanceof GridNetwork network && !network.isKilled()) {
                existing = network;
            }
        }
        if (!touchesMe) {
            return null;
        }
        // Marks the topology dirty so the next tick rebuilds; a rebuild request on the existing
        // network is skipped during a rebuild, which is already recomputing networks. Returning an
        // empty Optional blocks the native network even when no bridged network exists yet.
        topologyChanged();
        if (!rebuilding && existing != null) {
            existing.requireRebuild();
        }
        return Optional.ofNullable(existing);
    }

    /**
     * Breadth-first search from a connector endpoint along mutually connecting cables, collecting
     * the AE grid node of each host reached; the search stops at hosts instead of passing through
     * them, and the identity set drops duplicate nodes.
     */
    public static Collection<IGridNode> physicalAnchors(PartPos endpoint) {
        var anchors = Collections.newSetFromMap(new IdentityHashMap<IGridNode, Boolean>());
        var visited = new HashSet<DimPos>();
        var queue = new ArrayDeque<DimPos>();
        queue.add(endpoint.getPos());
        while (!queue.isEmpty()) {
            var position = queue.removeFirst();
            var level = loadedLevel(position);
            if (level == null || !visited.add(position)) {
                continue;
            }
            var host = containerAt(position);
            if (host != null) {
                // At the endpoint's own block, the integrated part on the endpoint's side is
                // preferred; otherwise, or when there is no such part, the host's node is used.
                var hosted = position.equals(endpoint.getPos()) ? host.getIntegratedPart(endpoint.getSide()) : null;
                var node = hosted == null ? hostNode(host) : hosted.getGridNode();
                if (node != null) {
                    anchors.add(node);
                }
                continue;
            }
            var cable = level.getCapability(Capabilities.Cable.BLOCK, position.getBlockPos(), null);
            if (cable == null) {
                continue;
            }
            for (var side : Direction.values()) {
                var neighbor = position.getBlockPos().relative(side);
                if (!level.hasChunkAt(neighbor)) {
                    continue;
                }
                var other = level.getCapability(Capabilities.Cable.BLOCK, neighbor, side.getOpposite());
                if (other != null && cable.canConnect(other, side) && other.canConnect(cable, side.getOpposite())) {
                    queue.add(DimPos.of(level, neighbor));
                }
            }
        }
        return anchors;
    }

    /**
     * Lists every side holding a connector part at the loaded positions of every bridged network;
     * the set removes positions shared by networks.
     */
    public static Collection<PartPos> connectorEndpoints() {
        var result = new HashSet<PartPos>();
        for (var network : NETWORKS) {
            for (var position : network.getPositions()) {
                var level = loadedLevel(position);
                if (level == null) {
                    continue;
                }
                var parts = level.getCapability(Capabilities.PartContainer.BLOCK, position.getBlockPos(), null);
                if (parts == null) {
                    continue;
                }
                for (var side : Direction.values()) {
                    if (parts.hasPart(side) && parts.getPart(side) instanceof PartTypeConnector) {
                        result.add(PartPos.of(position, side));
                    }
                }
            }
        }
        return result;
    }

    public static void tick(ServerTickEvent.Post event) {
        // Iterates over a copy because detach removes from PARTS during the loop.
        for (var part : new ArrayList<>(PARTS)) {
            if (part.getHost().getBlockEntity().isRemoved()) {
                detach(part);
                continue;
            }
            part.tickBeforeNetwork();
            var grid = gridFor(part);
            // A part whose grid differs from the last recorded one, including a change to or from
            // null, forces a rebuild.
            if (PART_GRIDS.get(part) != grid) {
                PART_GRIDS.put(part, grid);
                dirty = true;
            }
        }
        ConnectorBridge.tick();
        // The countdown is decremented only when dirty is false, because of short-circuiting. From
        // 20 it reads 20 down to 1 without rebuilding and rebuilds when it reads 0, so an idle
        // bridge rebuilds every 21st tick.
        if (dirty || discoveryCountdown-- <= 0) {
            rebuild();
            discoveryCountdown = 20;
        }
        // Iterates over a copy of the network set and checks shouldWork per network; crashed
        // networks are not ticked.
        for (var network : new ArrayList<>(NETWORKS)) {
            if (NetworkHelpers.shouldWork() && !network.isCrashed()) {
                network.tickBridge();
            }
        }
        // Identity set so a host carrying several parts is updated once per tick.
        var endpoints = Collections.newSetFromMap(new IdentityHashMap<IPartHost, Boolean>());
        for (var part : PARTS) {
            if (endpoints.add(part.getHost())) {
                container(part.getHost()).update();
            }
        }
    }

    private static void rebuild() {
        dirty = false;
        rebuilding = true;
        GRID_HOSTS.clear();
        try {
            // Candidate hosts are loaded server-side hosts with an AE node. Keys are copied
            // because container() can add entries to the weak map while it is being walked.
            var hosts = Collections.newSetFromMap(new IdentityHashMap<HostPartContainer, Boolean>());
            synchronized (NetworkBridge.class) {
                for (var key : new ArrayList<>(CONTAINERS.keySet())) {
                    var blockEntity = key.getBlockEntity();
                    if (blockEntity.getLevel() != null
                            && !blockEntity.getLevel().isClientSide()
                            && !blockEntity.isRemoved()
                            && blockEntity.getLevel().hasChunkAt(blockEntity.getBlockPos())
                            && hostNode(container(key)) != null) {
                        hosts.add(container(key));
                    }
                }
            }

            var discovered = new ArrayList<GridNetwork.Topology>();
            var seenPositions = new HashSet<DimPos>();
            for (var host : hosts) {
                // A host already covered by an earlier component is skipped, so each connected
                // component yields one topology.
                if (seenPositions.contains(host.getPosition())) {
                    continue;
                }
                var component = connectedCluster(host);
                var topology = GridNetwork.Topology.of(component);
                seenPositions.addAll(topology.positions());
                discovered.add(topology);
            }
            var oldPositions = new HashSet<DimPos>();
            // Networks matching no discovered topology are disposed and their positions
            // remembered; matching networks are kept as they are.
            for (var network : new ArrayList<>(NETWORKS)) {
                var surviving = discovered.stream().anyMatch(network::matches);
                if (!surviving) {
                    oldPositions.addAll(network.getPositions());
                    network.dispose();
                    NETWORKS.remove(network);
                }
            }
            // Only topologies without a matching network get a new GridNetwork, so an unchanged
            // topology keeps its existing network.
            for (var topology : discovered) {
                if (NETWORKS.stream().noneMatch(network -> network.matches(topology))) {
                    NETWORKS.add(new GridNetwork(topology));
                }
            }
            // Positions still covered by some new topology stay bridged; only the rest are handed
            // back to native initialization.
            oldPositions.removeAll(seenPositions);
            releaseNativePositions(oldPositions);
        } finally {
            // Runs even if discovery throws, so the cache is never left active outside a rebuild.
            rebuilding = false;
            GRID_HOSTS.clear();
        }
    }

    /**
     * For each released position that is not itself a host, clusters its loaded component and
     * marks every member visited, so each component is initialized at most once. Native
     * initialization runs only when no member is a cable bus host.
     */
    private static void releaseNativePositions(Set<DimPos> released) {
        var visited = new HashSet<DimPos>();
        for (var position : released) {
            var level = loadedLevel(position);
            if (level == null || !visited.add(position) || containerAt(position) != null) {
                continue;
            }
            var element = level.getCapability(Capabilities.PathElement.BLOCK, position.getBlockPos(), null);
            if (element == null) {
                continue;
            }
            var component = connectedCluster(element);
            boolean touchesMe = false;
            for (var edge : component) {
                var current = edge.getPathElement().getPosition();
                visited.add(current);
                if (containerAt(current) != null) {
                    touchesMe = true;
                }
            }
            if (!touchesMe) {
                // While set, deferNativeInitialization returns null, so this call creates a native
                // network instead of being redirected back to the bridge.
                releasingNative = true;
                try {
                    NetworkHelpers.initNetwork(level, position.getBlockPos(), null);
                } finally {
                    releasingNative = false;
                }
            }
        }
    }

    /**
     * Clears all server-side bridge state; container entries are kept only for client-side hosts,
     * and entries whose block entity has no level are dropped.
     */
    public static void stop(ServerStoppedEvent event) {
        ConnectorBridge.stop();
        NETWORKS.clear();
        PART_GRIDS.clear();
        PARTS.clear();
        GRID_HOSTS.clear();
        synchronized (NetworkBridge.class) {
            CONTAINERS.entrySet().removeIf(entry -> {
                var level = entry.getKey().getBlockEntity().getLevel();
                return level == null || !level.isClientSide();
            });
        }
        dirty = false;
        rebuilding = false;
        releasingNative = false;
        // A zero countdown makes the first tick after a restart rebuild at once.
        discoveryCountdown = 0;
    }
}
