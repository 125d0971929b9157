package strings;

/**
 * Starts the HTML (or query) text that the caller appends to.
 */
public final class HtmlBuilder {

    private HtmlBuilder() {}

    /**
     * A null start throws NullPointerException from the StringBuilder constructor.
     */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
