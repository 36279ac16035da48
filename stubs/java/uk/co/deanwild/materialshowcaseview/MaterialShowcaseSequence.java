// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence (MaterialShowcaseView
// by deano2390: JitPack only, not served). Shows its steps one at a time, in the order added, each
// after the config's delay; the next step shows when the previous one is dismissed. Progress is
// kept per sequence id in SharedPreferences (the library's "material_showcaseview_prefs", key
// "status_" + id: the number of steps dismissed, -1 once all were), so a finished sequence never
// shows again and an interrupted one resumes where it stopped. A sequence with no steps left to
// show does nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {

    static final String PREFS_NAME = "material_showcaseview_prefs";
    static final String STATUS = "status_";
    static final int SEQUENCE_FINISHED = -1;

    private final Activity activity;
    private final String sequenceId;
    private final Queue<MaterialShowcaseView> queue = new LinkedList<MaterialShowcaseView>();
    private ShowcaseConfig config;
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        return addSequenceItem(new MaterialShowcaseView.Builder(activity).setTarget(targetView)
                .setContentText(content).setDismissText(dismissText).build());
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        queue.add(sequenceItem);
        return this;
    }

    public void start() {
        position = prefs().getInt(STATUS + sequenceId, 0);
        if (position == SEQUENCE_FINISHED) {
            return;
        }
        for (int i = 0; i < position && !queue.isEmpty(); i++) {
            queue.poll();
        }
        if (!queue.isEmpty()) {
            showNextItem();
        }
    }

    private void showNextItem() {
        if (queue.isEmpty() || activity.isFinishing()) {
            prefs().edit().putInt(STATUS + sequenceId, SEQUENCE_FINISHED).apply();
            return;
        }
        MaterialShowcaseView item = queue.poll();
        if (config != null) {
            item.setDelay(config.getDelay());
        }
        item.setOnDismissed(new Runnable() {
            @Override
            public void run() {
                position++;
                prefs().edit().putInt(STATUS + sequenceId, position).apply();
                showNextItem();
            }
        });
        item.show(activity);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
