/*
 * Fills ScreenReview's three view fields by looking up their ids in a given root view, and clears
 * them again in unbind. The constructor fails when a view is absent or of another type.
 */
package dssl.client.screens;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dssl.client.R;
import dssl.client.video.TemplateItemsPanel;
import dssl.client.widgets.DragDismissContainer;

public class ScreenReview_ViewBinding implements Unbinder {
    private ScreenReview target;

    @UiThread
    public ScreenReview_ViewBinding(ScreenReview target, View source) {
        this.target = target;

        target.review_layout = Utils.findRequiredViewAsType(source,
			R.id.template_holder, "field 'review_layout'", FrameLayout.class);
        target.panel = Utils.findRequiredViewAsType(source,
            R.id.TemplatesPanelFrame, "field 'panel'", TemplateItemsPanel.class);
        target.dismissRoot = Utils.findRequiredViewAsType(source,
                R.id.dismiss_root, "field 'dismissRoot'", DragDismissContainer.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScreenReview target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.review_layout = null;
        target.panel = null;
        target.dismissRoot = null;
    }
}
