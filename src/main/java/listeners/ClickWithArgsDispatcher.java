package listeners;

import android.view.View;

import com.my.target.e2;
import com.my.target.j2;
import com.my.target.l4;
import com.my.target.n0;
import com.usercentrics.sdk.models.settings.PredefinedUILink;
import com.usercentrics.sdk.ui.components.UCControllerId;
import com.usercentrics.sdk.ui.components.cards.ToggleEntrySectionKt;
import com.usercentrics.sdk.ui.components.cards.UCControllerIdPM;
import com.usercentrics.sdk.ui.components.cards.UContentToggleEntryPM;
import com.usercentrics.sdk.ui.firstLayer.UCFirstLayerViewModel;
import com.usercentrics.sdk.ui.firstLayer.component.UCFirstLayerLinksKt;
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader;

import kotlin.jvm.functions.Function1;

/**
 * Click listener that passes a stored argument along with the view; the mode fixes the runtime
 * types of both target and argument.
 */
public final class ClickWithArgsDispatcher implements View.OnClickListener {
    /**
     * Both fields are typed as Object, so a wrong pairing fails only when clicked, with
     * ClassCastException.
     */
    public final Object argument;
    public final Object target;
    public final int mode;

    public ClickWithArgsDispatcher(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                l4.b((l4) this.target, (e2) this.argument, view);
                break;
            case 1:
                n0.c((n0) this.target, (j2) this.argument, view);
                break;
            case 2:
                UCControllerId.b((UCControllerIdPM) this.target, (UCControllerId) this.argument, view);
                break;
            case 3:
                // Mode 3 takes a Kotlin Function1 as its target instead of a component.
                ToggleEntrySectionKt.a((Function1) this.target, (UContentToggleEntryPM) this.argument, view);
                break;
            case 4:
                UCFirstLayerLinksKt.a((UCFirstLayerViewModel) this.target, (PredefinedUILink) this.argument, view);
                break;
            // Modes 5 and above use the second-layer header, with the same PredefinedUILink
            // argument type as mode 4.
            default:
                UCSecondLayerHeader.b((UCSecondLayerHeader) this.target, (PredefinedUILink) this.argument, view);
                break;
        }
    }
}
