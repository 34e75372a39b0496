package unnamed;

import java.util.Vector;

/**
 * Scene switches the HUD asks for. The gear button returns to the main menu of the world: the
 * quick menu (auto battle, music, sound, volume, gift code), the visual effects, help, credits,
 * top-up, history and logging out.
 */
final class SceneRouter implements Action {
    final int entry;

    SceneRouter(int entry) {
        this.entry = entry;
    }

    static void returnToMain() {
        String[] labels = {"Menu nhanh", "Hiệu ứng", "Hướng dẫn", "Ghi công", "Nạp lượng", "Nạp xu", "Lịch sử", "Đăng xuất"};
        Vector items = new Vector();
        for (int i = 0; i < labels.length; i++) items.addElement(new MenuItem(labels[i], new SceneRouter(i)));
        Game.menu.show(items, 2);
    }

    public void run() {
        GameWorld w = Game.world;
        switch (entry) {
            case 0: QuickMenu.open(); break;
            case 1: WeatherEffects.showMenu(0); break;
            case 2: HelpScreen.getInstance().show(); break;
            case 3: ChangelogScreen.open(); break;
            case 4: if (w != null && w.player != null) new ShowNapLuongMessage(w, w.player.name).run(); break;
            case 5: if (w != null && w.player != null) new ShowNapXuMessage(w, w.player.name).run(); break;
            case 6: AutoTarget.openHistory(); break;
            case 7: if (w != null) new ResetMenus(w).run(); break;
        }
    }
}
