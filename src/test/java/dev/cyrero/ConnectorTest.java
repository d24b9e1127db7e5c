/*
 * Checks that ID connector parts on AE2 cable buses merge the ME grids they sit on, and that the
 * joinMeNetworks setting takes those joins down and puts them back. world() builds two buses on
 * one row, five blocks apart, each above its own energy cell and with no cable between them, so
 * their grids start apart. joinAgain restores the setting after every test, so a test that turns
 * it off cannot affect the next one. Grids are compared through each bus's cable node and ID
 * networks through NetworkBridge.networkFor, and every check follows at least one server tick.
 */
package dev.cyrero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyclops.integrateddynamics.blockentity.BlockEntityMultipartTicking;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.cyclops.integrateddynamics.part.PartTypeConnectorMonoDirectional;
import org.cyclops.integrateddynamics.part.PartTypeConnectorOmniDirectional;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 9: linked ID connectors join ME grids, and joinMeNetworks takes the joins down. */
class ConnectorTest {
	private Level level;
	/**
	 * The bus at x 0, whose grid also reaches the drive at x -1 holding 100 stone; east is the bus
	 * at x 5.
	 */
	private CableBusBlockEntity west;
	private CableBusBlockEntity east;

	/** Two separately powered grids, each a bus, five blocks apart; the west one has a drive of stone. */
	@BeforeEach
	void world() {
		// Host.server stops the previous server first, so bridge state left by an earlier test is
		// cleared before the new level is built.
		level = Host.server();
		Host.energyCell(level, 0, 63, 0);
		Host.drive(level, -1, 64, 0, 100);
		Host.energyCell(level, 5, 63, 0);
		west = Host.bus(level, 0, 64, 0);
		east = Host.bus(level, 5, 64, 0);
	}

	/**
	 * Runs even when an assertion fails partway through, so the setting turned off mid-test is
	 * never left off for later tests.
	 */
	@AfterEach
	void joinAgain() {
		CyreRoConfig.JOIN_ME_NETWORKS.set(true);
	}

	/**
	 * getPart(null) is the bus's centre part, the glass cable that Host.bus adds, and its node's
	 * grid identifies the ME grid.
	 */
	private static IGrid grid(CableBusBlockEntity bus) {
		return bus.getPart(null).getGridNode().getGrid();
	}

	/**
	 * The cast holds only for parts placed as CONNECTOR_MONO; any other part state throws
	 * ClassCastException.
	 */
	private static PartTypeConnectorMonoDirectional.State mono(IntegratedPart part) {
		return (PartTypeConnectorMonoDirectional.State) part.getIdPartState();
	}

	@Test
	void monoConnectorsJoinTheirGrids() {
		// out faces east from x 0 and back faces west from x 5, so each looks along the row at the
		// other, which gives the offset of 5 checked below.
		IntegratedPart out = Host.part(west, Direction.EAST, PartTypes.CONNECTOR_MONO);
		IntegratedPart back = Host.part(east, Direction.WEST, PartTypes.CONNECTOR_MONO);
		Host.tick(1);
		assertEquals(5, mono(out).getOffset());
		assertEquals(5, mono(back).getOffset());
		assertSame(grid(west), grid(east));
		// The 100 stone in the west drive is listed in the east grid's storage, so the storage is
		// merged as well as the grid.
		assertEquals(100, grid(east).getStorageService().getCachedInventory().get(AEItemKey.of(new ItemStack(Host.STONE))));
		assertSame(NetworkBridge.networkFor(out), NetworkBridge.networkFor(back));

		// With joining off the grids part after a tick, but the two connectors still share one ID
		// network.
		CyreRoConfig.JOIN_ME_NETWORKS.set(false);
		Host.tick(1);
		assertNotSame(grid(west), grid(east));
		assertSame(NetworkBridge.networkFor(out), NetworkBridge.networkFor(back));
		CyreRoConfig.JOIN_ME_NETWORKS.set(true);
		Host.tick(1);
		assertSame(grid(west), grid(east));

		// Removing one end's connector leaves out with no target, and the grids part again.
		east.removePartFromSide(Direction.WEST);
		Host.tick(1);
		assertNotSame(grid(west), grid(east));
		assertFalse(mono(out).hasTarget());
	}

	@Test
	void connectorOnAnIdCableCountsAndForeignLinksStay() {
		// An ID cable with no ME node of its own, above the west bus, carries the mono connector
		// that pairs with the one on the bus at (5, 65, 0).
		BlockEntityMultipartTicking cable = Host.cable(level, 0, 65, 0);
		cable.setPart(Direction.EAST, PartTypes.CONNECTOR_MONO, PartTypes.CONNECTOR_MONO.getDefaultState());
		CableBusBlockEntity upper = Host.bus(level, 5, 65, 0);
		IntegratedPart back = Host.part(upper, Direction.WEST, PartTypes.CONNECTOR_MONO);
		Host.tick(1);
		assertEquals(5, mono(back).getOffset());
		// The upper bus has no energy cell below it, yet it joins the west grid through the
		// pairing.
		assertSame(grid(west), grid(upper));

		// The connector on the cable is anchored through the cable to the west bus's node.
		IGridNode anchor = west.getPart(null).getGridNode();
		assertTrue(back.getGridNode().getConnections().stream().anyMatch(link -> link.getOtherSide(back.getGridNode()) == anchor));
		// A link made directly with GridHelper between the east bus and the anchor, not by any
		// connector.
		IGridConnection foreign = GridHelper.createConnection(east.getPart(null).getGridNode(), anchor);
		CyreRoConfig.JOIN_ME_NETWORKS.set(false);
		Host.tick(1);
		// Turning joining off takes down the connector's own link to the anchor while the link
		// made outside the connectors stays.
		assertTrue(anchor.getConnections().contains(foreign));
		assertTrue(back.getGridNode().getConnections().stream().noneMatch(link -> link.getOtherSide(back.getGridNode()) == anchor));
	}

	@Test
	void omniConnectorsOfOneGroupJoinTheirGrids() {
		for (CableBusBlockEntity bus : new CableBusBlockEntity[] {west, east}) {
			var state = PartTypes.CONNECTOR_OMNI.getDefaultState();
			state.setGroupId(3);
			// The group is set on the state before placing, through the ID container, so each
			// connector is registered under group 3 from the start.
			NetworkBridge.container(bus).setPart(Direction.UP, PartTypes.CONNECTOR_OMNI, state);
		}
		assertEquals(2, PartTypeConnectorOmniDirectional.LOADED_GROUPS.getPositions(3).size());
		Host.tick(1);
		// Omni connectors pair by group rather than by facing, so the two buses five blocks apart
		// end up in one grid.
		assertSame(grid(west), grid(east));
		assertSame(NetworkBridge.networkFor((IntegratedPart) west.getPart(Direction.UP)),
				NetworkBridge.networkFor((IntegratedPart) east.getPart(Direction.UP)));
	}
}
