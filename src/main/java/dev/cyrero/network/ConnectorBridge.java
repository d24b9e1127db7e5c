/*
 * Keeps AE grid connections in step with Integrated Dynamics connector parts hosted on AE part
 * containers. Parts enter through attach and leave through detach. A state change must be wrapped
 * in beforeStateChange and afterStateChange, so the old pairing or group membership is undone
 * before the new one is set up. Those calls update mono pairings and omni group membership and
 * mark the wanted connection set dirty. tick then rebuilds that set, destroys tracked connections
 * that are no longer wanted or whose nodes went stale, and creates the missing ones; all state is
 * static and shared until stop resets it.
 */
package dev.cyrero.network;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.parts.AEBasePart;

import dev.cyrero.CyreRoConfig;
import dev.cyrero.part.IntegratedPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.GeneralConfig;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;
import org.cyclops.integrateddynamics.core.helper.PartHelpers;
import org.cyclops.integrateddynamics.part.PartTypeConnector;
import org.cyclops.integrateddynamics.part.PartTypeConnectorMonoDirectional;
import org.cyclops.integrateddynamics.part.PartTypeConnectorOmniDirectional;

/**
 * Joins AE grids across the two directional connector kinds. Mono connectors are treated as an
 * undirected link between their current peers. An omni group is joined once at least two of its
 * members have a physical attachment.
 */
public final class ConnectorBridge {

    /**
     * Parts whose state is a connector, held by reference rather than by equals.
     */
    private static final Set<IntegratedPart> HOSTED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Connections this class created, keyed by unordered node pair; only these are ever destroyed
     * by forget and by the reconciliation in tick.
     */
    private static final Map<NodePair, IGridConnection> CONNECTIONS = new HashMap<>();
    /**
     * Positions whose Integrated Dynamics network is rebuilt on the next tick; insertion order
     * fixes the rebuild order and repeats collapse.
     */
    private static final Set<PartPos> PENDING_REINITIALIZATION = new LinkedHashSet<>();
    /**
     * Last computed set of wanted connections, reused until connectionsDirty is set.
     */
    private static Set<NodePair> cachedDesired = Set.of();
    private static boolean connectionsDirty = true;
    /**
     * Value of the join setting on the previous tick, so a toggle is noticed and forces a
     * recompute.
     */
    private static boolean wasEnabled = true;
    /**
     * Ticks left until every hosted part is prepared again; zero means the next tick runs that
     * pass.
     */
    private static int discoveryCountdown;

    private ConnectorBridge() {
    }

    public static void attach(IntegratedPart part) {
        // Only connector parts are tracked, and a part already in the set is not prepared a second
        // time.
        if (part.getIdPartState() instanceof PartTypeConnector.State<?> && HOSTED.add(part)) prepare(part);
    }

    public static void detach(IntegratedPart part) {
        // Calls for parts that were never attached, or were already detached, do nothing.
        if (HOSTED.remove(part)) forget(part);
    }

    /**
     * Undoes pairing and group membership while the old state is still in place, so
     * afterStateChange can set up the new one.
     */
    public static void beforeStateChange(IntegratedPart part) {
        if (HOSTED.contains(part)) forget(part);
    }

    public static void afterStateChange(IntegratedPart part) {
        if (HOSTED.contains(part)) prepare(part);
    }

    /**
     * Builds the part's PartPos from its host block entity's level, block position and the part's
     * side.
     */
    private static PartPos position(IntegratedPart part) {
        BlockEntity entity = part.getHost().getBlockEntity();
        return PartPos.of(entity.getLevel(), entity.getBlockPos(), part.getSide());
    }

    /**
     * Gives the connector state its position, then registers an omni connector with its group or
     * pairs a mono connector; discovery runs this again for every hosted part, so each step must
     * tolerate repetition.
     */
    private static void prepare(IntegratedPart part) {
        if (!(part.getIdPartState() instanceof PartTypeConnector.State<?> connector)) return;
        PartPos address = position(part);
        connector.setPosition(address);
        if (connector instanceof PartTypeConnectorOmniDirectional.State omni) {
            if (omni.hasConnectorId()) {
                // Re-adds only when the flag is off or the group's loaded positions lost this
                // address, so repeated passes don't announce an unchanged member.
                if (!omni.isAddedToGroup() || !PartTypeConnectorOmniDirectional.LOADED_GROUPS.getPositions(omni.getGroupId()).contains(address)) {
                    omni.setAddedToGroup(true);
                    PartTypeConnectorOmniDirectional.LOADED_GROUPS.addPosition(omni.getGroupId(), address, true);
                    NetworkBridge.topologyChanged();
                }
            }
        } else if (connector instanceof PartTypeConnectorMonoDirectional.State mono) {
            bindMono(address, mono);
        }
        // Forces a full discovery pass and a recompute on the next tick.
        discoveryCountdown = 0;
        connectionsDirty = true;
    }

    /**
     * Reverses prepare: leaves the omni group or breaks the mono pairing, drops every tracked
     * connection touching this part's grid node, and queues network rebuilds.
     */
    private static void forget(IntegratedPart part) {
        PartPos address = position(part);
        if (part.getIdPartState() instanceof PartTypeConnectorOmniDirectional.State omni) {
            if (omni.hasConnectorId()) {
                omni.setAddedToGroup(false);
                PartTypeConnectorOmniDirectional.LOADED_GROUPS.removePosition(omni.getGroupId(), address, false);
                // The group's remaining members are queued for rebuild, since their shared network
                // lost a member.
                PENDING_REINITIALIZATION.addAll(PartTypeConnectorOmniDirectional.LOADED_GROUPS.getPositions(omni.getGroupId()));
            }
            omni.setPosition(null);
        } else if (part.getIdPartState() instanceof PartTypeConnectorMonoDirectional.State mono) {
            clearMono(address, mono);
            mono.setPosition(null);
        }
        IGridNode node = part.getGridNode();
        // Iterates a copy because entries are removed inside the loop.
        for (var entry : new ArrayList<>(CONNECTIONS.entrySet())) {
            if (entry.getKey().contains(node)) {
                destroy(entry.getValue());
                CONNECTIONS.remove(entry.getKey());
            }
        }
        NetworkBridge.topologyChanged();
        // The part's own position is rebuilt on a later tick, after its state has changed.
        PENDING_REINITIALIZATION.add(address);
        discoveryCountdown = 0;
        connectionsDirty = true;
    }

    /**
     * Keeps an existing pairing while the target reciprocates with the same offset, or while it
     * cannot be checked because it is unloaded; otherwise it clears the target and pairs with the
     * nearest facing mono connector that has no target.
     */
    private static void bindMono(PartPos address, PartTypeConnectorMonoDirectional.State source) {
        if (source.hasTarget()) {
            PartPos target = monoTarget(address, source.getOffset());
            PartTypeConnector.State<?> peer = connectorState(target);
            if (peer instanceof PartTypeConnectorMonoDirectional.State stored && stored.getOffset() == source.getOffset()) return;
            if (!isLoaded(target)) return;
            source.removeTarget();
        }
        // Scans from offset 1 up to one below the configured maximum; with a maximum of 16,
        // offsets 1 through 15 are tried and the nearest free connector wins.
        for (int offset = 1; offset < GeneralConfig.maxDirectionalConnectorOffset; offset++) {
            PartPos target = monoTarget(address, offset);
            PartTypeConnector.State<?> state = connectorState(target);
            if (state instanceof PartTypeConnectorMonoDirectional.State candidate && !candidate.hasTarget()) {
                source.setPosition(address);
                candidate.setPosition(target);
                source.setTarget(offset);
                candidate.setTarget(offset);
                // Both ends are rebuilt so their Integrated Dynamics networks see the new link.
                reinitialize(address);
                reinitialize(target);
                NetworkBridge.topologyChanged();
                return;
            }
        }
    }

    /**
     * Clears this end's target and, if the block at the offset still holds a mono connector with
     * the same offset, clears that peer too and queues it for rebuild.
     */
    private static void clearMono(PartPos address, PartTypeConnectorMonoDirectional.State state) {
        if (!state.hasTarget()) return;
        int offset = state.getOffset();
        PartPos target = monoTarget(address, offset);
        state.removeTarget();
        if (connectorState(target) instanceof PartTypeConnectorMonoDirectional.State peer && peer.getOffset() == offset) {
            peer.removeTarget();
            PENDING_REINITIALIZATION.add(target);
        }
    }

    /**
     * Moves offset blocks out along the part's side and faces back: a part on the east side at x=0
     * with offset 3 maps to x=3 on the west side.
     */
    private static PartPos monoTarget(PartPos base, int offset) {
        return PartPos.of(DimPos.of(base.getPos().getLevelKey(),
                base.getPos().getBlockPos().relative(base.getSide(), offset)), base.getSide().getOpposite());
    }

    /**
     * True only when the level is available and the chunk holding the block is loaded.
     */
    private static boolean isLoaded(PartPos position) {
        var level = position.getPos().getLevel(true);
        return level != null && level.hasChunkAt(position.getPos().getBlockPos());
    }

    /**
     * Null for unloaded positions, empty sides and non-connector parts.
     */
    private static PartTypeConnector.State<?> connectorState(PartPos position) {
        if (!isLoaded(position)) return null;
        var part = PartHelpers.getPart(position);
        return part != null && part.getState() instanceof PartTypeConnector.State<?> state ? state : null;
    }

    private static void reinitialize(PartPos address) {
        if (isLoaded(address)) NetworkHelpers.initNetwork(address.getPos().getLevel(true), address.getPos().getBlockPos(), address.getSide());
    }

    /**
     * Runs these steps in order: drop parts whose block entity is gone, rebuild queued networks,
     * run periodic discovery, recompute the wanted set if dirty, destroy unwanted or stale
     * connections, then create missing ones.
     */
    public static void tick() {
        for (IntegratedPart part : new ArrayList<>(HOSTED))
            if (part.getHost().getBlockEntity().isRemoved()) detach(part);
        // Each address leaves the queue before its rebuild, so anything queued during the rebuild
        // waits for a later tick.
        for (PartPos address : new ArrayList<>(PENDING_REINITIALIZATION)) {
            PENDING_REINITIALIZATION.remove(address);
            reinitialize(address);
        }

        // Post-decrement: after a pass the countdown is 20, and the checks that see 20 down to 1
        // fail, so passes run every 21st tick unless prepare or forget zeroes it.
        if (discoveryCountdown-- <= 0) {
            for (IntegratedPart part : new ArrayList<>(HOSTED)) prepare(part);
            discoveryCountdown = 20;
            connectionsDirty = true;
        }

        boolean enabled = CyreRoConfig.JOIN_ME_NETWORKS.get();
        if (enabled != wasEnabled) {
            connectionsDirty = true;
            wasEnabled = enabled;
        }
        if (connectionsDirty) {
            // With the setting off the wanted set is empty, so the loop below tears down every
            // tracked connection.
            cachedDesired = enabled ? desiredConnections() : Set.of();
            connectionsDirty = false;
        }
        for (var entry : new ArrayList<>(CONNECTIONS.entrySet())) {
            // A connection is dropped when it is no longer wanted, when either node no longer
            // lists it, or when either node is stale.
            if (!cachedDesired.contains(entry.getKey()) || !isPresent(entry.getValue())
                    || !isAvailable(entry.getKey().first) || !isAvailable(entry.getKey().second)) {
                destroy(entry.getValue());
                CONNECTIONS.remove(entry.getKey());
            }
        }
        for (NodePair pair : cachedDesired) {
            // Pairs already linked directly by some other connection are left alone and not
            // tracked.
            if (isAvailable(pair.first) && isAvailable(pair.second) && !CONNECTIONS.containsKey(pair) && !alreadyConnected(pair))
                CONNECTIONS.put(pair, GridHelper.createConnection(pair.first, pair.second));
        }
    }

    /**
     * Builds the wanted node pairs from all known connector positions: each reciprocated mono pair
     * links the anchor nodes at both ends, and each omni group links its anchors in a star once
     * two members have any.
     */
    private static Set<NodePair> desiredConnections() {
        // The sorted set merges hosted positions with those NetworkBridge reports and fixes the
        // visiting order.
        Set<PartPos> positions = new TreeSet<>(NetworkBridge.connectorEndpoints());
        for (IntegratedPart part : HOSTED) positions.add(position(part));
        Set<NodePair> desired = new HashSet<>();
        // Caches anchor lookups per position, since a mono pair is reached from both of its ends.
        Map<PartPos, Collection<IGridNode>> physicalAnchors = new HashMap<>();
        Map<Integer, Set<PartPos>> groups = new LinkedHashMap<>();
        for (PartPos source : positions) {
            PartTypeConnector.State<?> connector = connectorState(source);
            if (connector instanceof PartTypeConnectorMonoDirectional.State mono && mono.hasTarget()) {
                PartPos target = monoTarget(source, mono.getOffset());
                PartTypeConnector.State<?> peer = connectorState(target);
                if (peer instanceof PartTypeConnectorMonoDirectional.State stored && stored.getOffset() == mono.getOffset()) {
                    connectAnchors(desired, physicalAnchors.computeIfAbsent(source, NetworkBridge::physicalAnchors),
                            physicalAnchors.computeIfAbsent(target, NetworkBridge::physicalAnchors));
                }
            } else if (connector instanceof PartTypeConnectorOmniDirectional.State omni && omni.hasConnectorId()) {
                // Collects every loaded position of the group, including positions outside the
                // scanned set.
                groups.computeIfAbsent(omni.getGroupId(), ignored -> new TreeSet<>())
                        .addAll(PartTypeConnectorOmniDirectional.LOADED_GROUPS.getPositions(omni.getGroupId()));
            }
        }
        for (var group : groups.entrySet()) {
            List<IGridNode> anchors = new ArrayList<>();
            Set<IGridNode> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            int members = 0;
            for (PartPos member : group.getValue()) {
                // Positions whose connector changed or left the group are skipped.
                if (connectorState(member) instanceof PartTypeConnectorOmniDirectional.State omni
                        && omni.getGroupId() == group.getKey()) {
                    Collection<IGridNode> nodes = physicalAnchors.computeIfAbsent(member, NetworkBridge::physicalAnchors);
                    // Counts members with at least one anchor; nodes shared between members are
                    // merged by identity.
                    if (!nodes.isEmpty()) members++;
                    for (IGridNode node : nodes) {
                        if (seen.add(node)) anchors.add(node);
                    }
                }
            }
            // Members A with nodes a1,a2 and B with b1 give anchors [a1,a2,b1] and pairs
            // (a1,a2),(a1,b1); a group where only A has anchors yields nothing.
            if (members < 2) continue;
            for (int i = 1; i < anchors.size(); i++) desired.add(new NodePair(anchors.getFirst(), anchors.get(i)));
        }
        return desired;
    }

    /**
     * Links both sides through their first nodes, pairing every left node with the right anchor
     * and the left anchor with every right node, skipping a node paired with itself; left {l1,l2}
     * and right {r1} give (l1,r1) and (l2,r1), the repeat collapsing in the set.
     */
    private static void connectAnchors(Set<NodePair> desired, Collection<IGridNode> left, Collection<IGridNode> right) {
        if (left.isEmpty() || right.isEmpty()) return;
        IGridNode leftAnchor = left.iterator().next();
        IGridNode rightAnchor = right.iterator().next();
        for (IGridNode node : left) {
            if (node != rightAnchor) desired.add(new NodePair(node, rightAnchor));
        }
        for (IGridNode node : right) {
            if (leftAnchor != node) desired.add(new NodePair(leftAnchor, node));
        }
    }

    /**
     * True when the first node already has a direct connection whose other end is the second.
     */
    private static boolean alreadyConnected(NodePair pair) {
        for (IGridConnection connection : pair.first.getConnections()) {
            if (connection.getOtherSide(pair.first) == pair.second) return true;
        }
        return false;
    }

    /**
     * A node counts only if its owner is an AE part whose current grid node is still this node and
     * whose host block entity is present, so nodes of replaced or removed parts are rejected.
     */
    private static boolean isAvailable(IGridNode node) {
        return node.getOwner() instanceof AEBasePart part && part.getGridNode() == node
                && part.getHost() != null && !part.getHost().getBlockEntity().isRemoved();
    }

    /**
     * Marks the wanted set for recompute on the next tick without running discovery.
     */
    public static void topologyChanged() {
        connectionsDirty = true;
    }

    /**
     * A connection destroyed elsewhere no longer appears in its nodes' connection lists.
     */
    private static boolean isPresent(IGridConnection connection) {
        return connection.a().getConnections().contains(connection) && connection.b().getConnections().contains(connection);
    }

    /**
     * Only connections still present are destroyed, so one already gone is not destroyed twice.
     */
    private static void destroy(IGridConnection connection) {
        if (isPresent(connection)) connection.destroy();
    }

    /**
     * Resets all static state to its starting values; tracked connections are dropped from the
     * map, not destroyed.
     */
    public static void stop() {
        CONNECTIONS.clear();
        HOSTED.clear();
        PENDING_REINITIALIZATION.clear();
        cachedDesired = Set.of();
        connectionsDirty = true;
        wasEnabled = true;
        discoveryCountdown = 0;
    }

    /**
     * Unordered pair of grid nodes compared by identity, so (a,b) and (b,a) are the same key.
     */
    private static final class NodePair {
        private final IGridNode first;
        private final IGridNode second;

        private NodePair(IGridNode first, IGridNode second) {
            this.first = first;
            this.second = second;
        }

        boolean contains(IGridNode node) {
            return first == node || second == node;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof NodePair pair
                    && (first == pair.first && second == pair.second || first == pair.second && second == pair.first);
        }

        @Override
        public int hashCode() {
            // XOR of identity hashes ignores order, which matches the symmetric equals.
            return System.identityHashCode(first) ^ System.identityHashCode(second);
        }
    }
}
