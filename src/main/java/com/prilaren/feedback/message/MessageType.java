/*
 * Maps each message kind to the integer code that Message stores, with lookups in both directions
 * that fall back to UNKNOWN or 0.
 */
package com.prilaren.feedback.message;

public enum MessageType {
    UNKNOWN(0),
    TEXT(10001),
    IMAGE(10002),
    TIP(10003),
    OPTION(10004),   // 可供选择的消息
    ASK(10005);    // 询问消息

    public int typeValue;

    MessageType(int typeVal) {
        typeValue = typeVal;
    }

    public static MessageType typeForInt(int intValue) {
        for (MessageType t : MessageType.values()) {
            if (t.typeValue == intValue) {
                return t;
            }
        }
        // An unmatched code such as 42 becomes UNKNOWN, as does 0.
        return UNKNOWN;
    }

    public static int typeValueByType(MessageType type) {
        for (MessageType t : MessageType.values()) {
            if (t == type) {
                return t.typeValue;
            }
        }
        // Reached only for a null type.
        return 0;
    }
}
