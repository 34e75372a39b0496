package unnamed;

/** A selected object that has an icon: the command menu and the hint draw it next to its name. */
public interface IconProvider {
    int getIconId();
}
