/*
 * Runs a collection of Integrated Dynamics insertion pre-consumers over an ingredient before it is
 * stored. At class load it looks up a static applyAll method that takes both the original and the
 * updated ingredient. When that method exists, every call goes through a method handle to it.
 * Otherwise each pre-consumer's insert is chained directly.
 */
package dev.cyrero.storage;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;

import org.cyclops.commoncapabilities.api.ingredient.IIngredientMatcher;
import org.cyclops.integrateddynamics.core.network.IIngredientChannelInsertPreConsumer;
import org.jetbrains.annotations.Nullable;

/**
 * Applies insertion pre-consumers. When Integrated Dynamics provides a claim-aware
 * {@code IIngredientChannelInsertPreConsumer.applyAll}, it is looked up at runtime and used;
 * otherwise each pre-consumer is applied in turn.
 */
final class InsertPreConsumers {
    /**
     * Resolved once when the class initialises; null selects the direct fallback for every call.
     */
    private static final @Nullable MethodHandle CLAIM_AWARE_INSERT = findClaimAwareInsert();

    private InsertPreConsumers() {
    }

    private static @Nullable MethodHandle findClaimAwareInsert() {
        try {
            // The lookup uses erased types, so the generic signature must erase to exactly this
            // shape or no handle is found.
            return MethodHandles.publicLookup().findStatic(
                    IIngredientChannelInsertPreConsumer.class,
                    "applyAll",
                    MethodType.methodType(Object.class, Collection.class, IIngredientMatcher.class,
                            int.class, Object.class, Object.class, boolean.class));
        } catch (NoSuchMethodException e) {
            // An absent method is an expected case and falls back to chaining.
            return null;
        } catch (IllegalAccessException e) {
            // A method that exists but cannot be accessed fails class initialisation instead of
            // silently using the fallback.
            throw new ExceptionInInitializerError(e);
        }
    }

    static <T, M> T applyAll(
            Collection<IIngredientChannelInsertPreConsumer<T>> preConsumers,
            IIngredientMatcher<T, M> ingredientMatcher,
            int channel,
            T originalIngredient,
            T updatedIngredient,
            boolean simulate) {
        if (CLAIM_AWARE_INSERT != null) {
            try {
                // invokeExact needs the argument and return types to match the looked-up type
                // exactly, hence the casts to Collection, IIngredientMatcher and Object.
                @SuppressWarnings("unchecked")
                T result = (T) CLAIM_AWARE_INSERT.invokeExact((Collection<?>) preConsumers,
                        (IIngredientMatcher<?, ?>) ingredientMatcher, channel,
                        (Object) originalIngredient, (Object) updatedIngredient, simulate);
                return result;
            } catch (RuntimeException | Error e) {
                // Unchecked exceptions and errors pass through unchanged; only checked throwables
                // from the handle are wrapped.
                throw e;
            } catch (Throwable e) {
                throw new IllegalStateException(
                        "Integrated Dynamics insertion pre-consumer failed", e);
            }
        }

        // The fallback starts from originalIngredient and feeds each pre-consumer's output to the
        // next one, in the collection's iteration order.
        T result = originalIngredient;
        for (IIngredientChannelInsertPreConsumer<T> preConsumer : preConsumers) {
            result = preConsumer.insert(channel, result, simulate);
        }
        return result;
    }
}
