/*
 * With a pending target on the team screen, moves the selection there, clears the pending value
 * and recomputes the scroll positions; otherwise it only refreshes the world.
 */
package unnamed;

class MoveToTargetAction implements Action {

    final TeamScreen owner;

    MoveToTargetAction(TeamScreen owner) {
        this.owner = owner;
    }

    public void run() {
        // -1 marks that no target is pending, and is restored below once one is used.
        if (owner.pendingTarget != -1) {
            owner.selected = owner.pendingTarget;
            owner.pendingTarget = -1;
            owner.stepCount = 9;
            // For example, with tileSize 20 and offsetPx 40 this gives 9 * 20 - 40 = 140.
            owner.targetPos = owner.stepCount * owner.tileSize - owner.offsetPx;
            owner.refreshLayout();
            owner.selected = owner.toIndex(owner.selected);
            owner.anchorPos = owner.selected * owner.tileSize - owner.offsetPx / 2;
        } else {
            Game.world.refresh();
        }
    }
}
