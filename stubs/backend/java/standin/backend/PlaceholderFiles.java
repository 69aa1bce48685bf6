/*
 * Stands in for the media and image files the podcast hosting backend serves: generated
 * placeholder bytes of the asked size (silent MP3 frames, an MP4 with an empty media box, a
 * one-page PDF, a two-tone PNG), made from the file's name.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class PlaceholderFiles {

    static String contentType(String name) {
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".pdf")) {
            return "application/pdf";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    /**
     * Writes exactly size bytes of a placeholder file of the kind the name's extension tells.
     */
    static void write(OutputStream out, String name, long size) throws IOException {
        byte[] head;
        byte[] unit = new byte[8192];
        if (name.endsWith(".mp3")) {
            // Silent MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono: a header, then zeros.
            unit = new byte[417];
            unit[0] = (byte) 0xFF;
            unit[1] = (byte) 0xFB;
            unit[2] = (byte) 0x90;
            unit[3] = (byte) 0xC0;
            head = new byte[0];
        } else if (name.endsWith(".mp4")) {
            // An ftyp box, then an mdat box of zeros filling the rest.
            ByteArrayOutputStream boxes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(boxes);
            data.writeInt(24);
            data.writeBytes("ftypisom");
            data.writeInt(0x200);
            data.writeBytes("isommp41");
            data.writeInt((int) Math.max(size - 24, 8));
            data.writeBytes("mdat");
            head = boxes.toByteArray();
        } else if (name.endsWith(".pdf")) {
            head = pdf(name, size);
        } else if (name.endsWith(".png")) {
            head = png(name, 360, 640, size);
        } else {
            head = new byte[0];
        }

        long left = size;
        out.write(head, 0, (int) Math.min(head.length, left));
        left -= Math.min(head.length, left);
        while (left > 0) {
            int count = (int) Math.min(unit.length, left);
            out.write(unit, 0, count);
            left -= count;
        }
    }

    /**
     * A width by height PNG in two tones picked from the name, padded with a private ancillary
     * chunk (which readers skip) up to size bytes when size is larger.
     */
    static byte[] png(String name, int width, int height, long size) {
        int hash = name.hashCode();
        int[] dark = {64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f)};
        int[] light = {(dark[0] + 255) / 2, (dark[1] + 255) / 2, (dark[2] + 255) / 2};

        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean inside = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
                    int[] colour = inside ? light : dark;
                    row[1 + x * 3] = (byte) colour[0];
                    row[2 + x * 3] = (byte) colour[1];
                    row[3 + x * 3] = (byte) colour[2];
                }
                deflater.write(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", pixels.toByteArray());
        long padding = size - png.size() - 12 - 12;
        if (padding >= 0) {
            chunk(png, "plHd", new byte[(int) padding]);
        }
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        png.write(length, 0, 4);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        png.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    /**
     * A one-page PDF showing the file's name, its page content padded with spaces so that the
     * whole file is size bytes when size is larger than the bare file.
     */
    static byte[] pdf(String name, long size) {
        String title = name.replaceAll("[^A-Za-z0-9 ._/-]", "");
        int padding = 0;
        byte[] pdf = pdf(title, padding);
        // Each pass corrects for the digits that the padding adds to lengths and offsets.
        for (int i = 0; i < 4 && pdf.length != size && padding + size - pdf.length >= 0; i++) {
            padding += (int) (size - pdf.length);
            pdf = pdf(title, padding);
        }
        return pdf;
    }

    private static byte[] pdf(String title, int padding) {
        char[] spaces = new char[padding];
        Arrays.fill(spaces, ' ');
        String content = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET\n" + new String(spaces);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
