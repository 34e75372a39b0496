package unnamed;

class DisableEffectsListener implements Action {
    public void run() {
        // Turns the trail and the screen effect off and clears every particle.
        WeatherEffects.themeIndex = 0;
        WeatherEffects.effectIndex = 0;
        WeatherEffects.resetParticles(0, 140);
        WeatherEffects.saveSettings();
    }
}
