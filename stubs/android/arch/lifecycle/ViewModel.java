/*
 * Stand-in for android.arch.lifecycle:viewmodel, which no registry here serves: the members that
 * the support library's fragments and loaders call, written from those callers.
 */
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called once when the store that holds this model is cleared. */
    protected void onCleared() {
    }
}
