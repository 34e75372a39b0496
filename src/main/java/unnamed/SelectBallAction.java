package unnamed;

/** The catch button "nem-bong": throws the chosen ball at the wild creature. */
class SelectBallAction implements Action {
    final Monster target;

    SelectBallAction(Monster target) {
        this.target = target;
    }

    public void run() {
        PokeBallManager.throwBallAt(target);
    }
}
