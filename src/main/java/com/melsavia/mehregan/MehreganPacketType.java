/*
 * Maps each device packet command to its numeric code in both directions: binCode for sending,
 * parse for received codes.
 */
package com.melsavia.mehregan;

public enum MehreganPacketType {

    GET_VERSION(2),
    WRITE_EEPROM(3),
    READ_EEPROM(4),
    LOAD_PROGRAM(5),
    SET_LIVE_MODE(6),
    SET_STANDALONE_MODE(7),
    WRITE_DMX(8),
    GET_BT_ID(9),
    SET_BT_ID(10),
    GET_BT_PIN(11),
    SET_BT_PIN(12),
    SET_SCENE(13),
    SET_LEVEL(14),
    SET_SPEED(15);
    public final int binCode;

    private MehreganPacketType(int binCode) {
        this.binCode = binCode;
    }

    /**
     * Linear scan over the values, returning null for any code without a constant, such as 1 or
     * 16; callers must check for null.
     */
    public static MehreganPacketType parse(int binCode) {
        for (final MehreganPacketType packetType : values()) {
            if (packetType.binCode == binCode) {
                return packetType;
            }
        }
        // unknown code
        return null;
    }
}
