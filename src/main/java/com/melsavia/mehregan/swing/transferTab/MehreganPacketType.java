package com.melsavia.mehregan.swing.transferTab;

/**
 * Command codes written as the first byte of each packet sent to the device; for several commands
 * the device echoes the code back as its acknowledgement.
 */
public enum MehreganPacketType {

    GET_VERSION(0x2),
    WRITE_EEPROM(0x3),
    READ_EEPROM(0x4),
    LOAD_PROGRAM(0x5),
    SET_LIVE_MODE(0x6),
    SET_STANDALONE_MODE(0x7),
    WRITE_DMX(0x8),
    GET_BT_ID(0x9),
    SET_BT_ID(0xa),
    GET_BT_PIN(0xb),
    SET_BT_PIN(0xc),
    SET_SCENE(0xd),
    SET_LEVEL(0xe),
    SET_SPEED(0xf);

    public final int binCode;

    MehreganPacketType(int binCode) {
        this.binCode = binCode;
    }

}
