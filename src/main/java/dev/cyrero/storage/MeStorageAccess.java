/*
 * Performs storage operations against the ME grids reachable from a set of action hosts. Each call
 * resolves the hosts again, keeps each active and powered grid once, and then sums reads or
 * spreads transfers across those grids in order. A boolean flag marks an operation in progress,
 * and a call arriving while it is set returns zero, false or an empty list without resolving. The
 * two constructors differ only in whether a single host must also sit on an expected grid.
 */
package dev.cyrero.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Resolves the powered ME grids of the action hosts for each direct storage operation and reads
 * their cached inventory when list-like methods are needed. A resolved context must not escape the
 * operation that created it.
 */
public final class MeStorageAccess {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * When non-null, only a grid identical to what it supplies is used.
     */
    private final @Nullable Supplier<IGrid> expectedGrid;
    private final Supplier<? extends Collection<? extends IActionHost>> hostsSupplier;
    /**
     * Set while contents, quantity or a transfer runs, so a call made during one of them returns
     * an empty result.
     */
    private boolean accessing;

    public record Entry(AEKey key, long amount) {
    }

    public MeStorageAccess(Supplier<IGrid> gridSupplier, Supplier<IActionHost> hostSupplier) {
        this.expectedGrid = gridSupplier;
        // A null host gives an empty list, which makes the access unavailable.
        this.hostsSupplier = () -> {
            var host = hostSupplier.get();
            return host == null ? List.of() : List.of(host);
        };
    }

    public MeStorageAccess(Supplier<? extends Collection<? extends IActionHost>> hostsSupplier) {
        this.expectedGrid = null;
        this.hostsSupplier = hostsSupplier;
    }

    private List<Context> resolve() {
        List<Context> contexts = new ArrayList<>();
        // An identity set, so two hosts on one grid yield a single context and its amounts are not
        // counted twice.
        Set<IGrid> grids = Collections.newSetFromMap(new IdentityHashMap<>());
        for (IActionHost host : hostsSupplier.get()) {
            var node = host == null ? null : host.getActionableNode();
            // Hosts without an active node are skipped.
            if (node == null || !node.isActive()) {
                continue;
            }
            var grid = node.getGrid();
            if (grid != null && (expectedGrid == null || expectedGrid.get() == grid)
                    && grid.getEnergyService().isNetworkPowered() && grids.add(grid)) {
                // The host the grid was reached through becomes the machine action source for that
                // grid's operations.
                contexts.add(new Context(grid, grid.getStorageService().getInventory(), grid.getEnergyService(),
                        IActionSource.ofMachine(host)));
            }
        }
        return contexts;
    }

    public boolean isAvailable() {
        return !accessing && !resolve().isEmpty();
    }

    public List<Entry> contents() {
        if (accessing) {
            return List.of();
        }
        accessing = true;
        try {
            var amounts = new LinkedHashMap<AEKey, Long>();
            for (Context context : resolve()) {
                for (var stored : context.grid().getStorageService().getCachedInventory()) {
                    if (stored.getLongValue() > 0) {
                        // A key held on several grids has its amounts added, capped at
                        // Long.MAX_VALUE instead of overflowing.
                        amounts.merge(stored.getKey(), stored.getLongValue(), MeStorageAccess::addSaturated);
                    }
                }
            }
            return amounts.entrySet().stream().map(entry -> new Entry(entry.getKey(), entry.getValue())).toList();
        } finally {
            accessing = false;
        }
    }

    public long insert(AEKey key, long amount, boolean simulate) {
        return transfer(key, amount, simulate, true);
    }

    public long extract(AEKey key, long amount, boolean simulate) {
        return transfer(key, amount, simulate, false);
    }

    public long quantity(AEKey key) {
        if (accessing || key == null) {
            return 0;
        }
        accessing = true;
        try {
            long quantity = 0;
            for (Context context : resolve()) {
                quantity = addSaturated(quantity,
                        Math.max(0, context.grid().getStorageService().getCachedInventory().get(key)));
            }
            return quantity;
        } finally {
            accessing = false;
        }
    }

    private long transfer(AEKey key, long amount, boolean simulate, boolean insert) {
        // Null keys and zero or negative amounts move nothing and touch no grid.
        if (accessing || key == null || amount <= 0) {
            return 0;
        }
        accessing = true;
        try {
            var action = simulate ? Actionable.SIMULATE : Actionable.MODULATE;
            long total = 0;
            for (Context context : resolve()) {
                // Each grid is asked only for what earlier grids did not take; for 100 units where
                // the first grid moves 70, the second is asked for 30.
                long remaining = amount - total;
                long moved;
                try {
                    moved = insert ? StorageHelper.poweredInsert(context.energy(), context.storage(), key, remaining,
                            context.source(), action)
                            : StorageHelper.poweredExtraction(context.energy(), context.storage(), key, remaining,
                            context.source(), action);
                } catch (RuntimeException exception) {
                    // A failure during a simulation or before anything moved propagates; after a
                    // real partial transfer, the completed count is returned so units already
                    // moved are still reported.
                    if (simulate || total == 0) {
                        throw exception;
                    }
                    LOGGER.error("ME storage failed after a partial transfer; returning {} completed units", total,
                            exception);
                    return total;
                }
                // Each grid's result is clamped into 0..remaining, so total never exceeds amount.
                total += Math.max(0, Math.min(remaining, moved));
                if (total == amount) {
                    break;
                }
            }
            return total;
        } finally {
            accessing = false;
        }
    }

    /**
     * Assumes right is not negative, as at every call here; Long.MAX_VALUE - 1 plus 5 gives
     * Long.MAX_VALUE.
     */
    private static long addSaturated(long left, long right) {
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    /**
     * Grid, its inventory, its energy service and the acting host's source, captured together by
     * resolve.
     */
    private record Context(IGrid grid, MEStorage storage, IEnergySource energy, IActionSource source) {
    }
}
