// Stand-in for the ad server, which can't be had. This part makes the plain placeholder content
// served over HTTP: a solid-colour PNG for CP images and a small HTML page for interact URLs.
package example.adserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * The PNG is written by hand (8-bit RGB, one IDAT), so no desktop/AWT classes are needed.
 */
final class Placeholders {

    static final int PNG_WIDTH = 320;
    static final int PNG_HEIGHT = 240;

    private Placeholders() {
    }

    /** A light colour picked from the name, so different names give different images. */
    static int colourFor(String name) {
        int h = name.hashCode();
        int r = 0x60 + ((h >>> 16) & 0x7f);
        int g = 0x60 + ((h >>> 8) & 0x7f);
        int b = 0x60 + (h & 0x7f);
        return (r << 16) | (g << 8) | b;
    }

    static byte[] solidPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION));
            byte[] row = new byte[1 + width * 3];
            row[0] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
            z.close();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});

            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8); // bit depth
            h.writeByte(2); // colour type: RGB
            h.writeByte(0); // compression
            h.writeByte(0); // filter
            h.writeByte(0); // interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            out.flush();
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    static String interactPage(String pathAndQuery) {
        String safe = escape(pathAndQuery);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Placeholder interact ad</title></head>\n"
                + "<body style=\"margin:0;background:#dde8f0;font-family:sans-serif\">"
                + "<div id=\"placeholder-ad\" style=\"padding:24px;text-align:center\">"
                + "<h1>Placeholder interact ad</h1>"
                + "<p id=\"request\">" + safe + "</p>"
                + "</div></body></html>\n";
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
