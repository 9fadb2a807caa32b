package model;

/**
 * A search term suggested for the current query.
 */
public class Suggestion {

    /** View type of a suggested search term. */
    public static final int TYPE_TERM = 0;

    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Always returns TYPE_TERM, the only kind there is.
     */
    public int getType() {
        return TYPE_TERM;
    }
}
