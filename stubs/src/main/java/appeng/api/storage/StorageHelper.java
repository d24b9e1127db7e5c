// Stand-in for AE2's StorageHelper: each transfer costs one unit of AE power, and nothing moves
// without it.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
	private StorageHelper() {
	}

	public static long poweredInsert(IEnergySource energy, MEStorage storage, AEKey what, long amount,
			IActionSource source, Actionable mode) {
		return hasPower(energy) ? charge(energy, mode, storage.insert(what, amount, mode, source)) : 0;
	}

	public static long poweredExtraction(IEnergySource energy, MEStorage storage, AEKey what, long amount,
			IActionSource source, Actionable mode) {
		return hasPower(energy) ? charge(energy, mode, storage.extract(what, amount, mode, source)) : 0;
	}

	private static boolean hasPower(IEnergySource energy) {
		return energy.extractAEPower(1, Actionable.SIMULATE) >= 1;
	}

	/**
	 * AE2 scales the charge with the amount moved and caps moves by the power available; here a
	 * flat unit is charged.
	 */
	private static long charge(IEnergySource energy, Actionable mode, long moved) {
		if (moved > 0) {
			energy.extractAEPower(1, mode);
		}
		return moved;
	}
}
