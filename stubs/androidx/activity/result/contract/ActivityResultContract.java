/* Stand-in for androidx.activity's result API (an AAR, not usable from Maven Central): the type of a request and of its result. */
package androidx.activity.result.contract;

public abstract class ActivityResultContract<I, O> {
}
