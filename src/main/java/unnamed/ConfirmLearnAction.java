/*
 * Confirm step of LearnMoveAction: asks GameClient to learn, passing the renderer's species and
 * the row index, not the skill's own index.
 */
package unnamed;

class ConfirmLearnAction implements Action {
    final LearnMoveAction action;
    ConfirmLearnAction(LearnMoveAction action) { this.action = action; }
    @Override
	public void run() { GameClient.getInstance().learnSkill(this.action.renderer.species, this.action.index); }
}
