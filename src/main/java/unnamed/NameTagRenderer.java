package unnamed;

public final class NameTagRenderer {
   public static void drawTitleLabel(Actor actor) {
      // Only for visible kind-12 actors while labels can render, the game is not paused and battle
      // state is not 2.
      if (actor != null && actor.kind == 12 && !actor.invisible && MapLabels.isRendererReady() && !Global.paused) {
         BattleScreen battle;
         if ((battle = Game.battle) != null && battle.state != 2) {
            // Non-pet actors on team 3 get no title label.
            if (actor instanceof Pet || actor.team != 3) {
               GroupState group;
               if ((group = findLabelTarget(actor, battle)) != null && group.name != null && group.name.length() != 0) {
                  // Skipped when the group is tied to a different actor.
                  if (group.ownerActor == null || group.ownerActor == actor) {
                     int speciesId = group.speciesId;
                     boolean variant = group.variant;
                     // Non-pets outside category 5 with no species fall back to the species for
                     // their raw id, non-variant.
                     if (speciesId <= 0 && !(actor instanceof Pet) && actor.category != 5) {
                        speciesId = Actor.speciesFor((int)actor.rawId);
                        variant = false;
                     }

                     String speciesName = group.speciesName;
                     if (speciesName == null && speciesId > 0) {
                        speciesName = PokemonTable.getName(speciesId);
                     }

                     if (speciesName != null && speciesName.length() != 0) {
                        int labelOffset = 0;
                        if (speciesId > 0 && SpritePack.isPackAvailable(speciesId, variant)) {
                           // Label height is 70% of the sprite's frame offset. It falls back to
                           // nameplateHeight, then to 20.
                           labelOffset = SpritePack.getFrameOffsetY(speciesId, variant) * 70 / 100;
                        }

                        if (labelOffset <= 0) {
                           labelOffset = actor.nameplateHeight > 0 ? (int)actor.nameplateHeight : 20;
                        }

                        MapLabels.addLabel(actor, buildLabelText(group, speciesName), actor.posX, actor.posY - labelOffset - 1, actor.posY);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The override wins. Otherwise it is the lead group when its id matches, or a found GroupState
    * that is not itself an Actor, else null.
    */
   static GroupState findLabelTarget(Actor actor, BattleScreen battle) {
      if (actor.labelOverride != null) {
         return actor.labelOverride;
      } else {
         short id = actor instanceof Pet ? actor.petId : actor.entityId;
         if (battle.leadGroup != null && battle.leadGroup.id == id) {
            return battle.leadGroup;
         } else {
            BattleActor found;
            return (found = battle.findActor(id)) instanceof GroupState && !(found instanceof Actor) ? (GroupState)found : null;
         }
      }
   }

   static String buildLabelText(GroupState group, String speciesName) {
      // Rebuilt only when the species name or group name changes (compared by equals). The
      // capacity's 3 extra chars fit " · ".
      if (group.cachedLabel != null && speciesName.equals(group.cachedName) && group.name.equals(group.cachedDetail)) {
         return group.cachedLabel;
      } else {
         group.cachedName = speciesName;
         group.cachedDetail = group.name;
         group.cachedLabel = (new StringBuffer(speciesName.length() + group.name.length() + 3)).append(speciesName).append(" · ").append(group.name).toString();
         return group.cachedLabel;
      }
   }
}
