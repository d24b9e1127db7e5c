/*
 * Checks an ID part hosted in an AE2 cable bus from the player's side and from ID's container
 * side. world() gives each test a fresh bus at (10, 64, -3) and a player. click goes through
 * ServerPlayerGameMode.useItemOn, the path a right click with an item takes, while wrenchClick
 * posts a RightClickBlock event to the NeoForge bus, where the mod's wrench handling answers by
 * cancelling it. The tests cover placement, activation and neighbour events, shape, redstone and
 * light, NBT and stream round trips, the container API and the sneaking wrench.
 */
package dev.cyrero;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.parts.IPartItem;
import appeng.blockentity.networking.CableBusBlockEntity;

import dev.cyrero.network.HostPartContainer;
import dev.cyrero.network.NetworkBridge;
import dev.cyrero.part.IntegratedPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyclops.integrateddynamics.Capabilities;
import org.cyclops.integrateddynamics.api.PartStateException;
import org.cyclops.integrateddynamics.api.block.IDynamicLight;
import org.cyclops.integrateddynamics.api.block.IDynamicRedstone;
import org.cyclops.integrateddynamics.api.part.PartRenderPosition;
import org.cyclops.integrateddynamics.blockentity.BlockEntityMultipartTicking;
import org.cyclops.integrateddynamics.core.part.PartStateBase;
import org.cyclops.integrateddynamics.core.part.PartTypes;
import org.cyclops.integrateddynamics.item.ItemWrench;
import org.cyclops.integrateddynamics.part.PartTypePanelDisplay;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 6: an ID part on an AE2 cable bus is placed, used, saved, removed and wrenched. */
class PartsTest {
	private static final PartTypePanelDisplay DISPLAY = PartTypes.PANEL_DISPLAY;
	/** On the north face of the bus at (10, 64, -3): inside a part on its north side. */
	private static final Vec3 NORTH_FACE = new Vec3(10.5, 64.5, -3);
	private Level level;
	private CableBusBlockEntity bus;
	private BlockPos pos;
	private Player player;

	@BeforeEach
	void world() {
		level = Host.server();
		bus = Host.bus(level, 10, 64, -3);
		pos = bus.getBlockPos();
		player = new Player(level);
	}

	/**
	 * Puts the stack in the main hand first, since useItemOn reads the held item from the player.
	 */
	private InteractionResult click(BlockPos at, Direction face, Vec3 hit, ItemStack held) {
		player.setItemInHand(InteractionHand.MAIN_HAND, held);
		return ServerPlayerGameMode.useItemOn(player, level, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, at, false));
	}

	private PlayerInteractEvent.RightClickBlock wrenchClick(ItemStack held, Vec3 hit) {
		player.setItemInHand(InteractionHand.MAIN_HAND, held);
		// The clicked block is the one containing the hit point; for NORTH_FACE, z -3 falls in
		// block -3, so the bus at (10, 64, -3) is clicked.
		return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
				new BlockHitResult(hit, Direction.NORTH, BlockPos.containing(hit.x, hit.y, hit.z), false)));
	}

	private static PartStateBase<?> state(IntegratedPart part) {
		return (PartStateBase<?>) part.getIdPartState();
	}

	@Test
	void partItemUsedOnOrNextToTheBusIsPlacedThroughAe() {
		// Three panels in hand; one placement leaves 2, so the placement takes the item as a
		// normal use would.
		ItemStack stack = new ItemStack(DISPLAY.getItem(), 3);
		click(pos, Direction.NORTH, NORTH_FACE, stack);
		IntegratedPart placed = assertInstanceOf(IntegratedPart.class, bus.getPart(Direction.NORTH));
		assertSame(DISPLAY, placed.getIdPartType());
		assertEquals(2, stack.getCount());
		Host.tick(1);
		assertNotNull(NetworkBridge.networkFor(placed));

		// The face of the block south of the bus, which points at the bus: the part goes on the bus's south side.
		click(pos.relative(Direction.SOUTH), Direction.NORTH, new Vec3(10.5, 64.5, -2), stack);
		assertInstanceOf(IntegratedPart.class, bus.getPart(Direction.SOUTH));

		// Without a player ID's own placement runs, and that needs an ID cable.
		UseOnContext noPlayer = new UseOnContext(level, null, InteractionHand.MAIN_HAND, stack,
				new BlockHitResult(new Vec3(10.5, 65, -2.5), Direction.UP, pos, false));
		assertEquals(InteractionResult.PASS, stack.getItem().useOn(noPlayer));
		assertNull(bus.getPart(Direction.UP));
		// A plain ID cable at the origin; clicking its top face with a player places ID's own part
		// in the cable, not an AE part.
		BlockEntityMultipartTicking cable = Host.cable(level, 0, 64, 0);
		click(cable.getBlockPos(), Direction.UP, new Vec3(0.5, 65, 0.5), stack);
		assertSame(DISPLAY, cable.getPart(Direction.UP));
	}

	@Test
	void hostedPartActsAsItsIdPart() {
		IntegratedPart part = Host.part(bus, Direction.NORTH, DISPLAY);
		// An empty-handed click on the north face reaches the part and records the world hit
		// point.
		click(pos, Direction.NORTH, NORTH_FACE, ItemStack.EMPTY);
		assertEquals(NORTH_FACE, state(part).lastActivation.getLocation());
		// Activation with a local point adds the bus position: (10, 64, -3) plus (0.5, 0.5, 0.5)
		// gives (10.5, 64.5, -2.5), on the part's north side.
		assertTrue(part.onUseWithoutItem(player, new Vec3(0.5, 0.5, 0.5)));
		assertEquals(new Vec3(10.5, 64.5, -2.5), state(part).lastActivation.getLocation());
		assertEquals(Direction.NORTH, state(part).lastActivation.getDirection());

		// Placing an ID cable just north of the bus is passed on to the part as a neighbour
		// change, with no network yet before any tick.
		Host.cable(level, 10, 64, -4);
		assertSame(BlockEntityMultipartTicking.BLOCK, state(part).lastNeighbourBlock);
		assertNull(state(part).lastNeighbourNetwork);
		Host.tick(1);
		// Removing that cable after a tick reports a change whose network is the part's own
		// network through the bridge.
		level.removeBlock(new BlockPos(10, 64, -4), false);
		assertSame(NetworkBridge.networkFor(part), state(part).lastNeighbourNetwork);

		List<double[]> boxes = new ArrayList<>();
		part.getBoxes((a, b, c, d, e, f) -> boxes.add(new double[] {a, b, c, d, e, f}));
		assertArrayEquals(new double[] {3, 3, 14, 13, 13, 16}, boxes.getFirst());
		// The standard display asks for a cable connection of length 2 and is not solid; a display
		// type built with a different render position and the solid flag asks for none and is
		// solid.
		assertEquals(2, part.getCableConnectionLength(null));
		assertFalse(part.isSolid());
		IntegratedPart deep = Host.part(bus, Direction.UP, new PartTypePanelDisplay("slab", new PartRenderPosition(-0.5F, 1), true));
		assertEquals(0, deep.getCableConnectionLength(null));
		assertTrue(deep.isSolid());
	}

	/** Counts the neighbour changes it hears. */
	private static final class Neighbour extends BlockEntity {
		int changes;

		Neighbour(BlockPos pos) {
			super(new BlockEntityType<>("test:neighbour"), pos, new Block("test:neighbour").defaultBlockState());
		}

		@Override
		public void neighborChanged(BlockPos neighbor) {
			changes++;
		}
	}

	@Test
	void redstoneAndLightThroughTheBusCapabilities() {
		IntegratedPart part = Host.part(bus, Direction.NORTH, DISPLAY);
		Neighbour neighbour = new Neighbour(pos.relative(Direction.NORTH));
		level.setBlockEntity(neighbour);
		IDynamicRedstone redstone = level.getCapability(Capabilities.DynamicRedstone.BLOCK, pos, Direction.NORTH);
		IDynamicLight light = level.getCapability(Capabilities.DynamicLight.BLOCK, pos, Direction.NORTH);
		assertSame(part, redstone);
		assertSame(part, light);
		assertNull(level.getCapability(Capabilities.DynamicRedstone.BLOCK, pos, Direction.SOUTH));

		// A level of 20 is clamped to a weak power of 15; not direct, so strong power is 0, and
		// the block north is notified once.
		redstone.setRedstoneLevel(20, false);
		assertEquals(15, part.isProvidingWeakPower());
		assertEquals(0, part.isProvidingStrongPower());
		assertEquals(1, neighbour.changes);
		// Setting 15 gives the same output as before, so no further notification is sent.
		redstone.setRedstoneLevel(15, false);
		assertEquals(1, neighbour.changes);
		// A negative level is stored as -1 and gives no power.
		redstone.setRedstoneLevel(-5, true);
		assertEquals(-1, redstone.getRedstoneLevel());
		assertEquals(0, part.isProvidingWeakPower());
		// Light is clamped to 0 to 15 both ways: 20 reads back as 15 and -3 as 0.
		light.setLightLevel(20);
		assertEquals(15, light.getLightLevel());
		light.setLightLevel(-3);
		assertEquals(0, part.getLightLevel());

		// A direct level of 9 with a pulse of 2 ticks gives strong power 9 after the first tick;
		// after the second the pulse has run out and the level is back to 0, with the direct flag
		// kept.
		redstone.setRedstoneLevel(9, true);
		redstone.setScheduledPulseRemaining(2);
		Host.tick(1);
		assertEquals(9, part.isProvidingStrongPower());
		Host.tick(1);
		assertEquals(0, redstone.getScheduledPulseRemaining());
		assertEquals(0, redstone.getRedstoneLevel());
		assertTrue(redstone.isDirect());
	}

	@Test
	void stateAndSignalsSurviveNbtAndStream() {
		IntegratedPart part = Host.part(bus, Direction.NORTH, DISPLAY);
		// A new part's state has id 0, as each copy's has: a fresh id shows that the state came across.
		part.getIdPartState().generateId();
		part.setRedstoneLevel(9, true);
		part.setLightLevel(4);
		part.setScheduledPulseRemaining(3);
		part.setAllowRedstoneInput(true);
		CompoundTag saved = new CompoundTag();
		// The NBT and the stream are written from one part, then each is read into its own fresh
		// part, so both paths are checked against the same values.
		part.writeToNBT(saved, RegistryAccess.EMPTY);
		RegistryFriendlyByteBuf stream = new RegistryFriendlyByteBuf(RegistryAccess.EMPTY);
		part.writeToStream(stream);

		IntegratedPart streamed = newPart();
		assertTrue(streamed.readFromStream(stream));
		IntegratedPart loaded = newPart();
		loaded.readFromNBT(saved, RegistryAccess.EMPTY);
		for (IntegratedPart copy : List.of(streamed, loaded)) {
			assertEquals(part.getIdPartState().getId(), copy.getIdPartState().getId());
			assertEquals(9, copy.getRedstoneLevel());
			assertEquals(4, copy.getLightLevel());
			assertEquals(3, copy.getScheduledPulseRemaining());
			assertTrue(copy.isDirect() && copy.isAllowRedstoneInput());
		}

		IntegratedPart copy = newPart();
		var kept = copy.getIdPartState();
		// An empty tag keeps the existing state object but resets the redstone level to -1.
		copy.readFromNBT(new CompoundTag(), RegistryAccess.EMPTY);
		assertSame(kept, copy.getIdPartState());
		assertEquals(-1, copy.getRedstoneLevel());
	}

	private static IntegratedPart newPart() {
		// Made through the AE part item, the same way a placed part is made, but not attached to
		// any bus.
		return (IntegratedPart) ((IPartItem<?>) DISPLAY.getItem()).createPart();
	}

	@Test
	void busIsAnIdPartContainer() {
		HostPartContainer container = NetworkBridge.container(bus);
		var state = DISPLAY.getDefaultState();
		// Three stone in the part's inventory, so removing the part gives back the part item and
		// the stone as separate stacks.
		state.getInventory().add(new ItemStack(Host.STONE, 3));
		// The centre slot (side null) is never offered for an ID part.
		assertFalse(container.canAddPart(null, DISPLAY));
		container.setPart(Direction.EAST, DISPLAY, state);
		assertSame(state, container.getPartState(Direction.EAST));
		assertFalse(container.canAddPart(Direction.EAST, DISPLAY));

		assertSame(DISPLAY, container.removePart(Direction.EAST, player, true, true));
		assertNull(bus.getPart(Direction.EAST));
		// The player gets two stacks: the part item carrying the state's id, and the 3 stone.
		assertEquals(2, player.getInventory().size());
		assertEquals(state.getId(), DISPLAY.getState(null, player.getInventory().get(0)).getId());
		assertEquals("3 minecraft:stone", player.getInventory().get(1).toString());
		// Removing from a side that is already empty returns null.
		assertNull(container.removePart(Direction.EAST, player, true, true));

		container.setPart(Direction.WEST, DISPLAY, DISPLAY.getDefaultState());
		// With no player, the dropped part item ends up among the level's items.
		container.removePart(Direction.WEST, null, true, false);
		assertSame(DISPLAY.getItem(), level.items.getFirst().getItem());
		// A creative player gets nothing back, so the inventory stays at two stacks.
		player.creative = true;
		container.setPart(Direction.WEST, DISPLAY, DISPLAY.getDefaultState());
		container.removePart(Direction.WEST, player, true, false);
		assertEquals(2, player.getInventory().size());

		// An empty side has no part state, so reading or setting one throws.
		assertThrows(PartStateException.class, () -> container.getPartState(Direction.UP));
		assertThrows(PartStateException.class, () -> container.setPartState(Direction.UP, state));
		Host.part(bus, Direction.NORTH, DISPLAY);
		// Looking from (10.5, 64.5, -5), north of the bus, at its north face gives the north side
		// as the watched side.
		player.lookAt(new Vec3(10.5, 64.5, -5), NORTH_FACE);
		assertEquals(Direction.NORTH, container.getWatchingSide(level, pos, player));
	}

	@Test
	void sneakingWrenchDismantlesOrCopiesTheConfig() {
		IntegratedPart part = Host.part(bus, Direction.NORTH, DISPLAY);
		int id = part.getIdPartState().getId();
		ItemWrench wrench = new ItemWrench();
		ItemStack stack = new ItemStack(wrench);
		// A sneaking click with the wrench in its default mode dismantles the part, cancels the
		// event with CONSUME and gives the part item to the player.
		player.setShiftKeyDown(true);
		var event = wrenchClick(stack, NORTH_FACE);
		assertTrue(event.isCanceled());
		assertEquals(InteractionResult.CONSUME, event.getCancellationResult());
		assertNull(bus.getPart(Direction.NORTH));

		// The dismantled item, placed again, brings the part's state back.
		click(pos, Direction.NORTH, NORTH_FACE, player.getInventory().getFirst());
		IntegratedPart again = assertInstanceOf(IntegratedPart.class, bus.getPart(Direction.NORTH));
		assertEquals(id, again.getIdPartState().getId());

		// In config mode the same click copies the part's state into the wrench stack and leaves
		// the part in place.
		wrench.setMode(stack, ItemWrench.Mode.CONFIG_SETTINGS);
		assertTrue(wrenchClick(stack, NORTH_FACE).isCanceled());
		assertSame(again, bus.getPart(Direction.NORTH));
		CompoundTag config = stack.getComponents().get("integrateddynamics:part_config");
		assertEquals(id, config.getInt("id"));
	}

	@Test
	void otherClicksAreLeftAlone() {
		Host.part(bus, Direction.NORTH, DISPLAY);
		ItemStack wrench = new ItemStack(new ItemWrench());
		// Without sneaking the wrench click is not handled.
		assertFalse(wrenchClick(wrench, NORTH_FACE).isCanceled());
		player.setShiftKeyDown(true);
		assertFalse(wrenchClick(new ItemStack(Host.STONE), NORTH_FACE).isCanceled());
		// This hit point is the centre of the bus, outside its north part, so no part is hit and
		// the event is left alone.
		assertFalse(wrenchClick(wrench, new Vec3(10.5, 64.5, -2.5)).isCanceled());
		Host.cable(level, 0, 64, 0);
		// A wrench click on a plain ID cable is left to ID's own handling.
		assertFalse(wrenchClick(wrench, new Vec3(0.5, 64.5, 0.5)).isCanceled());
		// A player who may not build cannot dismantle, and the part stays.
		player.mayBuild = false;
		assertFalse(wrenchClick(wrench, NORTH_FACE).isCanceled());
		assertNotNull(bus.getPart(Direction.NORTH));
	}
}
