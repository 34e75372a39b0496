/*
 * Tap handler for one LearnableListRenderer row, built with the owned flag and note the renderer
 * computed for that row. An owned skill, or a row with a note, only shows a message. Any other row
 * opens a DialogScreen2 confirmation priced at skill.cost that runs ConfirmLearnAction on accept.
 */
package unnamed;

class LearnMoveAction implements Action {
    final int index; final Skill skill;
    final boolean ownedSkill;
    final String name; final String note;
    final LearnableListRenderer renderer;
    LearnMoveAction(LearnableListRenderer renderer, boolean learned, String name, String note, Skill skill, int index) { this.renderer = renderer; this.ownedSkill = learned; this.name = name; this.note = note; this.skill = skill; this.index = index; }
    @Override
	public void run() {
        if (this.ownedSkill) { Game.showMessage(this.name + ": đã học - cộng điểm ở tab Chiêu của Pokémon."); return; }
        // Checked after ownedSkill, so an owned row never reaches the note message.
        if (this.note != null) { Game.showMessage(this.name + ": " + this.note + "."); return; }
        // An empty description adds no extra space after the question.
        DialogScreen2.show("Học kỹ năng", "Học " + this.name + "?" + (this.skill.description.length() > 0 ? " " + this.skill.description : ""), "Học", 0, this.skill.cost, new ConfirmLearnAction(this));
    }
}
