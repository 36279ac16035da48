// Stand-in for uk.co.deanwild.materialshowcaseview.ShowcaseConfig (MaterialShowcaseView by
// deano2390: JitPack only, not served).
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    public static final long DEFAULT_DELAY = 0;

    private long delay = DEFAULT_DELAY;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
