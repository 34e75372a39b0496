/*
 * Keeps the quick-slot lineups in PlayerState in step with the learned entries in
 * GroupState.skillLevels. refreshSlots caches the player name and learned count in static fields.
 * When either changes, it moves stale type-1 slots in every lineup to nearby learned entries,
 * clears type-2 slots and then fills free positions of the first lineup. The other methods report
 * whether a lineup still has something to place, checking the learned array against slot contents
 * through isAssigned.
 */
package unnamed;

public final class PartySlots {
   /**
    * Positions fillSlots may fill, in this order; index 2 is left out because fillSlots sets it
    * separately.
    */
   static final int[] slotIndices = new int[]{0, 1, 3, 4};
   /**
    * -1 never equals a real count, so the first refresh always rebuilds.
    */
   private static int lastCount = -1;
   private static String lastPlayerName;

   static int countOccupied() {
      byte[] learned = GroupState.skillLevels;
      if (learned == null) {
         return 0;
      } else {
         int count = 0;

         // Index 0 is skipped, so only ids 1 and up are counted.
         for(int i = 1; i < learned.length; ++i) {
            if (learned[i] > 0) {
               ++count;
            }
         }

         return count;
      }
   }

   // Rebuilds the lineups when the player or the number of learned entries changed
   public static void refreshSlots(PlayerState player) {
      if (PlayerState.quickSlots != null) {
         if (player != null) {
            if (player.name != null && !player.name.equals(lastPlayerName)) {
               SkillData.reset();
            }

            SkillData.retryRequest();
            int count = countOccupied();
            // A null name forces a rebuild on every call, since it never equals the cached name.
            if (count != lastCount || player.name == null || !player.name.equals(lastPlayerName)) {
               lastCount = count;
               lastPlayerName = player.name;

               int i;
               // Order matters: stale entries are remapped in every lineup before type-2 slots are
               // cleared and the first lineup is filled.
               for(i = 0; i < PlayerState.quickSlots.length; ++i) {
                  assignFreeSlots(PlayerState.quickSlots[i], currentSetting());
               }

               for(i = 0; i < PlayerState.quickSlots.length; ++i) {
                  LineupSlot[] slots = PlayerState.quickSlots[i];

                  for(int j = 0; slots != null && j < slots.length; ++j) {
                     if (slots[j] != null && slots[j].type == 2) {
                        slots[j].clear();
                     }
                  }
               }

               fillSlots(PlayerState.quickSlots[0]);
            }
         }
      }
   }

   public static int assignFreeSlots(LineupSlot[] slots, int setting) {
      byte[] learned = GroupState.skillLevels;
      if (slots != null && learned != null) {
         int reassigned = 0;

         for(int i = 0; i < slots.length; ++i) {
            LineupSlot slot = slots[i];
            if (slot != null && slot.type == 1) {
               byte skillId = slot.skillId;
               // the slot holds an entry that is no longer learned: move it to the closest free one
               if (skillId != 0 && (skillId <= 0 || skillId >= learned.length || learned[skillId] <= 0)) {
                  int kind = SkillData.kindOf(setting, skillId);
                  int best = -1;
                  int bestScore = Integer.MAX_VALUE;

                  for(int candidate = 1; candidate < learned.length; ++candidate) {
                     if (learned[candidate] > 0 && !isAssigned(slots, candidate)) {
                        // Id distance plus a 100 penalty for a different kind; strict < keeps the
                        // lowest id on ties. E.g. stale id 5 with learned ids 3 and 8 of the same
                        // kind scores 2 and 3 and takes 3; if 3 differs in kind it scores 102, so
                        // 8 wins.
                        int score = Math.abs(candidate - skillId) + (SkillData.kindOf(setting, candidate) == kind ? 0 : 100);
                        if (score < bestScore) {
                           bestScore = score;
                           best = candidate;
                        }
                     }
                  }

                  if (best > 0) {
                     slot.assign(best, setting, false);
                  } else {
                     slot.clear();
                  }

                  ++reassigned;
               }
            }
         }

         return reassigned;
      } else {
         return 0;
      }
   }

   public static void fillSlots(LineupSlot[] slots) {
      if (slots != null && slots.length >= 5) {
         int setting = currentSetting();
         // Slot 2 is not in slotIndices; it gets id 0 unless it already holds a type-1 or type-2
         // entry.
         if (slots[2].type != 1 && slots[2].type != 2) {
            slots[2].assign(0, setting, false);
         }

         byte[] learned = GroupState.skillLevels;
         if (learned == null) {
            return;
         }

         int next = 0;

         for(int id = 1; id < learned.length && next < slotIndices.length; ++id) {
            if (learned[id] > 0 && !isAssigned(slots, id)) {
               // Skips positions whose type is non-negative; next only moves forward, so each
               // position is filled at most once per call.
               for(; next < slotIndices.length && slots[slotIndices[next]].type >= 0; ++next) {
               }

               if (next < slotIndices.length) {
                  slots[slotIndices[next]].assign(id, setting, false);
                  ++next;
               }
            }
         }

      }
   }

   public static boolean hasAnyEntries() {
      // Any one condition suffices: a loadout count of at least 2, more than four learned entries,
      // a non-zero battle state, or a non-negative slot type in the second lineup.
      if (PlayerState.quickSlots != null && SlotLoadout.slotCount >= 2) {
         return true;
      } else if (countOccupied() > 4) {
         return true;
      } else if (PlayerState.quickSlots != null && PlayerState.quickSlots.length >= 2) {
         if (GameWorld.battleState != 0) {
            return true;
         } else {
            LineupSlot[] slots = PlayerState.quickSlots[1];

            for(int i = 0; slots != null && i < slots.length; ++i) {
               if (slots[i] != null && slots[i].type >= 0) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   public static boolean hasUnassigned(LineupSlot[] slots) {
      byte[] learned = GroupState.skillLevels;
      if (slots != null && learned != null) {
         for(int id = 0; id < learned.length; ++id) {
            // Id 0 is checked even if unlearned, so a lineup without a type-1 slot for 0 always
            // reports something unassigned.
            if ((id == 0 || learned[id] > 0) && !isAssigned(slots, id)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static boolean canPlace(LineupSlot[] slots, int index) {
      if (slots != null && index >= 0 && index < slots.length) {
         return slots[index].type >= 0 || hasUnassigned(slots);
      } else {
         return true;
      }
   }

   static boolean isAssigned(LineupSlot[] slots, int id) {
      for(int i = 0; i < slots.length; ++i) {
         if (slots[i].type == 1 && slots[i].skillId == id) {
            return true;
         }
      }

      return false;
   }

   static int currentSetting() {
      try {
         return Game.world.player.classId;
      } catch (Throwable e) {
         return 0;
      }
   }
}
