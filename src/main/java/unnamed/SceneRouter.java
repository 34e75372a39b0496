package unnamed;

/**
 * Scene switches the HUD asks for. The gear button returns to the main menu of the world: the
 * quick menu with the settings (auto battle, music, sound, volume, gift code).
 */
final class SceneRouter {
    static void returnToMain() {
        QuickMenu.open();
    }
}
