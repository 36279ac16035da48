// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (MaterialShowcaseView by
// deano2390: JitPack only, not served). One tutorial step: a dimmed full-window overlay with the
// step's content text and its dismiss text placed below its target (above it when the target is in
// the lower half); tapping the dismiss text removes the overlay and moves the sequence on.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private CharSequence contentText = "";
    private CharSequence dismissText = "";
    private boolean rectangleShape;
    private long delay;
    private Runnable onDismissed;
    private final LinearLayout textBox;
    private final TextView contentView;
    private final TextView dismissView;

    /**
     * The whole window is dimmed with no cut-out over the target. The library instead leaves the
     * target visible through a circular hole by default.
     */
    MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        setClickable(true);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        textBox = new LinearLayout(activity);
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.setPadding(padding, padding, padding, padding);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        textBox.addView(contentView);
        dismissView = new TextView(activity);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, padding, 0, 0);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        textBox.addView(dismissView);
        addView(textBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CharSequence getContentText() {
        return contentText;
    }

    public CharSequence getDismissText() {
        return dismissText;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    /** Adds the overlay to the activity's window after the configured delay. */
    void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.setText(contentText);
                dismissView.setText(dismissText);
                ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
                LayoutParams boxParams = (LayoutParams) textBox.getLayoutParams();
                boxParams.gravity = Gravity.CENTER_VERTICAL;
                if (target != null && target.getHeight() > 0 && window.getHeight() > 0) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    if (location[1] + target.getHeight() / 2 < window.getHeight() / 2) {
                        boxParams.gravity = Gravity.TOP;
                        boxParams.topMargin = location[1] + target.getHeight();
                    } else {
                        boxParams.gravity = Gravity.BOTTOM;
                        boxParams.bottomMargin = window.getHeight() - location[1];
                    }
                }
                textBox.setLayoutParams(boxParams);
                window.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    private void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissText = dismissText;
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentText = contentText;
            return this;
        }

        /**
         * Here fullWidth is ignored and rectangleShape is never read, so no shape is drawn. The
         * library instead draws the target's highlight as a rectangle, spanning the full width
         * when asked.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            showcaseView.rectangleShape = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
