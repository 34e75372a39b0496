package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NameTagRenderer {
   /**
    * Name and hp bar over a monster while it is selected or was hit in the last 75 ticks: a map
    * label when the text backend is up, else drawn here.
    */
   public static void drawNameTag(Graphics g, Monster monster) {
      GameWorld world = Game.world;
      if (world == null || world.state == 2 || monster.dead || monster.hp <= 0 || monster.state == 8 || !monster.inView()) {
         return;
      }
      boolean focused = world.selected == monster;
      // No hit counts as 9999 ticks; a negative difference means the tick counter wrapped.
      int sinceHit = monster.lastHitTick < 0 ? 9999 : Game.tick - monster.lastHitTick;
      if (sinceHit < 0) {
         sinceHit += 10001;
      }
      if (!focused && sinceHit >= 75) {
         return;
      }
      String name = monster.getSpriteName();
      int top = monster.y - Math.max(16, (int)monster.labelHeight) - 1;
      // energy is the monster's full hp; the bar is given in thousandths.
      int permille = monster.energy > 0 ? (int)((long)monster.hp * 1000L / (long)monster.energy) : -1;
      if (MapLabels.addTitledLabel(monster, null, name, monster.x, top, monster.y, permille, focused, sinceHit < 75)) {
         return;
      }
      if (monster.energy > 0) {
         PanelRenderer.drawProgressBar(g, monster.x - 13, top - 4, 26, 4, (long)monster.hp, (long)monster.energy, 0);
      }
      if (name != null && name.length() > 0) {
         Fonts.light.drawString(g, name, monster.x, top - 6 - Fonts.light.lineHeight(), 2);
      }
   }

   public static void drawTitleLabel(Sprite3 actor) {
      // Only for visible kind-12 actors while labels can render, the game is not paused and battle
      // state is not 2.
      if (actor != null && actor.type == 12 && !actor.finished && MapLabels.isActive() && !GameWorld.paused) {
         GameWorld battle;
         if ((battle = Game.world) != null && battle.state != 2) {
            // Non-pet actors on team 3 get no title label.
            if (actor instanceof Entity && !(actor instanceof MobSprite) || actor.teamId != 3) {
               GroupState group;
               if ((group = findLabelTarget(actor, battle)) != null && group.name != null && group.name.length() != 0) {
                  // Skipped when the group is tied to a different actor.
                  if (group.ownerActor == null || group.ownerActor == actor) {
                     int speciesId = group.species;
                     boolean variant = group.form;

                     String speciesName = group.speciesName;
                     if (speciesName == null && speciesId > 0) {
                        speciesName = PokemonTable.getName(speciesId);
                     }

                     if (speciesName != null && speciesName.length() != 0) {
                        int labelOffset = 0;
                        if (speciesId > 0 && SpriteCache.hasPack(speciesId, variant)) {
                           // Label height is 70% of the sprite's frame offset. It falls back to
                           // height, then to 20.
                           labelOffset = SpriteCache.getAnchorY(speciesId, variant) * 70 / 100;
                        }

                        if (labelOffset <= 0) {
                           labelOffset = actor.height > 0 ? (int)actor.height : 20;
                        }

                        MapLabels.addLabel(actor, buildLabelText(group, speciesName), actor.x, actor.y - labelOffset - 1, actor.y, 0, false);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The lead group when its id matches, or a found GroupState that is not itself an Actor, else
    * null.
    */
   static GroupState findLabelTarget(Sprite3 actor, GameWorld battle) {
      short id = actor instanceof Entity && !(actor instanceof MobSprite) ? ((Entity)actor).targetId : actor.id;
      if (battle.player != null && battle.player.id == id) {
         return battle.player;
      } else {
         Sprite3 found;
         return (found = battle.findObject(id)) instanceof GroupState && !(found instanceof Actor) ? (GroupState)found : null;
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
