/*
 * Sets the bag screen's selected skill to this index, reaching the screen through the grid
 * painter's owner.
 */
package unnamed;

class SelectSkillAction implements Action {
   final int index;
   final SkillGridPainter grid;

   SelectSkillAction(SkillGridPainter grid, int index) {
      this.grid = grid;
      this.index = index;
   }

   public void run() {
      this.grid.owner.selectedSkill = this.index;
   }
}
