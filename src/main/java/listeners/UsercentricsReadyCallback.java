package listeners;

import android.view.View;

import com.my.target.f7;
import com.my.target.k7;
import com.my.target.l4;
import com.my.target.n0;
import com.my.target.y5;
import com.ogury.ed.internal.ag;
import com.usercentrics.sdk.ui.components.UCButton;
import com.usercentrics.sdk.ui.components.UCToggle;
import com.usercentrics.sdk.ui.components.links.UCLink;
import com.usercentrics.sdk.ui.components.links.UCLinkPMLegacy;
import com.usercentrics.sdk.ui.firstLayer.UCFirstLayerViewModel;
import com.usercentrics.sdk.ui.firstLayer.component.UCFirstLayerCCPAToggleKt;
import com.usercentrics.sdk.ui.firstLayer.component.UCFirstLayerCloseKt;
import com.usercentrics.sdk.ui.secondLayer.component.footer.UCSecondLayerFooter;

import kotlin.jvm.functions.Function0;

/**
 * A single click listener shared by eleven unrelated handlers; the mode fixes the runtime type
 * that target must have.
 */
public final class UsercentricsReadyCallback implements View.OnClickListener {
    /**
     * Typed as Object, so a mismatch between target and mode only fails at click time with
     * ClassCastException.
     */
    public final Object target;
    public final int mode;

    public UsercentricsReadyCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                f7.a((f7) target, view);

                break;
            case 1:
                k7.a((k7) target, view);

                break;
            case 2:
                l4.a((l4) target, view);

                break;
            case 3:
                n0.d((n0) target, view);

                break;
            case 4:
                y5.a((y5) target, view);

                break;
            case 5:
                ag.b((ag) target, view);

                break;
            case 6:
                // Mode 6 treats target as a Kotlin Function0 rather than a view model.
                UCButton.a((Function0) target, view);

                break;
            case 7:
                UCLink.a((UCLinkPMLegacy) target, view);

                break;
            case 8:
                UCFirstLayerCCPAToggleKt.a((UCToggle) target, view);

                break;
            case 9:
                UCFirstLayerCloseKt.a((UCFirstLayerViewModel) target, view);

                break;
            // Modes 10 and above, as well as negative modes, all land here and require a
            // UCSecondLayerFooter target.
            default:
                UCSecondLayerFooter.a((UCSecondLayerFooter) target, view);

                break;
        }
    }
}
