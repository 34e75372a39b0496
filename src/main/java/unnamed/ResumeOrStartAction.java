package unnamed;

class ResumeOrStartAction implements Action {
    final BattleScreen2 owner;

    ResumeOrStartAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        int choice = MenuScreen.pickMode();
        // A positive choice is sent as a mode; zero or negative records a level-up from -choice.
        // levelTo is mode+1, wrapping to 1 once mode reaches 3.
        if (choice > 0) {
            MenuScreen.sendMode(choice);
        } else {
            BattleScreen2.lastLevelUpTime = BattleScreen2.nowMillis();
            BattleScreen2.levelFrom = -choice;
            BattleScreen2.levelTo = (MenuScreen.mode >= 3) ? 1 : (MenuScreen.mode + 1);
        }
    }
}
