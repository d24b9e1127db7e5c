// Stand-in for AE2's KeyCounter: amounts by key, in the order first added.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
	private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

	public void add(AEKey key, long amount) {
		amounts.addTo(key, amount);
	}

	public long get(AEKey key) {
		return amounts.getLong(key);
	}

	@Override
	public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
		return amounts.object2LongEntrySet().iterator();
	}
}
