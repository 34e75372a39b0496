package unnamed;

/** PK mode toggle and its confirmation dialog. */
public final class PkToggle {

	/** True for levels 14 to 18. */
	public static boolean isPkLevel(int level) {
		return level >= 14 && level <= 18;
	}

	/** True iff local player is currently in PK mode (pkValue > 0). */
	static boolean isPkEnabled() {
		// Needs both a battle screen and a player; otherwise reported as off.
		return Game.world != null && Game.world.player != null
				&& Game.world.player.pkValue > 0;
	}

	/** Label reflecting the local player's current PK state. */
	public static String getPkToggleLabel() {
		return isPkEnabled() ? "Tháo khăn (tắt PK)" : "Đeo khăn (bật PK)";
	}

	/** Confirmation dialog with a warning tailored to turning PK on vs off. */
	public static void showPkDialog(int pkValue) {
		// on means the dialog will turn PK off. Its texts and action follow this state.
		boolean on = isPkEnabled();
		String title = on ? "Tháo khăn (tắt PK)" : "Đeo khăn (bật PK)";
		String body = on
				? "Tháo khăn PK: tắt PK, người khác không đánh được bạn nữa. Vừa đánh người chơi thì chờ 10 giây."
				: "Đeo khăn PK: bật PK - bạn đánh được và BỊ đánh bởi người chơi khác (ngoài vùng an toàn). Hạ người không bật PK sẽ bị tên đỏ.";
		String okLbl = on ? "Tháo khăn" : "Đeo khăn";
		// The state is captured when the dialog opens; confirming uses it even if PK changed
		// meanwhile.
		DialogScreen2.show(title, body, okLbl, new PkToggleAction(on, pkValue), null);
	}
}
