package unnamed;

class ResumeOrStartAction implements Action {
    final BattleScreen2 owner;

    ResumeOrStartAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        int choice = MatchState.pickMode();
        // A positive choice is sent as a mode; zero or negative records a level-up from -choice.
        // unlockSpeed is mode+1, wrapping to 1 once mode reaches 3.
        if (choice > 0) {
            MatchState.sendMode(choice);
        } else {
            BattleScreen2.unlockNoticeTime = BattleScreen2.now();
            BattleScreen2.unlockLevel = -choice;
            BattleScreen2.unlockSpeed = (MatchState.mode >= 3) ? 1 : (MatchState.mode + 1);
        }
    }
}
