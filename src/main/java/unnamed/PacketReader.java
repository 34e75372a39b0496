package unnamed;

import java.io.IOException;
import java.util.Vector;

class PacketReader implements Runnable {
    final NetworkSession owner;

    /**
     * The stream this reader serves: once the session has moved on to a new connection, this
     * reader neither reads the new stream nor reports a late end of its own as the new one's.
     */
    final java.io.DataInputStream in;

    PacketReader(NetworkSession owner) {
        this.owner = owner;
        this.in = owner.input;
    }

    public void run() {
        try {
            while (owner.isReady() && owner.input == in) {
                CacheEntry2 msg = readMessage();
                if (msg == null) break;
                // Gói ghép từ nhiều mảnh (goi manh) chưa đủ hoặc bị bỏ: đọc tiếp
                if (msg == NetworkSession.partialMessage) continue;
                // Không cấp phát được bộ nhớ cho gói tin: báo lỗi rồi đọc tiếp
                if (msg == NetworkSession.emptyMessage) {
                    LoadingOverlay.showError(
                        "Không đủ bộ nhớ để nhận dữ liệu từ máy chủ.");
                    continue;
                }
                // Gói lệnh -117 được RecordCache xử lý trước khi phát
                if (msg.type == -117) {
                    msg = RecordCache.readEntry(msg);
                    if (msg == null) break;
                    if (msg == RecordCache.emptyEntry) continue;
                }
                dispatch(msg);
                RecordCache.releaseEntry(msg);
            }
        } catch (Throwable e) {
            // A connection this side closed (disconnect) ends the read with no error to record.
            if (owner.connected && owner.input == in) Watchdog.logError("luong mang", e);
        }
        if (!owner.connected || owner.input != in) return;
        Log.print("dang ket noi ");
        if (owner.listener != null) {
            if (System.currentTimeMillis() - owner.connectTime > 500L)
                owner.listener.onClose();
            else
                owner.listener.onError();
        }
        if (owner.socket == null) return;
        owner.reset();
    }

    private void dispatch(CacheEntry2 msg) {
        // Lỗi khi xử lý gói tin thì ghi log rồi bỏ qua. Hết bộ nhớ lần đầu
        // mà gói tua lại được thì xử lý lại gói đó một lần nữa.
        for (int attempt = 0; ; attempt++) {
            try {
                if (msg.type == -40) {
                    handleKeyExchange(msg);
                } else {
                    owner.listener.accept(msg);
                }
                return;
            } catch (OutOfMemoryError e) {
                Watchdog.logError("goi tin lenh " + msg.type, e);
                if (attempt == 0 && msg.rewind()) {
                    Log.log("xu ly goi " + msg.type);
                    continue;
                }
                LoadingOverlay.showError(
                    "Không đủ bộ nhớ để xử lý dữ liệu (lệnh "
                    + msg.type + ").");
                return;
            } catch (Throwable e) {
                Watchdog.logError("goi tin lenh " + msg.type, e);
                return;
            }
        }
    }

    // Cấp phát bộ đệm cho gói tin; hụt bộ nhớ thì ghi log rồi thử lần nữa,
    // vẫn hụt thì trả về null.
    private byte[] allocateBuffer(final int size) {
        Log.log(size);
        try {
            return new byte[size];
        } catch (OutOfMemoryError e) {
            Log.log("cap phat goi " + (size >> 10) + " KB");
            try {
                return new byte[size];
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
    }

    // Bỏ qua size byte của gói không cấp phát được; khi đã mã hoá thì vẫn
    // giải mã từng byte để giữ đúng vị trí trong khoá.
    private void skipBytes(int size) throws IOException {
        byte[] tmp = new byte[256];
        while (size > 0) {
            int n = in.read(tmp, 0, (size < tmp.length) ? size : tmp.length);
            if (n < 0) throw new IOException("het du lieu");
            if (owner.encrypted) {
                for (int i = 0; i < n; ++i) owner.encryptByte(tmp[i]);
            }
            size -= n;
        }
    }

    // Ghép gói từ các mảnh: mảnh đầu bắt đầu bằng 0, mã lệnh và độ dài 4 byte;
    // các mảnh sau bắt đầu bằng 1.
    private CacheEntry2 reassemble(final byte[] data) {
        if (data.length >= 6 && data[0] == 0) {
            if (owner.pendingRemaining > 0) {
                // Gói cũ chưa nhận đủ bị bỏ
                Watchdog.logMessage(("goi manh: bo goi "
                    + owner.pendingCmd) + " chua du (con "
                    + owner.pendingRemaining + " B)");
            }
            owner.pendingCmd = data[1];
            final int totalLen = ((data[2] & 0xFF) << 24) | ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
            owner.partBuffers = new Vector();
            owner.partSizes = new Vector();
            owner.partBuffers.addElement(data);
            owner.partSizes.addElement(new Integer(6));
            owner.pendingRemaining = totalLen - (data.length - 6);
        }
        else if (data.length >= 1 && data[0] == 1 && owner.pendingRemaining > 0) {
            owner.partBuffers.addElement(data);
            owner.partSizes.addElement(new Integer(1));
            owner.pendingRemaining -= data.length - 1;
        }
        else {
            // Mảnh lẻ không thuộc gói nào: ghi log rồi bỏ
            Watchdog.logMessage(
                "goi manh: manh le ("
                + data.length + " B)");
            return NetworkSession.partialMessage;
        }
        if (owner.pendingRemaining > 0) {
            return NetworkSession.partialMessage;
        }
        final int n = owner.partBuffers.size();
        final byte[][] bufs = new byte[n][];
        final int[] offs = new int[n];
        for (int i = 0; i < n; ++i) {
            bufs[i] = (byte[])owner.partBuffers.elementAt(i);
            offs[i] = (Integer)owner.partSizes.elementAt(i);
        }
        final boolean ok = owner.pendingRemaining == 0;
        final byte cmd = owner.pendingCmd;
        owner.partBuffers = null;
        owner.partSizes = null;
        owner.pendingRemaining = -1;
        if (!ok) {
            // Nhận thừa dữ liệu so với độ dài khai báo: bỏ gói
            Watchdog.logMessage(
                "goi manh: thua du lieu, bo goi "
                + cmd);
            return NetworkSession.partialMessage;
        }
        ++NetworkSession.reassembledCount;
        return new CacheEntry2(cmd,
            new ChunkedInputStream(bufs, offs));
    }

    private void handleKeyExchange(final CacheEntry2 m) throws IOException {
        byte numBlocks = m.getInput().readByte();
        owner.cipherKey = new byte[numBlocks];
        // A new key's streams start at its first byte, whatever the last connection used.
        owner.encryptIndex = owner.decryptIndex = 0;
        for (int i = 0; i < numBlocks; i++) {
            owner.cipherKey[i] = m.getInput().readByte();
        }
        for (int i = 0; i < owner.cipherKey.length - 1; i++) {
            final byte[] cipherKey = owner.cipherKey;
            final int n = i + 1;
            cipherKey[n] ^= owner.cipherKey[i];
        }
        owner.encrypted = true;
        StartupMonitor.reportStartup();
    }

    private CacheEntry2 readMessage() throws Exception {
        ++NetworkSession.readCount;
        byte command = in.readByte();
        // A byte left on a dropped connection must not use up the next connection's key stream.
        if (owner.input != in) throw new IOException("ket noi cu");
        int dataSize = 0;
        if (owner.encrypted) {
            command = owner.encryptByte(command);
        }
        if (owner.encrypted) {
            if (command == -128) {
                command = owner.encryptByte(in.readByte());
                final byte[] tmp = new byte[4];
                tmp[0] = in.readByte();
                tmp[1] = in.readByte();
                tmp[2] = in.readByte();
                tmp[3] = in.readByte();
                dataSize = ((owner.encryptByte(tmp[3])) & 0x00FF) |
                    ((owner.encryptByte(tmp[2]) << 8) & 0xFF00) |
                    ((owner.encryptByte(tmp[1]) << 16) & 0xFF0000) |
                    ((owner.encryptByte(tmp[0]) << 24) & 0xFF000000);
            }
            else {
                final byte width1 = in.readByte();// byte cao của độ dài
                final byte width2 = in.readByte();// byte thấp
                dataSize = (((owner.encryptByte(width1) & 0xFF) << 8) | (owner.encryptByte(width2) & 0xFF));
            }
        }
        else {
            dataSize = in.readUnsignedShort();
        }
        if (dataSize < 0) {
            throw new IOException("do dai goi sai");
        }
        final byte[] data = this.allocateBuffer(dataSize);
        if (data == null) {
            this.skipBytes(dataSize);
            ++NetworkSession.droppedCount;
            Watchdog.logMessage(
                "bo goi lenh "
                + command + " (" + dataSize
                + " B): khong du bo nho");
            return NetworkSession.emptyMessage;
        }
        int offset = 0;
        owner.bytesReceived += 3;
        while (offset < dataSize) {
            final int read = in.read(data, offset, dataSize - offset);
            if (read < 0) {
                throw new IOException("ket noi dong giua goi");
            }
            offset += read;
            owner.bytesReceived += read;
        }
        if (owner.encrypted) {
            for (int i = 0; i < data.length; ++i) {
                data[i] = owner.encryptByte(data[i]);
            }
        }
        if (command == -127 && NetworkSession.decompressor != null) {
            return this.decompressPacket(data);
        }
        if (command == -123) {
            return this.reassemble(data);
        }
        return new CacheEntry2(command, data);
    }

    private CacheEntry2 decompressPacket(final byte[] data) throws Exception {
        final byte[] raw = NetworkSession.decompressor.transform(data);
        int pos = 0;
        byte command = raw[pos++];
        int dataSize;
        if (command == -128) {
            command = raw[pos++];
            dataSize = ((raw[pos] & 0xFF) << 24) | ((raw[pos + 1] & 0xFF) << 16) | ((raw[pos + 2] & 0xFF) << 8) | (raw[pos + 3] & 0xFF);
            pos += 4;
        }
        else {
            dataSize = ((raw[pos] << 8) & 0xFF00) | (raw[pos + 1] & 0xFF);
            pos += 2;
        }
        if (dataSize < 0 || dataSize > raw.length - pos) {
            throw new IOException("do dai goi sai");
        }
        final byte[] payload = new byte[dataSize];
        System.arraycopy(raw, pos, payload, 0, dataSize);
        ++NetworkSession.decompressCount;
        return new CacheEntry2(command, payload);
    }
}
