package unnamed;

/**
 * Static lookup helpers: an offset table, scratch float holders and
 * flat index computation over {@link FallbackLookup#names}.
 */
public final class LevelIndexTable
{
	/** 偏移量表 */
	public static final int[] levelOffsets = {
		32, 64, 96,
	};

	/** 单元素辅助容器 */
	public static final float[] tempFloat = new float[1];

	/** 五个单元素辅助容器 */
	public static final float[][] tempFloats =
	{
		new float[1],
		new float[1],
		new float[1],
		new float[1],
		new float[1]
	};

	/**
	 * 将 (组, 组内位置) 转换为 {@link FallbackLookup#names} 中的扁平索引。
	 * 如果组或位置超出范围返回 -1。
	 */
	public static int flatIndex(int grp, int posSub)
	{
		String[][] names = FallbackLookup.names;
		if (grp < 0 || grp >= names.length)
		{
			return -1;
		}
		if (posSub < 0 || posSub >= names[grp].length)
		{
			return -1;
		}
		// Adds the lengths of all earlier groups. With group lengths 3 and 5, (2, 1) gives 3 + 5 +
		// 1 = 9.
		int idx = posSub;
		for (int i = 0; i < grp; i++)
		{
			idx += names[i].length;
		}
		return idx;
	}
}
