/* Stand-in for androidx.activity's result API (an AAR, not usable from Maven Central): receives a parsed result. */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
