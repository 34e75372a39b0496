/*
 * Cycles the trail theme, clears trail particles, saves the settings, and reopens the menu on item
 * 0.
 */
package unnamed;

class ThemeOptionListener implements Action {
    public void run() {
        WeatherEffects.themeIndex = (WeatherEffects.themeIndex + 1)
                % WeatherEffects.themeNames.length;
        WeatherEffects.resetParticles(0, 60);
        WeatherEffects.saveSettings();
        WeatherEffects.showMenu(0);
    }
}
