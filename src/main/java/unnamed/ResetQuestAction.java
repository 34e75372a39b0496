/*
 * Puts the quest screen back on tab 0 with no selection, scrolled to the top.
 */
package unnamed;

class ResetQuestAction implements Action {
	final QuestScreen screen;

	ResetQuestAction(QuestScreen screen) {
		this.screen = screen;
	}

	public void run() {
		this.screen.tab = 0;
		this.screen.selected = null;
		this.screen.scroller.setPos(0);
	}
}
