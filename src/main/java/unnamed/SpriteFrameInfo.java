package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Thông tin khung sprite.
 */
public final class SpriteFrameInfo {

    public int kind;

    public int group;

    public String name;

    /** Chiều rộng một khung. */
    public int frameWidth;

    /** Chiều cao một khung. */
    public int frameHeight;

    /** Số khung. */
    public int frameCount;

    /** Kiểu bố cục; từ 4 trở lên thì mỗi hàng là một hướng. */
    public int layout;

    /** Số cột khung khi layout nhỏ hơn 4. */
    public int columns;

    public char downSymbol;

    /** Bước đếm cho mỗi khung. */
    public int frameGap;

    public int offsetX;

    public int offsetY;

    /**
     * Đọc danh sách mục từ dữ liệu phiên bản 1; trả null nếu dữ liệu sai
     * hoặc có mục không hợp lệ.
     */
    public static SpriteFrameInfo[] parseEntries(byte[] data) {
        // The format is a version byte (must be 1), then a count byte (0–255), then entries. A
        // count of 0 gives an empty array.
        if (data == null || data.length < 2 || data[0] != 1) {
            return null;
        }
        try {
            DataInputStream input = new DataInputStream(
                    new ByteArrayInputStream(data));
            // Skips the version byte, which was already checked.
            input.readUnsignedByte();
            int count = input.readUnsignedByte();
            SpriteFrameInfo[] entries = new SpriteFrameInfo[count];
            for (int i = 0; i < count; i++) {
                SpriteFrameInfo entry = new SpriteFrameInfo();
                entry.kind = input.readUnsignedByte();
                entry.group = input.readUnsignedByte();
                entry.name = input.readUTF();
                entry.frameWidth = input.readUnsignedShort();
                entry.frameHeight = input.readUnsignedShort();
                entry.frameCount = input.readUnsignedByte();
                entry.layout = input.readUnsignedByte();
                entry.columns = input.readUnsignedByte();
                // The symbol is stored as a single byte, so only chars 0–255 can be represented.
                entry.downSymbol = (char) input.readUnsignedByte();
                entry.frameGap = input.readUnsignedByte();
                // Offsets are read signed, unlike the other fields.
                entry.offsetX = input.readShort();
                entry.offsetY = input.readShort();
                // One bad entry rejects the whole list. These checks keep the divisions by
                // frameGap, frameCount and columns from dividing by zero. columns must be positive
                // even when layout is 4 or more.
                if (entry.frameWidth <= 0 || entry.frameHeight <= 0
                        || entry.frameCount <= 0 || entry.columns <= 0
                        || entry.frameGap <= 0) {
                    return null;
                }
                entries[i] = entry;
            }
            return entries;
        } catch (Throwable error) {
            return null;
        }
    }

    /** Nửa tổng số bước của cả chuỗi khung, tối thiểu 1. */
    public int getHalfSpan() {
        // Rounds up. For example, frameCount 6 and frameGap 3 give (18 + 1) / 2 = 9.
        int span = (frameCount * frameGap + 1) / 2;
        return span < 1 ? 1 : span;
    }

    /** Chỉ số khung theo bộ đếm; loop thì quay vòng, không thì kẹp trong giới hạn. */
    public int getFrameIndex(int distance, boolean loop) {
        // For example, frameGap 4 and distance 5 give 10 / 4 = frame 2.
        int index = (distance * 2) / frameGap;
        if (loop) {
            return index % frameCount;
        }
        // Without looping, the last frame is held.
        if (index >= frameCount) {
            return frameCount - 1;
        }
        return index < 0 ? 0 : index;
    }

    /** Vị trí [x, y] của khung trong ảnh. */
    public int[] getFramePosition(int frame, int streamEntry) {
        if (frame < 0) {
            frame = 0;
        }
        if (frame >= frameCount) {
            frame = frameCount - 1;
        }
        if (layout >= 4) {
            // Rows 0–3 are directions. Any other value falls back to row 0.
            if (streamEntry < 0 || streamEntry > 3) {
                streamEntry = 0;
            }
            return new int[]{frame * frameWidth, streamEntry * frameHeight};
        }
        // Grid order runs across rows. For example, frame 5 with 4 columns is at column 1, row 1.
        return new int[]{(frame % columns) * frameWidth,
            (frame / columns) * frameHeight};
    }
}
