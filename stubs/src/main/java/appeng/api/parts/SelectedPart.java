// Stand-in for AE2's SelectedPart.
package appeng.api.parts;

import net.minecraft.core.Direction;

/**
 * AE2's SelectedPart also has a facade field; this stub keeps only the part and side, so a hit on
 * a facade cannot be reported.
 */
public class SelectedPart {
	public final IPart part;
	public final Direction side;

	public SelectedPart(IPart part, Direction side) {
		this.part = part;
		this.side = side;
	}
}
