/*
 * Checks that Integrated Tunnels' item and fluid network capabilities, on an ID network bridged to
 * an AE2 grid, read and write the grid's ME storage. Before each test a server level gets a
 * powered grid and a display panel on its bus. Tests that change a static config restore it in a
 * finally block, so later tests see the default. The cases cover the plain, slotted and indexed
 * item channels, the fluid rate limit, the plain handlers, losing power, insert pre-consumers, and
 * two grids joined only through ID connectors.
 */
package dev.cyrero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.cyclops.commoncapabilities.api.ingredient.IIngredientMatcher;
import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.network.PositionedAddonsNetworkIngredients;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.cyclops.integratedtunnels.Capabilities;
import org.cyclops.integratedtunnels.GeneralConfig;
import org.cyclops.integratedtunnels.api.network.IItemNetwork;
import org.cyclops.integratedtunnels.core.network.TunnelNetwork;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: IT item and fluid networks on a bridged network are served from ME storage. */
class TunnelTest {
	private static final Item COBBLESTONE = new Item("minecraft:cobblestone");
	private static final Fluid WATER = new Fluid("minecraft:water");
	private static final IIngredientMatcher<ItemStack, Integer> ITEMS = IngredientComponent.ITEMSTACK.getMatcher();
	private Level level;
	private CableBusBlockEntity bus;
	private IntegratedPart part;

	/** A powered grid whose drive holds 100 stone and 5,000 mB of water, with a display panel on its bus. */
	@BeforeEach
	void world() {
		level = Host.server();
		// The cell and the drive sit next to the bus at (0, 64, 0), so they share its grid.
		Host.energyCell(level, -1, 64, 0);
		Host.drive(level, 0, 65, 0, 100).insert(AEFluidKey.of(new FluidStack(WATER, 1)), 5000, Actionable.MODULATE, null);
		bus = Host.bus(level, 0, 64, 0);
		part = Host.part(bus, Direction.NORTH, PartTypes.PANEL_DISPLAY);
		Host.tick(1);
	}

	/**
	 * Looks up the IT item network on the ID network that holds the part; orElseThrow fails the
	 * test if the capability is absent.
	 */
	private IItemNetwork items() {
		return NetworkBridge.networkFor(part).getCapability(Capabilities.ItemNetwork.NETWORK).orElseThrow();
	}

	/**
	 * Lists the entries as strings in iteration order, for example "100 minecraft:stone", so that
	 * order and amounts are compared together.
	 */
	private static List<String> contents(Iterable<?> storage) {
		return StreamSupport.stream(storage.spliterator(), false).map(Object::toString).toList();
	}

	@Test
	void itemAndFluidNetworksServeMeStorage() {
		INetwork network = NetworkBridge.networkFor(part);
		IItemNetwork items = items();
		// A bridged network must not fall back to IT's own TunnelNetwork; the ID-cables-only
		// network near the end of this test shows the opposite case.
		assertFalse(items instanceof TunnelNetwork);
		var channel = items.getChannel(0);
		assertEquals(List.of("100 minecraft:stone"), contents(channel));
		// The drive has no limit, yet at most 64 move per call: of the 100 cobblestone offered, 36
		// come back.
		assertEquals(36, channel.insert(new ItemStack(COBBLESTONE, 100), false).getCount());
		// Ignoring quantity, a request for 100 stone yields 64 and leaves 36 stored.
		assertEquals(64, channel.extract(new ItemStack(Host.STONE, 100), ITEMS.getExactMatchNoQuantityCondition(), false).getCount());
		// An exact match on quantity too is all or nothing: 100 are asked for and only 36 remain,
		// so nothing moves.
		assertTrue(channel.extract(new ItemStack(Host.STONE, 100), ITEMS.getExactMatchCondition(), false).isEmpty());
		// A simulated take of any 64 yields the first entry, the 36 stone, and moves nothing, as
		// the listing below confirms.
		assertEquals(36, channel.extract(64, true).getCount());
		// Stone is listed before cobblestone because the drive's map keeps insertion order.
		assertEquals(List.of("36 minecraft:stone", "64 minecraft:cobblestone"), contents(channel));

		var slotted = items.getChannelSlotted(0);
		assertEquals(3, slotted.getSlots());
		ItemStack cobblestone = new ItemStack(COBBLESTONE, 5);
		// Slot 0 refuses the cobblestone and returns the very stack passed in.
		assertSame(cobblestone, slotted.insert(0, cobblestone, false));
		// All 4 stone go into slot 2, which raises stone to 36 + 4 = 40.
		assertTrue(slotted.insert(2, new ItemStack(Host.STONE, 4), false).isEmpty());

		var index = items.getChannelIndex(0);
		assertEquals(40, index.getQuantity(new ItemStack(Host.STONE)));
		assertEquals(2, index.size());
		assertTrue(index.contains(new ItemStack(Host.STONE, 40)));
		// count gives matching entries, not items: the 64 cobblestone are one entry.
		assertEquals(1, index.count(new ItemStack(COBBLESTONE), ITEMS.getExactMatchNoQuantityCondition()));
		PartPos anchor = PartPos.of(level, new BlockPos(0, 64, 0), Direction.NORTH);
		// The position reported is the bridged part's own place, the north face of the bus at (0,
		// 64, 0), not the drive's.
		assertEquals(anchor, index.getPositions(new ItemStack(Host.STONE), ITEMS.getExactMatchNoQuantityCondition()).next());

		int limit = GeneralConfig.fluidRateLimit;
		// The limit is a static field shared by all tests, so finally puts it back even when an
		// assertion fails.
		GeneralConfig.fluidRateLimit = 1000;
		try {
			var fluids = network.getCapability(Capabilities.FluidNetwork.NETWORK).orElseThrow().getChannel(0);
			// Of the 5000 mB asked for, the 1000 mB rate limit lets through 1000, leaving 4000.
			assertEquals(1000, fluids.extract(new FluidStack(WATER, 5000), 3, false).getAmount());
			assertEquals(List.of("4000 mB minecraft:water"), contents(fluids));
		} finally {
			GeneralConfig.fluidRateLimit = limit;
		}
		// The plain item and fluid handler capabilities read the same ME storage: 40 stone in slot
		// 0 and 4000 mB in tank 0.
		assertEquals("40 minecraft:stone", network.getCapability(Capabilities.ItemHandler.NETWORK).orElseThrow().getStackInSlot(0).toString());
		assertEquals("4000 mB minecraft:water", network.getCapability(Capabilities.FluidHandler.NETWORK).orElseThrow().getFluidInTank(0).toString());

		// A network of ID cables alone keeps IT's own networks.
		INetwork own = Host.cable(level, 20, 64, 0).getNetwork();
		assertInstanceOf(TunnelNetwork.Items.class, own.getCapability(Capabilities.ItemNetwork.NETWORK).orElseThrow());

		// Removing the energy cell leaves the grid without power: the insert hands the same stack
		// back and the channel lists nothing.
		level.removeBlock(new BlockPos(-1, 64, 0), false);
		assertSame(cobblestone, channel.insert(cobblestone, false));
		assertEquals(List.of(), contents(channel));
	}

	@Test
	void insertPreConsumersClaimTheirShareFirst() {
		@SuppressWarnings("unchecked")
		var items = (PositionedAddonsNetworkIngredients<ItemStack, Integer>) items();
		// A pre-consumer returns what it leaves over, so this one claims 10 of each insert: of 30
		// cobblestone, 10 go to it, 20 reach ME storage and none come back.
		items.addInsertPreConsumer((channel, stack, simulate) -> stack.copyWithCount(stack.getCount() - 10));
		assertTrue(items.getChannel(0).insert(new ItemStack(COBBLESTONE, 30), false).isEmpty());
		assertEquals(20, items.getChannelIndex(0).getQuantity(new ItemStack(COBBLESTONE)));
	}

	@Test
	void gridsJoinedOnlyThroughIdShareTheirStorage() {
		// With joining switched off, the second grid reaches the first only through the two mono
		// connectors.
		CyreRoConfig.JOIN_ME_NETWORKS.set(false);
		try {
			Host.energyCell(level, 5, 63, 0);
			Host.drive(level, 6, 64, 0, 50);
			CableBusBlockEntity east = Host.bus(level, 5, 64, 0);
			// The connectors face each other from the buses at x 0 and x 5.
			Host.part(bus, Direction.EAST, PartTypes.CONNECTOR_MONO);
			Host.part(east, Direction.WEST, PartTypes.CONNECTOR_MONO);
			Host.tick(1);
			var channel = items().getChannel(0);
			// The 100 + 50 stone from both drives show as one entry.
			assertEquals(List.of("150 minecraft:stone"), contents(channel));
			assertEquals(64, channel.extract(new ItemStack(Host.STONE, 64), ITEMS.getExactMatchCondition(), false).getCount());
			// The two takes need 128, more than either drive's 100 or 50, so storage on both grids
			// serves them, and 150 - 128 = 22 remain.
			assertEquals(64, channel.extract(new ItemStack(Host.STONE, 64), ITEMS.getExactMatchCondition(), false).getCount());
			assertEquals(List.of("22 minecraft:stone"), contents(channel));
		} finally {
			CyreRoConfig.JOIN_ME_NETWORKS.set(true);
		}
	}
}
