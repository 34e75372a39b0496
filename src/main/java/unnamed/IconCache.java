package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class IconCache {

    private static final Vector queue = new Vector();
    private static Thread loaderThread;
    /** Every icon asked for, by id. */
    private static final Hashtable requests = new Hashtable();

    /** The request for icon id, made and queued on the first call. */
    public static ImageRequest find(short id) {
        Short k = new Short(id);
        ImageRequest request = (ImageRequest) requests.get(k);
        if (request == null) {
            request = new ImageRequest(id);
            requests.put(k, request);
            queueImageLoad(request);
        }
        return request;
    }

    /** The icon with this id, or null while it is loading or missing. */
    public static IconInfo getIcon(short id) {
        ImageRequest request = find(id);
        return request.image != null ? request : null;
    }

    /** The RMS cache and its loader thread work once the canvas is up. */
    public static boolean isReady() {
        return Game.canvas != null;
    }

    // QUEUE IMAGE — request to load images in background
    public static void queueImageLoad(ImageRequest request) {
        // Before the canvas exists, the request is reported as failed instead of being queued.
        if (!isReady()) {
            GameClient.getInstance().reportFailure(request.key);
            return;
        }
        synchronized (queue) {
            queue.addElement(request);
            queue.notifyAll();
        }
        // The loader thread is created on the first queued request only.
        if (loaderThread == null) {
            loaderThread = new Thread(new IconLoadTask());
            try {
                // If setting the priority fails, the error is ignored and the thread still starts.
                loaderThread.setPriority(Thread.MIN_PRIORITY + 1);
            } catch (Throwable e) {
            }
            loaderThread.start();
        }
    }

    // background loader: takes requests off the queue and decodes the cached icon bytes
    static void processQueue() {
        while (true) {
            ImageRequest request;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = (ImageRequest) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            byte[] data = loadIcon(request.key);
            Image image = null;
            if (data != null) {
                try {
                    image = Image.createImage(data, 0, data.length);
                } catch (Throwable e) {
                    image = null;
                }
            }
            // An image is stored only while the request is still pending. Otherwise the result is
            // dropped.
            if (image != null && request.pending) {
                request.image = image;
                request.pending = false;
                continue;
            }
            if (request.pending) {
                try {
                    GameClient.getInstance().reportFailure(request.key);
                } catch (Throwable e) {
                }
            }
        }
    }

    // RMS ICON CACHE — save/load icons to persist across sessions
    public static void saveIcon(short id, byte[] data) {
        ImageRequest request = (ImageRequest) requests.get(new Short(id));
        if (request != null && request.pending && data != null) {
            try {
                request.image = Image.createImage(data, 0, data.length);
                request.pending = false;
            } catch (Throwable e) {
                request.unavailable = true;
            }
        }
        // Null, empty or over-60000-byte data is not saved. Each id has its own store, and record
        // 1 is overwritten.
        if (isReady() && data != null && data.length != 0 && data.length <= 60000) {
            try {
                SaveStorage.writeRecord("ic" + id, data);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns null if the store is missing or any step throws.
     */
    static byte[] loadIcon(short id) {
        try {
            RecordStore store = RecordStore.openRecordStore("ic" + id, false);
            try {
                // Record ids in a new store start at 1, so this is the record saveIcon added.
                byte[] record = store.getRecord(1);
                return record;
            } finally {
                store.closeRecordStore();
            }
        } catch (Throwable e) {
            return null;
        }
    }

    // ICON SHEET DRAWING — 16x16 cells from /pk_icon.png, 32 cells per row
    private static Image iconImage;
    private static boolean iconLoaded;

    static Image getIcon() {
        // Loading is tried once. A failure stays cached as null.
        if (!iconLoaded) {
            iconLoaded = true;
            try {
                iconImage = Image.createImage("/pk_icon.png");
            } catch (Throwable e) {
                iconImage = null;
            }
        }
        return iconImage;
    }

    static boolean drawIconCell(Graphics g, int index, int x, int y, int px) {
        Image sheet = getIcon();
        // Cells at 502 and above are never drawn.
        if (sheet == null || index >= 502) {
            return false;
        }
        // For example, cell 33 sits at column 1, row 1, so its source is (16, 16).
        int srcX = index % 32 * 16;
        int srcY = index / 32 * 16;
        // zoom factor rounded to half steps; scaled drawing only when a painter is active
        float zoom = Math.max(1.0F, (int) (px * 0.74F / 16.0F * 2.0F + 0.5F) / 2.0F);
        if (zoom > 1.01F && Painter.hasCurrent()) {
            // The translation and clip are saved here and applied again after the painter calls.
            int x0 = g.getTranslateX(), y0 = g.getTranslateY();
            int c0x = g.getClipX(), c0y = g.getClipY(), c0w = g.getClipWidth(), c0h = g.getClipHeight();
            Painter.current.paintWithAlpha(g, zoom);
            g.drawRegion(sheet, srcX, srcY, 16, 16, 0,
                    (int) ((x + x0) / zoom), (int) ((y + y0) / zoom),
                    Graphics.HCENTER | Graphics.VCENTER);
            Painter.current.paint(g);
            g.translate(x0, y0);
            g.setClip(c0x, c0y, c0w, c0h);
        } else {
            g.drawRegion(sheet, srcX, srcY, 16, 16, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        return true;
    }

    public static boolean drawIcon(Graphics g, short spriteId, int x, int y) {
        int idx = CodeMapper.mapCode(spriteId);
        return idx >= 0 && drawIconCell(g, idx, x, y, 16);
    }

    // draw icon at specified size (icons are 16x16 pixels)
    public static boolean drawItemIcon(Graphics g, short spriteId, int x, int y, int size, int category) {
            int idxIcon = CodeMapper.mapCode(spriteId);
            if (idxIcon < 0 || !drawIconCell(g, idxIcon, x, y, size)) {
                ImageRequest request = find(spriteId);
                if (request != null && !request.pending && request.image != null) {
                    // Zoom applies only from size 26 and is capped at 3. For example, size 44
                    // gives 2.0.
                    UiWidgets.drawIconWithZoom(g, spriteId, x, y, size >= 26 ? Math.min(3.0F, size / 22.0F) : 1.0F);
                } else {
                    // The badge is 60% of the size and centred on (x, y). For example, size 20
                    // gives 12, offset by 6.
                    int badgeSize = size * 3 / 5;
                    VectorIcons.drawIcon(g, category, x - badgeSize / 2, y - badgeSize / 2, badgeSize, 11045478, 14862740);
                    return false;
                }
            }
            return true;
    }

    /**
     * Types 4 and 5 share frame 5. Unknown types give -1, which drawFrameAt rejects.
     */
    public static int toFrameIndex(int type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
            case 5:
                return 5;
            case 6:
                return 4;
            default:
                return -1;
        }
    }

    // FRAME SHEET (/pk/khung_hiem.png) — 20x20 cells, one row per frame,
    // two columns (normal and alternate)
    private static Image frameImage;
    private static boolean frameLoaded;
    // cache of scaled frames: slot = (frame*2 + online)*4 + (scale - 1)
    private static final Image[] scaledIcons = new Image[6 * 2 * 4];

    // PIXEL-SCALED FRAME — 20x20 cell enlarged by whole factors (1x..4x) through pixel replication
    static Image getFrameImage(int frame, int online, int scale) {
        if (!frameLoaded) {
            frameLoaded = true;
            try {
                byte[] khung = SpriteCache.readResource("/pk/khung_hiem.png");
                frameImage = khung != null ? Image.createImage(khung, 0, khung.length) : null;
            } catch (Throwable t) {
                frameImage = null;
            }
        }
        // Frames whose row lies below the sheet's height are rejected.
        if (frameImage == null || frame < 0 || frame >= 6
                || frameImage.getHeight() < (frame + 1) * 20) return null;
        // Each frame, column and scale gets its own slot, 0..47. For example, frame 2, online 1,
        // scale 3 gives (2*2+1)*4+2 = 22.
        int s = (frame * 2 + online) * 4 + scale - 1;
        if (scaledIcons[s] != null) return scaledIcons[s];
        // copy the source cell into an RGB buffer, then replicate pixels
        int[] cell = new int[400];
        frameImage.getRGB(cell, 0, 20, online * 20, frame * 20, 20, 20);
        int n = 20 * scale;
        int[] out = new int[n * n];
        for (int y = 0; y < n; y++) {
            // Each output pixel takes source pixel (x/scale, y/scale).
            int srcRow = (y / scale) * 20;
            for (int x = 0; x < n; x++) out[y * n + x] = cell[srcRow + x / scale];
        }
        try {
            scaledIcons[s] = Image.createRGBImage(out, n, n, true);
        } catch (Throwable t) {
            // A failed build leaves the slot empty, so the next call tries again.
            return null;
        }
        return scaledIcons[s];
    }

    public static boolean drawFrame(Graphics g, int itemType, int cx, int top, int px) {
        return drawFrameAt(g, toFrameIndex(itemType), cx, top, px);
    }

    // draw the frame by frame index (0..5)
    public static boolean drawFrameAt(Graphics g, int frame, int cx, int top, int px) {
        // Below 18 px no frame is drawn.
        if (frame < 0 || px < 18) return false;
        // frames 3 and above alternate between the two columns every 10 ticks
        int scale = Math.max(1, Math.min(4, (px + 4) / 20));
        Image fi = getFrameImage(frame,
                frame >= 3 && ((Game.tick / 10) & 1) == 1 ? 1 : 0,
                scale);
        if (fi == null) return false;
        // Offsetting by half the 20*scale side centres the frame on (cx, top).
        g.drawImage(fi, cx - 10 * scale, top - 10 * scale, Graphics.TOP | Graphics.LEFT);
        return true;
    }
}
