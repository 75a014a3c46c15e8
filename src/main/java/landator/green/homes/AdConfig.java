package landator.green.homes;

/**
 * Where a banner goes.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public enum Placement {
        INDEX,
        CONTENT
    }
}
