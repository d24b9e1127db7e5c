// Stand-in for AE2's IFacadePart.
package appeng.api.parts;

import net.minecraft.core.Direction;

public interface IFacadePart {
	Direction getSide();
}
