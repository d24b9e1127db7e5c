/*
 * Answers Integrated Dynamics index queries about the ME inventory by reading it live instead of
 * keeping a position map. Each lookup goes to a channel-0 MeIngredientChannel built for the same
 * network. Any positions it returns are that network's single anchor.
 */
package dev.cyrero.storage;

import appeng.api.stacks.AEKey;

import java.util.Iterator;
import java.util.List;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;
import org.cyclops.integrateddynamics.api.ingredient.IIngredientPositionsIndex;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PrioritizedPartPos;

final class MeIngredientIndex<T> implements IIngredientPositionsIndex<T, Integer> {

    private final MeIngredientNetwork<T> network;
    private final MeIngredientChannel<T> channel;

    MeIngredientIndex(MeIngredientNetwork<T> network) {
        this.network = network;
        // Always channel 0, whatever channel the index was requested for.
        this.channel = new MeIngredientChannel<>(network, 0);
    }

    @Override
    public IngredientComponent<T, Integer> getComponent() {
        return network.getComponent();
    }

    @Override
    public long getQuantity(T instance) {
        // Empty instances are answered without touching the grid.
        if (getComponent().getMatcher().isEmpty(instance)) {
            return 0;
        }
        // Looks up the exact key, so match conditions play no part and the amount is summed over
        // all resolved grids.
        AEKey key = network.codec.toKey().apply(instance);
        return network.access.quantity(key);
    }

    @Override
    public int size() {
        return channel.entries().size();
    }

    @Override
    public boolean contains(T instance) {
        return contains(instance, getComponent().getMatcher().getExactMatchCondition());
    }

    @Override
    public boolean contains(T instance, Integer matchCondition) {
        return iterator(instance, matchCondition).hasNext();
    }

    @Override
    public int count(T instance, Integer matchCondition) {
        // Counts distinct matching keys, not their total amount.
        int count = 0;
        Iterator<T> iterator = iterator(instance, matchCondition);
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        return count;
    }

    @Override
    public Iterator<T> iterator(T instance, Integer matchCondition) {
        return channel.iterator(instance, matchCondition);
    }

    @Override
    public Iterator<T> iterator() {
        return channel.iterator();
    }

    @Override
    public Iterator<PartPos> getNonEmptyPositions() {
        return channel.findNonEmptyPositions().iterator();
    }

    @Override
    public Iterator<PartPos> getPositions(T instance, Integer matchFlags) {
        // Returns the anchor when anything matches, and an empty iterator otherwise.
        return contains(instance, matchFlags) ? channel.findAllPositions().iterator() : List.<PartPos>of().iterator();
    }

    @Override
    public void addPosition(T instance, PrioritizedPartPos pos) {
        // Positions are not tracked; ME inventory membership is computed from the grid on demand.
    }

    /**
     * Nothing to remove, since addPosition records nothing.
     */
    @Override
    public void removePosition(T instance, PrioritizedPartPos pos) {
    }
}
