/* Stand-in for androidx.activity's result API (an AAR, not usable from Maven Central): starts a registered request. */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
