package unnamed;

class DensityOptionListener implements Action {
    public void run() {
        // Cycles the density through 1-3 (densityNames[0] is unused), saves and reopens the menu.
        WeatherEffects.densityIndex = WeatherEffects.densityIndex % (WeatherEffects.densityNames.length - 1) + 1;
        WeatherEffects.resetParticles(60, 140);
        WeatherEffects.saveSettings();
        WeatherEffects.showMenu(2);
    }
}
