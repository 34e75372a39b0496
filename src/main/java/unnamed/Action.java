package unnamed;

// A command run by a soft key, a menu row, a button or a tap.
public interface Action {
    void run();
}
