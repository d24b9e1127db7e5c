// Stand-in for AE2's AEKey: a kind of stack, compared by value.
package appeng.api.stacks;

public abstract class AEKey {
}
