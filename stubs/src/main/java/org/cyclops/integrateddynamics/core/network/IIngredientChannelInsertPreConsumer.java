// Stand-in for Integrated Dynamics' insert pre-consumer: takes what it claims of an insert first.
package org.cyclops.integrateddynamics.core.network;

@FunctionalInterface
public interface IIngredientChannelInsertPreConsumer<T> {
	T insert(int channel, T ingredient, boolean simulate);
}
