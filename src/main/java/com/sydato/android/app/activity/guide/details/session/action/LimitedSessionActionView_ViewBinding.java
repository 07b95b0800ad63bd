/*
 * Binds LimitedSessionActionView's annotated fields to views in the inflated source and sends
 * clicks on the action view to actionClick. unbind clears the fields and the click listener. A
 * required id that is missing fails at bind time and names the field it was meant for.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class LimitedSessionActionView_ViewBinding<T extends LimitedSessionActionView> implements Unbinder {

    protected T target;
    private View view2131755512;

    public LimitedSessionActionView_ViewBinding(final T target, View source) {
        this.target = target;

        target.messageText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageText'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.action,
                "field 'actionText' and method 'actionClick'");
        target.actionText = Utils.castView(view, R.id.action, "field 'actionText'",
                TextView.class);
        this.view2131755512 = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks that arrive right after
        // one it has just handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionClick();
            }
        });

        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);

        target.spaceStart = Utils.findRequiredViewAsType(source, R.id.spaceStart, "field 'spaceStart'",
                Space.class);

        target.spaceEnd = Utils.findRequiredViewAsType(source, R.id.spaceEnd, "field 'spaceEnd'",
                Space.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end, so a second unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.messageText = null;
        target.actionText = null;
        target.icon = null;
        target.spaceStart = null;
        target.spaceEnd = null;

        this.view2131755512.setOnClickListener(null);

        this.view2131755512= null;

        this.target = null;
    }

}
