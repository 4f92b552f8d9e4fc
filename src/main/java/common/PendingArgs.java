package common;

/**
 * An action put off until the user picks something (such as an outlet): the item it is for and
 * the view that started it, kept untyped for the listener that resumes it.
 */
public class PendingArgs {
    public final Object item;
    public final Object view;

    public PendingArgs(Object item, Object view) {
        this.item = item;
        this.view = view;
    }
}
