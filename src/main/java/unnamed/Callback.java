package unnamed;

/**
 * Receives the item tapped in a bag grid or list (BagPanel.onTap); the item may be null.
 */
public interface Callback {
    void onSelect(Object item);
}
