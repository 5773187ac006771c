/*
 * Device-side sizes and fixed memory addresses used when building binary scenes and Bluetooth
 * packets. The addresses form a contiguous layout derived from the lengths declared here.
 */
package com.melsavia.mehregan;

public interface MehreganConstants {

    /**
     * First byte value of a programmed scene.
     */
    public static final int PROGRAMMED_FLAG = 0xF0;

    /**
     * Available number of DMX-capable channels.
     */
    public static final int CHANNEL_COUNT = 128;

    /**
     * Available memory size in bytes.
     */
    public static final int MEMORY_SIZE = 65536;

    /**
     * Length of binary scene step.
     */
    public static final int STEP_LENGTH = 132;

    public static final int BT_ID_LENGTH = 32;

    public static final int BT_PIN_LENGTH = 16;

    public static final int SCENE_NAME_LENGTH = 16;

    public static final int BACKLIGHT_START_PATCH_INDEX = 125;

    public static final int BT_PACKET_BUFFER_LENGTH = 0xFF;

    public static final int BT_PACKET_HEADER_LENGTH = 2;

    /**
     * Equals BT_PACKET_BUFFER_LENGTH minus BT_PACKET_HEADER_LENGTH: 0xFF − 2 = 0xFD.
     */
    public static final int BT_PACKET_MAX_DATA_LENGTH = 0xFD;

    public static final int BT_NAME_START_ADDRESS = 0x0;

    /**
     * Follows the name field: 0x0 + BT_ID_LENGTH (32) = 0x20. Adding BT_PIN_LENGTH (16) gives
     * CONFIG_REGISTER_ADDRESS, 0x30.
     */
    public static final int BT_PIN_START_ADDRESS = 0x20;

    public static final int CONFIG_REGISTER_ADDRESS = 0x30;

    public static final int CHANNEL_MODE_START_ADDRESS = 0x31;

    /**
     * One mode byte per channel after 0x31: 0x31 + CHANNEL_COUNT (128 = 0x80) = 0xB1. The FAT then
     * starts at the next byte, 0xB2.
     */
    public static final int SCENE_COUNT_ADDRESS = 0xB1;

    public static final int FAT_START_ADDRESS = 0xB2;

    public static final int MAX_LEVEL = 0x100;
}
