/*
 * Static helpers that convert numbers to and from big-endian byte fields and compute scene sizes
 * and addresses in the device memory layout.
 */
package com.melsavia.mehregan;

import com.melsavia.mehregan.model.scene.IStep;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class MehreganUtil {

    /**
     * Converts decimal address value into an array of 2 bytes.
     *
     * @param address decimal address like 1, 2, 3, 200, ...
     * @return array of 2 bytes (hi, lo)
     */
    public static byte[] unparseAddress(int address) {
        byte[] tmp = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(address).array();
        // Keeps only the low 16 bits. For example, 300 gives {0x01, 0x2C}; 70000 silently loses
        // its high bits, and -1 gives {0xFF, 0xFF}.
        return Arrays.copyOfRange(tmp, 2, 4);
    }

    /**
     * Parses scene address (high-byte, low-byte) and converts it to decimal
     * 01, 02, 03, 255, ...
     *
     * @param buffer array of bytes containing the address (high, low)
     * @param offset index of the high byte in the buffer
     * @return decimal scene address value
     */
    public static int parseAddress(byte[] buffer, int offset) {
        byte[] tmp = new byte[4];
        // Copies the two bytes at offset and offset+1 into the low half of a zeroed int, so the
        // result is always 0..65535; {0xFF, 0xFF} gives 65535. The buffer must hold offset + 2
        // bytes.
        System.arraycopy(buffer, offset, tmp, 2, 2);
        return ByteBuffer.wrap(tmp).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    /**
     * Converts decimal duration value into an array of 4 bytes of signed
     * milliseconds.
     *
     * @param millis decimal duration value
     * @return array of 4 bytes
     */
    public static byte[] unparseDuration(long millis) {
        byte[] tmp = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).order(ByteOrder.BIG_ENDIAN).putLong(millis).array();
        // Keeps the low 32 bits of the long, so values beyond that range lose their high bits.
        return Arrays.copyOfRange(tmp, 4, 8);
    }

    /**
     * Parses scene duration.
     *
     * @param buffer array of bytes
     * @return decimal scene duration value
     */
    public static long parseDuration(byte[] buffer) {
        byte[] tmp = new byte[Long.SIZE / Byte.SIZE];
        // Reads buffer[0..3] into the low half of a zeroed long, so the result is always between 0
        // and 4294967295. {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295.
        System.arraycopy(buffer, 0, tmp, 4, 4);
        return ByteBuffer.wrap(tmp).order(ByteOrder.BIG_ENDIAN).getLong();
    }

    /**
     * Returns the address of a scene's FAT entry.
     *
     * @param sceneIndex the zero-based scene index
     * @return start address in bytes
     */
    public static int getSceneFatAddress(int sceneIndex) {
        // FAT entries are two bytes each; scene 3 is at 0xB2 + 6 = 0xB8.
        return MehreganConstants.FAT_START_ADDRESS + sceneIndex * 2;
    }

    public static int getMehreganStepCount(List<IStep> steps) {
        // Each IStep takes two device steps.
        return steps.size() * 2;
    }

    public static int getBinSceneLength(int stepCount) {
        // A scene with no steps takes no space at all, not even the header.
        if (stepCount == 0) {
            return 0;
        }
        int returnVal = 1; // programmed flag
        returnVal += MehreganConstants.SCENE_NAME_LENGTH; // name
        returnVal += 1; // step count
        // Two IStep entries give 4 device steps: 1 + 16 + 1 + 4 × 132 = 546 bytes.
        returnVal += stepCount * MehreganConstants.STEP_LENGTH;
        return returnVal;
    }

    /**
     * Returns scene binary size.
     *
     * @param steps the scene steps
     * @return binary scene length in bytes
     */
    public static int getBinSceneLength(List<IStep> steps) {
        return getBinSceneLength(getMehreganStepCount(steps));
    }

    /**
     * Converts a memory address into an address relative to the config register.
     */
    public static int toProjectAddress(int memAddress) {
        // For example, CHANNEL_MODE_START_ADDRESS 0x31 becomes 1, and any address below 0x30 gives
        // a negative result.
        return memAddress - MehreganConstants.CONFIG_REGISTER_ADDRESS;
    }
}
