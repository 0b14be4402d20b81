/*
 * Finds the signing block by scanning the file's tail for the End of Central Directory record,
 * which gives the central directory's offset. It then reads the 24-byte footer just before that
 * offset, then the whole block, and walks its length-prefixed pairs for the wanted id. All numbers
 * are little-endian. Any mismatch, short read or bad length ends in null.
 */
package com.misarel.gsp.android.dc.utils.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads ID-value pairs from the APK Signing Block of a v2-signed APK: the block that stands just
 * before the ZIP central directory, ending in its size and the magic "APK Sig Block 42".
 */
public final class PayloadReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private PayloadReader() {
    }

    /** The value stored under id, as UTF-8 text, or null. */
    public static String getString(File apk, int id) {
        byte[] value = get(apk, id);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The value stored under id, or null when the file has no signing block or no such id. */
    public static byte[] get(File apk, int id) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirectory = centralDirectoryOffset(file);
            // The block needs at least its leading 8-byte size and its 24-byte footer before the
            // central directory.
            if (centralDirectory < 32) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            long size = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            // The size counts everything after the leading size field. The block therefore spans
            // size + 8 bytes and must fit between the file start and the central directory.
            if (!java.util.Arrays.equals(magic, MAGIC) || size < 24 || size + 8 > centralDirectory) {
                return null;
            }
            ByteBuffer block = read(file, centralDirectory - size - 8, (int) (size + 8));
            if (block.getLong() != size) {
                return null;
            }
            // Each pair is an 8-byte length, a 4-byte id and length - 4 value bytes. For size 44,
            // the block is 52 bytes and pairsEnd is 28. A pair with length 12 read at 8 has its id
            // at 16 and its value at 20 to 27.
            int pairsEnd = block.capacity() - 24;
            while (block.position() + 12 <= pairsEnd) {
                long length = block.getLong();
                if (length < 4 || length > pairsEnd - block.position()) {
                    return null;
                }
                int next = block.position() + (int) length;
                if (block.getInt() == id) {
                    byte[] value = new byte[(int) length - 4];
                    block.get(value);
                    return value;
                }
                block.position(next);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Finds the End of Central Directory record from the end (it may carry a comment) and reads its offset. */
    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        int tail = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer end = read(file, length - tail, tail);
        for (int at = tail - EOCD_MIN_SIZE; at >= 0; at--) {
            // A candidate counts only if its comment length reaches exactly to the end of the
            // file, which rejects the signature's bytes inside a comment. With no comment, the
            // first candidate, at tail - 22, matches with length 0.
            if (end.getInt(at) == EOCD_SIGNATURE && (end.getShort(at + 20) & 0xffff) == tail - EOCD_MIN_SIZE - at) {
                return end.getInt(at + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
