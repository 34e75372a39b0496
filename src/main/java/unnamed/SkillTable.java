/*
 * Holds the skill data as static tables whose rows are skill groups and whose columns are slots
 * within a group. The name, label and handler rows line up slot for slot, with 9, 9, 11, 10 and 9
 * entries. The level-based getters read arrays that have no initializer in this class, so each of
 * them throws NullPointerException until those arrays are assigned. The Hashtable singleton is not
 * used by any of these methods.
 */
package unnamed;

import java.util.Hashtable;

public class SkillTable extends Hashtable {
   public static SkillTable instance = new SkillTable();
   public static String[][] bonusLabels = new String[][]{{"Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Phòng thủ tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: "}, {"Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Phòng thủ tăng: ", "Tăng sức công: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: "}, {"Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "HP+MP tăng: ", "MP tăng: ", "Hồi sinh: ", "Chia sẻ thiệt hại: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: "}, {"Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tốc độ tăng: ", "Phòng thủ tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: "}, {"Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tốc độ tăng: ", "HP tăng: ", "Tấn công tăng: ", "Tấn công tăng: ", "Tấn công tăng: "}};
   public static byte[][] levelBytes;
   public static byte[][] skillIds;
   public static short[][][] baseValues;
   public static short[][] extraValues;
   public static int[][][] durations;
   public static short[][][] bonusValues;
   public static short[][] levelCaps;
   public static final HitAnimator[][] skillHandlers;
   /**
    * costs and directionOffsets have one row per group, holding 2 or 4 entries.
    */
   public static final byte[][] costs = new byte[][]{{20, 24}, {20, 21}, {25, 30, 27, 23}, {19, 20}, {22, 19}};
   public static final byte[][] directionOffsets = new byte[][]{{-1, 0}, {0, -1}, {0, -1, 1, 0}, {0, -1}, {0, -1}};
   public static final byte[][][] damageTable;
   public static final String[][] skillNames;

   static {
      // There is a single outer entry holding three slot rows of eleven levels, so getDamageLevel
      // works only for slots 0 to 2 and levels 0 to 10; level 3 gives 80.
      damageTable = new byte[][][]{{{0, 64, 64, 80, 80, 96, 96, 102, 118, 124, 124}, {0, 64, 64, 80, 80, 96, 96, 102, 118, 124, 124}, {0, 64, 64, 80, 80, 96, 96, 102, 118, 124, 124}}};
      skillNames = new String[][]{{"Cào", "Than hồng", "Nanh lửa", "Xoáy lửa", "Màn khói", "Vũ điệu kiếm", "Súng phun lửa", "Vuốt rồng", "Đại hỏa"}, {"Húc", "Roi dây leo", "Lá dao", "Bom bùn", "Tự vệ", "Sinh trưởng", "Bom hạt", "Bão lá", "Tia mặt trời"}, {"Húc", "Tấn công nhanh", "Cắn", "Sao băng", "Mong ước", "Nghỉ ngơi", "Phước lành hồi sinh", "Chia sẻ nỗi đau", "Đuôi sắt", "Bứt phá cuối cùng", "Tia phá hủy"}, {"Húc", "Súng nước", "Bong bóng", "Xoáy nước", "Phá mai", "Rút vào mai", "Đuôi nước", "Bơm nước", "Đại pháo nước", "Bua 8x"}, {"Tia lửa điện", "Sóng điện", "Cầu điện", "Tia chớp", "Nhanh nhẹn", "Nạp điện", "Lưới điện", "Sấm sét", "Đâm sầm điện"}};
   }

   static {
      // One row of handlers per skill group; empty slots stay null
      skillHandlers = new HitAnimator[][]{{new TargetHitStep(700), new DeathStep(), new SkillEffectStep(), new StaticSkill(0), null, null, new AreaHitStep(4), new AreaHitStep(5), new SpriteSpawnStep()}, {new TargetHitStep(1200), new AttackSkill(), new BurstSkill(), new MultiHitSkill(0), null, null, new HitTextStep(false), new HitTextStep(true), new DamageEffectStep()}, {new TargetHitStep(1000), new ProjectileStep(), new ArrowStep(), new VolleyStep(0), null, null, null, null, new MultiTargetStep(false), new MultiTargetStep(true), new SparkleStep(0)}, {new TargetHitStep(1500), new StatusEffect(), new SimpleEffect(), new RepeatSkillEffect(0), null, null, new DamageNumberEffect(false), new DamageNumberEffect(true), new ItemDropEffect(0), new ChainEffect((byte)4, false, (byte)5)}, {new BoltStep(), new PhaseEffectA(), new PhaseEffectB(), new RepeatDamageEffect(0), null, null, new ChainEffect((byte)4, false, (byte)2), new ChainEffect((byte)5, true, (byte)2), new BounceEffect(0)}};
   }

   public static int getBaseValue(int skill, int level, int unused) {
      // A level below 0 means not learned and yields 0; otherwise only the first outer table is
      // read.
      return level > -1 ? baseValues[0][skill][level] : 0;
   }

   public static int getBonusValue(int skill, int level, int unused) {
      return level > -1 ? bonusValues[0][skill][level] : 0;
   }

   public static long getDuration(byte skill, byte unused, int level) {
      return level > -1 ? durations[0][skill][level] : 0L;
   }

   public static int getLevelCap(byte skill, byte unused) {
      // Unlike the other getters, there is no level guard; skill must be a valid slot.
      return levelCaps[0][skill];
   }

   public static short getByteValue(int unused, int group, int level) {
      // Indexed by group and then level; the unused argument is ignored.
      return level > -1 ? (short)levelBytes[group][level] : 0;
   }

   public static HitAnimator createDefaultSkill() {
      // Builds a new object on every call, unlike getHandler, which returns shared instances.
      return new AreaSkill(false);
   }

   public static boolean containsSkillId(int group, int skillId) {
      // A linear scan that returns at the first match; duplicate ids in a row do not matter.
      for(int i = 0; i < skillIds[group].length; ++i) {
         if (skillId == skillIds[group][i]) {
            return true;
         }
      }

      return false;
   }

   // Returns 1984 when the skill is not learned or not in the group
   public static int getDamageLevel(int group, int skillId) {
      // The level is indexed by skillId itself, while the damage row comes from the position of
      // skillId within the group: found at position 2 with level 3, it returns
      // damageTable[0][2][3] = 80.
      byte level = GroupState.skillLevels[skillId];
      if (level > -1) {
         for(int i = 0; i < skillIds[group].length; ++i) {
            if (skillId == skillIds[group][i]) {
               return damageTable[0][i][level];
            }
         }

         return 1984;
      } else {
         return 1984;
      }
   }

   public static HitAnimator getHandler(int index, int group) {
      // The arguments come as slot then group, which is the reverse of the array's group-then-slot
      // order.
      return skillHandlers[group][index];
   }
}
