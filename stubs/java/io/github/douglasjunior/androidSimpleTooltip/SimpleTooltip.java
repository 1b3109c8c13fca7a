// Stand-in for the simple tooltip library (io.github.douglasjunior.androidSimpleTooltip), which no registry here
// serves: the members the app calls. The tooltip is a PopupWindow holding the content layout, shown beside its anchor.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {
    private final PopupWindow popup;
    private final View anchor;
    private final View content;

    private SimpleTooltip(Builder builder) {
        anchor = builder.anchor;
        content = LayoutInflater.from(builder.context).inflate(builder.contentLayout, null, false);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        // The arrow colour paints the whole popup background and no arrow is drawn, whereas the
        // library draws an arrow of that colour toward the anchor.
        popup.setBackgroundDrawable(new ColorDrawable(builder.arrowColor));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) content.setOnClickListener(v -> dismiss());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) content.findViewById(id);
    }

    public void show() {
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int contentLayout;
        private int arrowColor;
        private boolean focusable, dismissOnOutsideTouch = true, dismissOnInsideTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** Where the tooltip sits beside the anchor; this stand-in always shows it below. */
        public Builder gravity(int gravity) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            dismissOnInsideTouch = dismiss;
            return this;
        }

        /** A modal tooltip dims nothing here; touches outside follow dismissOnOutsideTouch. */
        public Builder modal(boolean modal) {
            return this;
        }

        public Builder arrowColor(int color) {
            arrowColor = color;
            return this;
        }

        public Builder contentView(int layout) {
            contentLayout = layout;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
