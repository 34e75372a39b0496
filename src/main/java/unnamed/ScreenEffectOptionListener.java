package unnamed;

class ScreenEffectOptionListener implements Action {
    public void run() {
        // Cycles the screen effect, wrapping back to 0 ("Tắt"); clears the weather slots, saves
        // and reopens the menu on this row.
        WeatherEffects.effectIndex = (WeatherEffects.effectIndex + 1)
                % WeatherEffects.effectNames.length;
        WeatherEffects.resetParticles(60, 140);
        WeatherEffects.saveSettings();
        WeatherEffects.showMenu(1);
    }
}
