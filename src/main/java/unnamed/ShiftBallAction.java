package unnamed;

/** The "Đổi" part of the catch button: moves to the next ball type. */
class ShiftBallAction implements Action {
    public void run() {
        if (PokeBallManager.ballIds.length > 0)
            PokeBallManager.selectedBall = (PokeBallManager.selectedBall + 1) % PokeBallManager.ballIds.length;
    }
}
