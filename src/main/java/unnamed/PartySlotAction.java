package unnamed;

/** A cell of an arena team: makes it the one the next tapped box creature goes into. */
class PartySlotAction implements Action {
    final ArenaScreen arena;
    final int team;
    final int slot;

    PartySlotAction(ArenaScreen arena, int team, int slot) {
        this.arena = arena;
        this.team = team;
        this.slot = slot;
    }

    public void run() {
        arena.selectedTeam = team;
        arena.selectedSlot = slot;
    }
}
