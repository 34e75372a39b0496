package unnamed;

/** A tap on the auto battle panel outside its controls does nothing (it keeps the panel open). */
class CenterAreaTap implements Action {
   public void run() {
   }
}
