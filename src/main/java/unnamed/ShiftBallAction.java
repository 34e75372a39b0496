package unnamed;

/** The "Đổi" part of the catch button: moves to the next ball order, kept on the device. */
class ShiftBallAction implements Action {
    public void run() {
        PokeBallManager.cycleBallOrder();
    }
}
