// Stand-in for the app's backend: image helpers (generated placeholder PNGs, thumbnails of uploads).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Images {
    private Images() {}

    /** A small solid PNG whose colour follows the path, so different pictures look different. */
    static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 12, 24, 24);
        g.fillRect(14, 40, 36, 24);
        g.dispose();
        return encode(img, "png");
    }

    /** A copy scaled to at most 200 px; the original bytes when they are no readable image. */
    static byte[] thumb(byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return data;
            double f = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return encode(dst, "jpg");
        } catch (IOException | RuntimeException e) {
            return data;
        }
    }

    private static byte[] encode(BufferedImage img, String fmt) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, fmt, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        return "image/jpeg";
    }

    /** The file bytes start like a PNG. */
    static boolean isPng(byte[] b) { return b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'; }
}
