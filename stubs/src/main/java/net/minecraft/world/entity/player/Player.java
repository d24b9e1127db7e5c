// Stand-in for Minecraft's Player: hands, an inventory, a game mode, and a look ray over block entities.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Player {
	private final Level level;
	private final List<ItemStack> inventory = new ArrayList<>();
	private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
	private Vec3 eye = new Vec3(0, 0, 0);
	private Vec3 look = new Vec3(0, 0, 1);
	private boolean shiftKeyDown;
	public boolean creative;
	public boolean mayBuild = true;

	public Player(Level level) {
		this.level = level;
	}

	public Level level() {
		return level;
	}

	public List<ItemStack> getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return hands[hand.ordinal()];
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		hands[hand.ordinal()] = stack;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	public boolean isSecondaryUseActive() {
		return shiftKeyDown;
	}

	public boolean mayBuild() {
		return mayBuild;
	}

	public boolean isCreative() {
		return creative;
	}

	/**
	 * Fixed here, where Minecraft reads the player's block interaction range attribute, whose
	 * default is 4.5.
	 */
	public double blockInteractionRange() {
		return 4.5;
	}

	/** Places the eyes at eye, looking at target. */
	public void lookAt(Vec3 eye, Vec3 target) {
		this.eye = eye;
		Vec3 ray = target.subtract(eye);
		this.look = ray.scale(1 / Math.sqrt(ray.x * ray.x + ray.y * ray.y + ray.z * ray.z));
	}

	/** Walks the look ray in small steps and stops in the first block that holds a block entity. */
	public HitResult pick(double range, float partialTicks, boolean fluids) {
		// Minecraft clips the ray exactly against block shapes. This loop samples every 0.01
		// blocks instead and hits only blocks holding a block entity, whatever their shape, and it
		// ignores fluids and partialTicks.
		Vec3 previous = eye;
		for (double travelled = 0; travelled <= range; travelled += 0.01) {
			Vec3 point = eye.add(look.scale(travelled));
			BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
			if (level.getBlockEntity(pos) != null) {
				BlockPos from = BlockPos.containing(previous.x, previous.y, previous.z);
				// Stays UP when the previous sample lies diagonally from the hit block or inside
				// it, as when the eye starts in that block.
				Direction face = Direction.UP;
				for (Direction side : Direction.values()) {
					if (pos.relative(side).equals(from)) {
						face = side;
					}
				}
				return new BlockHitResult(point, face, pos, false);
			}
			previous = point;
		}
		return new HitResult(eye.add(look.scale(range))) {
		};
	}
}
