/*
 * Presents the ME inventory reachable through a MeStorageAccess as one Integrated Dynamics
 * ingredient channel, both as plain storage and as a slotted view. Listing methods read the cached
 * grid contents, keep only the keys the codec accepts, and convert them to instances. Insert and
 * extract go through the access's powered transfers, capped by the network's rate limit. Slot
 * indices refer to a key list captured by getSlots, plus one trailing empty slot. All positions
 * collapse to the network's single anchor.
 */
package dev.cyrero.storage;

import appeng.api.stacks.AEKey;

import java.util.Iterator;
import java.util.List;

import org.cyclops.commoncapabilities.api.ingredient.IIngredientMatcher;
import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorageSlotted;
import org.cyclops.integrateddynamics.api.network.INetworkIngredientsChannel;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.jetbrains.annotations.Nullable;

final class MeIngredientChannel<T>
        implements INetworkIngredientsChannel<T, Integer>, IIngredientComponentStorageSlotted<T, Integer> {

    private final MeIngredientNetwork<T> network;
    private final MeIngredientCodec<T> codec;
    private final MeStorageAccess access;
    private final int channel;
    /**
     * Key snapshot taken by getSlots; it is null until the first slot call and is reused by
     * slotKey until getSlots runs again.
     */
    private List<AEKey> slots;

    MeIngredientChannel(MeIngredientNetwork<T> network, int channel) {
        this.network = network;
        this.codec = network.codec;
        this.access = network.access;
        this.channel = channel;
    }

    private T empty() {
        return getComponent().getMatcher().getEmptyInstance();
    }

    /**
     * Clamps a quantity to between 0 and the smaller of Integer.MAX_VALUE and the rate limit; with
     * the item limit of 64, 100 becomes 64, 10 stays 10 and -5 becomes 0.
     */
    private long limit(long quantity) {
        return Math.max(0, Math.min(quantity, Math.min(Integer.MAX_VALUE, network.getRateLimit())));
    }

    /**
     * Only keys of this channel's ingredient type, such as item keys for an item channel; the list
     * is empty while the access is already busy.
     */
    List<MeStorageAccess.Entry> entries() {
        return access.contents().stream().filter(entry -> codec.accepts().test(entry.key())).toList();
    }

    @Override
    public IngredientComponent<T, Integer> getComponent() {
        return codec.component();
    }

    @Override
    public Iterator<T> iterator() {
        return entries().stream().map(entry -> codec.instance(entry.key(), entry.amount())).iterator();
    }

    @Override
    public Iterator<T> iterator(T instance, Integer matchCondition) {
        IIngredientMatcher<T, Integer> matcher = getComponent().getMatcher();
        return entries().stream()
                .map(entry -> codec.instance(entry.key(), entry.amount()))
                .filter(candidate -> matcher.matches(candidate, instance, matchCondition))
                .iterator();
    }

    @Override
    public long getMaxQuantity() {
        return Long.MAX_VALUE;
    }

    @Override
    public T insert(T instance, boolean simulate) {
        // With no separate updated instance, the pre-consumers see the same value as both original
        // and updated.
        return insert(instance, instance, simulate);
    }

    public T insert(T originalInstance, T updatedInstance, boolean simulate) {
        var matcher = getComponent().getMatcher();
        // When no powered grid is reachable, the instance comes back whole and the pre-consumers
        // do not run.
        if (!access.isAvailable()) {
            return originalInstance;
        }
        updatedInstance = InsertPreConsumers.applyAll(
                network.getInsertPreConsumers(), matcher, channel, originalInstance, updatedInstance, simulate);
        // An empty result after the pre-consumers means nothing is left to store, so the insertion
        // counts as complete.
        if (matcher.isEmpty(updatedInstance)) {
            return empty();
        }

        long quantity = matcher.getQuantity(updatedInstance);
        // The grid is offered at most the rate-limited amount and the rest is returned; for 100
        // items, a limit of 64 and room for all 64, 36 come back.
        long inserted = access.insert(codec.toKey().apply(updatedInstance), limit(quantity), simulate);
        return matcher.withQuantity(updatedInstance, quantity - inserted);
    }

    @Override
    public T extract(T instance, Integer matchCondition, boolean simulate) {
        var matcher = getComponent().getMatcher();
        long requested = matcher.getQuantity(instance);
        long rateLimit = limit(requested);
        int quantifier = getComponent().getPrimaryQuantifier().getMatchCondition();
        // If the match condition includes quantity, a request above the rate limit can never be
        // met exactly and fails; exactly 100 items with a limit of 64 yields empty.
        boolean quantityMatters = matcher.hasCondition(matchCondition, quantifier);
        if (rateLimit == 0 || (quantityMatters && rateLimit < requested)) {
            return empty();
        }

        int withoutQuantity = matcher.withoutCondition(matchCondition, quantifier);
        // An exact match apart from quantity names one key, so a simulation measures what is
        // available and the real extraction then asks for that amount.
        if (matcher.getExactMatchNoQuantityCondition().equals(withoutQuantity)) {
            AEKey requestedKey = codec.toKey().apply(instance);
            long available = access.extract(requestedKey, rateLimit, true);
            if (available == 0 || (quantityMatters && available < requested)) {
                return empty();
            }
            // The returned instance carries what the real extraction actually moved, which can be
            // less than the simulated amount.
            return codec.instance(requestedKey, simulate ? available : access.extract(requestedKey, available, false));
        }

        // Otherwise the matching key with the largest simulated extractable amount wins, and the
        // scan stops once one reaches the rate limit; on a tie the earlier entry is kept.
        AEKey selected = null;
        long selectedAmount = 0;
        for (MeStorageAccess.Entry entry : entries()) {
            if (!matcher.matches(codec.instance(entry.key(), entry.amount()), instance, withoutQuantity)) {
                continue;
            }
            long candidateAmount = access.extract(entry.key(), rateLimit, true);
            if (candidateAmount > selectedAmount) {
                selected = entry.key();
                selectedAmount = candidateAmount;
                if (selectedAmount >= rateLimit) {
                    break;
                }
            }
        }
        if (selected == null || (quantityMatters && selectedAmount < requested)) {
            return empty();
        }
        long extracted = simulate ? selectedAmount : access.extract(selected, selectedAmount, false);
        return codec.instance(selected, extracted);
    }

    @Override
    public T extract(long maxQuantity, boolean simulate) {
        // Takes from the first accepted key that yields anything, up to the rate limit; after one
        // key succeeds, later keys are not tried.
        long rateLimit = limit(maxQuantity);
        if (rateLimit == 0) {
            return empty();
        }
        for (MeStorageAccess.Entry entry : entries()) {
            long extracted = access.extract(entry.key(), rateLimit, simulate);
            if (extracted > 0) {
                return codec.instance(entry.key(), extracted);
            }
        }
        return empty();
    }

    @Override
    public int getSlots() {
        // Rebuilds the snapshot on every call, so slot numbers follow the cached inventory order
        // and can shift between calls.
        slots = entries().stream().map(MeStorageAccess.Entry::key).toList();
        // One extra empty slot past the stored keys accepts insertions of new keys.
        return slots.size() + 1;
    }

    private @Nullable AEKey slotKey(int slot) {
        // Slot methods called before getSlots take the snapshot lazily.
        if (slots == null) {
            getSlots();
        }
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : null;
    }

    @Override
    public T getSlotContents(int slot) {
        var key = slotKey(slot);
        return key == null ? empty() : codec.instance(key, access.quantity(key));
    }

    @Override
    public long getMaxQuantity(int slot) {
        slotKey(slot);
        // Index slots.size() is the trailing empty slot and still has capacity; any index outside
        // 0..slots.size() reports 0.
        return slot >= 0 && slot <= slots.size() ? Integer.MAX_VALUE : 0;
    }

    @Override
    public T insert(int slot, T instance, boolean simulate) {
        var key = slotKey(slot);
        if (slot < 0 || slot > slots.size()) {
            return instance;
        }
        // An occupied slot only accepts its own key, while the trailing slot or a slot whose key
        // has run out accepts anything. An accepted insert goes to the grid as a whole, not to
        // that slot.
        if (key != null && access.quantity(key) > 0 && !key.equals(codec.toKey().apply(instance))) {
            return instance;
        }
        return insert(instance, simulate);
    }

    @Override
    public T extract(int slot, long maxQuantity, boolean simulate) {
        var key = slotKey(slot);
        // Extraction reads from the snapshot key, even if that key's stock has since changed.
        return key == null ? empty() : codec.instance(key, access.extract(key, limit(maxQuantity), simulate));
    }

    @Override
    public Iterable<PartPos> findNonFullPositions() {
        // The grid has no notion of a full position, so every position counts as non-full.
        return findAllPositions();
    }

    @Override
    public Iterable<PartPos> findAllPositions() {
        var pos = network.anchorSupplier.get();
        return pos == null ? List.of() : List.of(pos);
    }

    @Override
    public Iterable<PartPos> findNonEmptyPositions() {
        // The anchor counts as non-empty whenever any key of this type is stored.
        return entries().isEmpty() ? List.of() : findAllPositions();
    }

    @Override
    public Iterable<PartPos> findMatchingPositions(T instance, Integer matchCondition) {
        return iterator(instance, matchCondition).hasNext() ? findAllPositions() : List.of();
    }
}
