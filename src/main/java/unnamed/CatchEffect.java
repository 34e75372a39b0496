package unnamed;

/**
 * One ball throw on the map: the flight from the thrower to the wild creature, then the shakes
 * and the result the server reports (PokeBallManager.updateEffect).
 */
final class CatchEffect {
    short playerId;
    short pokemonId;
    int ballType;
    /** -1 while the result is pending; then 1 caught, 2 broke free, 3 cancelled. */
    int state = -1;
    int shakes;
    int bonus;
    boolean failed;
    boolean ownThrow;
    long startTime;
    long stateTime;
    int fromX, fromY, toX, toY;
}
