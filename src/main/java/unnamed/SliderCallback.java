package unnamed;

/**
 * A slider of the auto battle panel let go: 0 HP and 1 PP potion threshold (percent), 2 the area
 * (index into AutoBattle.rangeOptions). The setting is saved.
 */
class SliderCallback implements Action {
   final int index;

   SliderCallback(int index) {
      this.index = index;
   }

   public void run() {
      int value = WidgetDraw.sliderValueAtPointer();
      if (this.index == 0) {
         AutoBattle.hpThreshold = value;
      } else if (this.index == 1) {
         AutoBattle.ppThreshold = value;
      } else {
         AutoBattle.rangeTiles = AutoBattle.rangeOptions[Math.max(0, Math.min(AutoBattle.rangeOptions.length - 1, value))];
      }
      AutoBattle.saveConfig();
   }
}
