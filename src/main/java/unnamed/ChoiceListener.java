package unnamed;

/** Callback target for a multi-choice ItemActionPanel dialog. */
public interface ChoiceListener {

    /** Label of the option at the given index. */
    String getLabel(int i);

    /** Called with the 0-based chosen index after the panel is dismissed. */
    void select(int optionIndex);
}
