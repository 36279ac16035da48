// Not a library: shared by the two fingerprint-helper stand-ins (com.multidots.fingerprintauth and
// com.fingerprint.helper). The device's sensor is not here, so a started authentication ends as
// fingerprint.result in stubs/standins.properties says, later on the main thread, unless it was
// stopped first.
package standins;

public final class FingerprintResult {

    public static final String MATCH = "match";
    public static final String NO_MATCH = "nomatch";
    public static final String NO_HARDWARE = "nohardware";
    public static final String NOT_ENROLLED = "noenrolled";

    /** Error code and message the real helpers use for a finger that was not recognised. */
    public static final int CANNOT_RECOGNIZE_ERROR = 456;
    public static final String CANNOT_RECOGNIZE_MESSAGE = "Cannot recognize the fingerprint scanned.";

    public interface Outcome {
        void deliver(String result);
    }

    private boolean listening;

    public void start(final Outcome outcome) {
        listening = true;
        StandInSettings.post(new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    listening = false;
                    outcome.deliver(StandInSettings.get("fingerprint.result"));
                }
            }
        });
    }

    public void stop() {
        listening = false;
    }
}
