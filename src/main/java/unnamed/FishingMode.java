package unnamed;

/** Fishing mode: on while a cast is out; FishingEffects runs the cast, the bite and the reel. */
final class FishingMode {
    static boolean isActive() {
        return FishingEffects.isFishing();
    }
}
