/*
 * Sets up the mods once per JVM and builds small worlds for the tests. The static block runs on
 * first use of the class: it constructs ID, IT and then this mod, each on its own mod container,
 * and only then posts RegisterCapabilitiesEvent, so listeners added by all three constructors
 * receive it. server() and tick() drive the server's life through NeoForge.EVENT_BUS events, and
 * the builders each create one block entity at a position and put it in the given level. A test
 * calls server() first for its level, then places blocks, then ticks.
 */
package dev.cyrero;

import appeng.api.config.Actionable;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.AEParts;

import dev.cyrero.part.IntegratedPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyclops.integrateddynamics.IntegratedDynamics;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.blockentity.BlockEntityMultipartTicking;
import org.cyclops.integratedtunnels.IntegratedTunnels;

/**
 * Plays the host's part: loads ID, IT and the mod as FML does (once per JVM, in mod order), and
 * builds small worlds on a fresh server.
 */
final class Host {
	/**
	 * The mod's own container, which the tests read the registered common config from.
	 */
	static final ModContainer CYRERO;
	/**
	 * One instance shared by every test, so item keys and stacks built from it in different places
	 * match.
	 */
	static final Item STONE = new Item("minecraft:stone");

	static {
		new IntegratedDynamics(new ModContainer("integrateddynamics").getEventBus());
		new IntegratedTunnels(new ModContainer("integratedtunnels").getEventBus());
		CYRERO = new ModContainer(CyreRo.MOD_ID);
		new CyreRo(CYRERO.getEventBus(), CYRERO);
		// Posted after all three mods are constructed, so the capability providers each of them
		// registers are in place before any lookup.
		ModLoader.postEvent(new RegisterCapabilitiesEvent());
	}

	private Host() {
	}

	/** Stops the previous server and gives the overworld of a new one. */
	static Level server() {
		// Posting the stop before making a level clears what the bridge held for the last test's
		// world; on the first call there is no earlier server, but the event is posted anyway.
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
		return new Level(ResourceKey.create("overworld"), false);
	}

	static void tick(int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			// One tick is one Post-phase server tick event; no Pre event is posted.
			NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
		}
	}

	static CableBusBlockEntity bus(Level level, int x, int y, int z) {
		CableBusBlockEntity bus = new CableBusBlockEntity(new BlockPos(x, y, z));
		level.setBlockEntity(bus);
		// The glass cable goes in the centre slot (side null); it is what getPart(null) returns
		// and what gives the bus its grid node.
		bus.addPart(AEParts.GLASS_CABLE, null, null);
		return bus;
	}

	static IntegratedPart part(CableBusBlockEntity bus, Direction side, IPartType<?, ?> type) {
		// Casting the ID part type's item to IPartItem works because the mod turns ID part items
		// into AE part items; the result is cast to IntegratedPart, so only ID part types fit.
		return (IntegratedPart) bus.addPart((IPartItem<?>) type.getItem(), side, null);
	}

	static EnergyCellBlockEntity energyCell(Level level, int x, int y, int z) {
		EnergyCellBlockEntity cell = new EnergyCellBlockEntity(new BlockPos(x, y, z));
		level.setBlockEntity(cell);
		return cell;
	}

	/** A drive whose cell holds the given amount of stone. */
	static DriveBlockEntity drive(Level level, int x, int y, int z, long stone) {
		DriveBlockEntity drive = new DriveBlockEntity(new BlockPos(x, y, z));
		level.setBlockEntity(drive);
		// MODULATE commits the insert, so the stone is really stored rather than only simulated.
		drive.insert(AEItemKey.of(new ItemStack(STONE)), stone, Actionable.MODULATE, null);
		return drive;
	}

	static BlockEntityMultipartTicking cable(Level level, int x, int y, int z) {
		// A plain ID cable block entity, with no ME node.
		BlockEntityMultipartTicking cable = new BlockEntityMultipartTicking(new BlockPos(x, y, z));
		level.setBlockEntity(cable);
		return cable;
	}
}
