/*
 * Stand-in for the app's server: makes the tiny media files its seed content points at
 * (a short WAV tone, small PNG pictures, an empty-track MP4 container).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

class Media {

    /** A mono 16-bit PCM WAV: a sine tone of the given pitch, fading out. */
    static byte[] wav(double hz, double seconds) {
        int rate = 8000;
        int n = (int) (rate * seconds);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bout);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + n * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(n * 2));
            for (int i = 0; i < n; i++) {
                double fade = 1.0 - (double) i / n;
                short s = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000 * fade);
                out.writeShort(Short.reverseBytes(s));
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bout.toByteArray();
    }

    /** A PNG of one colour with a lighter inner frame, so pictures tell apart by colour. */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = new Color(rgb);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        int m = Math.min(w, h) / 6;
        g.fillRect(m, m, w - 2 * m, h - 2 * m);
        g.setColor(c);
        g.fillOval(w / 2 - m, h / 2 - m, 2 * m, 2 * m);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Width and height of an uploaded picture, or {0,0} when it is not one ImageIO reads. */
    static int[] size(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img != null) return new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception ignored) {
        }
        return new int[]{0, 0};
    }

    /** An ISO base-media (MP4) file with a movie header and no tracks: a valid, empty container. */
    static byte[] mp4() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bout);
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);           // version, flags
            out.writeInt(0);           // creation time
            out.writeInt(0);           // modification time
            out.writeInt(1000);        // time scale
            out.writeInt(0);           // duration
            out.writeInt(0x00010000);  // rate 1.0
            out.writeShort(0x0100);    // volume 1.0
            out.write(new byte[10]);   // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int v : matrix) out.writeInt(v);
            out.write(new byte[24]);   // pre-defined
            out.writeInt(1);           // next track id
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bout.toByteArray();
    }
}
