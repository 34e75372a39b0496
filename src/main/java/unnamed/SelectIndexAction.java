/*
 * Writes the cell's move index into selectedMove on the MenuPanel that owns the renderer.
 */
package unnamed;

class SelectIndexAction implements Action {
    final MoveListRenderer renderer; final int index;
    SelectIndexAction(MoveListRenderer renderer, int index) { this.renderer = renderer; this.index = index; }
    @Override
	public void run() { this.renderer.owner.selectedMove = this.index; }
}
