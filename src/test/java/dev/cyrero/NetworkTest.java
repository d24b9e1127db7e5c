/*
 * Checks how an AE2 cable bus acts as an ID cable and carries one ID network over its ME grid.
 * world() gives each test two adjacent buses, the first next to an energy cell, so they share one
 * powered grid before any part is placed. One test follows which sides count as ID connections and
 * which capabilities the bus exposes as its cable and parts change. Another follows the ID network
 * as power, part state and grid links change. The last two cover parts loaded with the same id and
 * the server stop.
 */
package dev.cyrero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGridConnection;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.parts.networking.CablePart;

import dev.cyrero.network.GridNetwork;
import dev.cyrero.network.HostPartContainer;
import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.evaluate.IValueInterface;
import org.cyclops.integrateddynamics.blockentity.BlockEntityMultipartTicking;
import org.cyclops.integrateddynamics.capability.path.SidedPathElement;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;
import org.cyclops.integrateddynamics.core.network.Network;
import org.cyclops.integrateddynamics.core.part.PartStateBase;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 7, 8 and 12: the bus as an ID cable, one ID network over an ME grid, and the server stop. */
class NetworkTest {
	private Level level;
	private CableBusBlockEntity first;
	private CableBusBlockEntity second;

	/** A powered grid of two linked buses at (0, 64, 0) and (1, 64, 0). */
	@BeforeEach
	void world() {
		level = Host.server();
		Host.energyCell(level, -1, 64, 0);
		first = Host.bus(level, 0, 64, 0);
		second = Host.bus(level, 1, 64, 0);
	}

	@SuppressWarnings("unchecked")
	private static Set<Direction> cableConnections(CableBusBlockEntity bus) throws Exception {
		Method connections = CablePart.class.getDeclaredMethod("getConnections");
		connections.setAccessible(true);
		return (Set<Direction>) connections.invoke(bus.getPart(null));
	}

	@Test
	void busWithAnAeCableIsAnIdCable() throws Exception {
		HostPartContainer host = NetworkBridge.container(first);
		BlockEntityMultipartTicking above = Host.cable(level, 0, 65, 0);
		// The bus and the ID cable above it are connected both ways, and each lists the other as a
		// reachable path element.
		assertTrue(host.isConnected(Direction.UP) && above.isConnected(Direction.DOWN));
		assertTrue(host.getReachableElements().contains(SidedPathElement.of(above, Direction.DOWN)));
		assertTrue(above.getReachableElements().contains(SidedPathElement.of(host, Direction.UP)));
		// East is not an ID connection even though the second bus is there: the two buses are
		// linked through ME, not as ID cables.
		assertFalse(host.isConnected(Direction.EAST));
		// The first cable connects up to the ID cable, east to the second bus and west to the
		// energy cell; the second connects only west.
		assertEquals(Set.of(Direction.UP, Direction.EAST, Direction.WEST), cableConnections(first));
		assertEquals(Set.of(Direction.WEST), cableConnections(second));

		// A facade on the bottom side blocks the ID connection to a cable placed below.
		first.getCableBus().addFacade(() -> Direction.DOWN);
		Host.cable(level, 0, 63, 0);
		assertFalse(host.isConnected(Direction.DOWN));
		// A part on the top side also blocks the ID connection on that side.
		Host.part(first, Direction.UP, PartTypes.PANEL_DISPLAY);
		assertFalse(host.isConnected(Direction.UP));

		BlockPos at = first.getBlockPos();
		assertSame(host, level.getCapability(Capabilities.Cable.BLOCK, at, null));
		assertSame(host, level.getCapability(Capabilities.CableFakeable.BLOCK, at, null));
		assertEquals(1, level.getCapability(Capabilities.NetworkElementProvider.BLOCK, at, null).createNetworkElements(level, at).size());
		// With the centre cable gone the bus stops being a Cable, but is still a path element
		// while the part on top remains.
		first.removePartFromSide(null);
		assertNull(level.getCapability(Capabilities.Cable.BLOCK, at, null));
		assertSame(host, level.getCapability(Capabilities.PathElement.BLOCK, at, null));
		// With neither cable nor part the bus is no path element, but it still answers as a
		// network carrier.
		first.removePartFromSide(Direction.UP);
		assertNull(level.getCapability(Capabilities.PathElement.BLOCK, at, null));
		assertSame(host, level.getCapability(Capabilities.NetworkCarrier.BLOCK, at, null));

		// Part capabilities come from the part's state, on its side, once the bus has a network.
		IntegratedPart east = Host.part(second, Direction.EAST, PartTypes.PANEL_DISPLAY);
		// An empty implementation; only its identity is compared below.
		IValueInterface value = new IValueInterface() {
		};
		((PartStateBase<?>) east.getIdPartState()).addCapability(Capabilities.ValueInterface.PART, value);
		BlockPos other = second.getBlockPos();
		// Before the tick the bus has no network, so the part's capability is not exposed yet.
		assertNull(level.getCapability(Capabilities.ValueInterface.BLOCK, other, Direction.EAST));
		Host.tick(1);
		assertSame(value, level.getCapability(Capabilities.ValueInterface.BLOCK, other, Direction.EAST));
		// Only the part's own side gives its capability; another side and the null side give
		// nothing.
		assertNull(level.getCapability(Capabilities.ValueInterface.BLOCK, other, Direction.UP));
		assertNull(level.getCapability(Capabilities.ValueInterface.BLOCK, other, null));
	}

	@Test
	void buildsOneNetworkOverTheGrid() {
		IntegratedPart north = Host.part(first, Direction.NORTH, PartTypes.PANEL_DISPLAY);
		IntegratedPart south = Host.part(second, Direction.SOUTH, PartTypes.PANEL_DISPLAY);
		BlockEntityMultipartTicking above = Host.cable(level, 0, 65, 0);
		// The ID cable above gets no network until the server ticks.
		assertNull(above.getNetwork());
		Host.tick(1);
		GridNetwork network = assertInstanceOf(GridNetwork.class, NetworkBridge.networkFor(north));
		assertSame(network, NetworkBridge.networkFor(south));
		assertSame(network, above.getNetwork());
		assertEquals(2, network.getElements().size());

		PartStateBase<?> state = (PartStateBase<?>) north.getIdPartState();
		Host.tick(2);
		assertTrue(state.updates > 0);
		// Removing the energy cell unpowers the grid; after one more tick the part's update count
		// stays the same over three further ticks.
		level.removeBlock(new BlockPos(-1, 64, 0), false);
		Host.tick(1);
		int updates = state.updates;
		Host.tick(3);
		assertEquals(updates, state.updates);

		// A new part state leaves north in a network other than the old one after a tick.
		north.setIdPartState(PartTypes.PANEL_DISPLAY.getDefaultState());
		Host.tick(1);
		assertNotSame(network, NetworkBridge.networkFor(north));
		IGridConnection link = first.getPart(null).getGridNode().getConnections().stream()
				.filter(connection -> connection.getOtherSide(first.getPart(null).getGridNode()) == second.getPart(null).getGridNode())
				.findFirst().orElseThrow();
		// Destroying the ME link between the two buses splits the grid, and after a tick the two
		// parts are in different ID networks.
		link.destroy();
		Host.tick(1);
		assertNotSame(NetworkBridge.networkFor(north), NetworkBridge.networkFor(south));

		// With the first bus gone, the ID cable above falls back to ID's own Network rather than a
		// GridNetwork.
		level.removeBlock(first.getBlockPos(), false);
		Host.tick(1);
		assertInstanceOf(Network.class, above.getNetwork());
		assertFalse(above.getNetwork() instanceof GridNetwork);
		// A chunk loading again does not set up ID's own network beside a bus.
		above.setNetwork(null);
		Host.cable(level, 1, 65, 0);
		assertFalse(NetworkHelpers.revalidateNetworkElements(level, above.getBlockPos()));
	}

	@Test
	void partsWithTheSameIdGetDifferentIds() {
		IntegratedPart north = Host.part(first, Direction.NORTH, PartTypes.PANEL_DISPLAY);
		IntegratedPart south = Host.part(second, Direction.SOUTH, PartTypes.PANEL_DISPLAY);
		CompoundTag saved = new CompoundTag();
		// Both states load from one tag with id 7, so they clash until the tick, after which the
		// two parts hold different ids.
		saved.putInt("id", 7);
		north.setIdPartState(PartTypes.PANEL_DISPLAY.fromNBT(null, saved));
		south.setIdPartState(PartTypes.PANEL_DISPLAY.fromNBT(null, saved));
		Host.tick(1);
		assertNotEquals(north.getIdPartState().getId(), south.getIdPartState().getId());
	}

	@Test
	void serverStopClearsTheBridge() {
		IntegratedPart north = Host.part(first, Direction.NORTH, PartTypes.PANEL_DISPLAY);
		Host.tick(1);
		assertNotNull(NetworkBridge.networkFor(north));
		Host.server();
		// The tick after the stop does not bring the network back, and no connector endpoints are
		// left.
		Host.tick(1);
		assertNull(NetworkBridge.networkFor(north));
		assertTrue(NetworkBridge.connectorEndpoints().isEmpty());
	}
}
