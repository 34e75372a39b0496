/*
 * Flips WeatherHud.hudVisible and then fires effect 0; any error from the effect is swallowed.
 */
package unnamed;

/** Toggles the weather forecast panel. */
class HudToggleTask implements Runnable {

    public void run() {
        WeatherHud.hudVisible = !WeatherHud.hudVisible;
        try {
            EnvironmentController.fireFx(0);
        } catch (Throwable ignored) {
        }
    }
}
