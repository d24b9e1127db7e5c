// Stand-in for AE2's part items: the cable.
package appeng.core.definitions;

import appeng.items.parts.PartItem;
import appeng.parts.networking.CablePart;

public final class AEParts {
	public static final PartItem<CablePart> GLASS_CABLE = new PartItem<>("ae2:fluix_glass_cable", CablePart.class, CablePart::new);
}
