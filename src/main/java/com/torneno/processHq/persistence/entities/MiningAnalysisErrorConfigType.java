/*
 * Enumerates error configuration kinds, each identified by a byte index starting at 0 for NOT_SET.
 * Constants can be resolved from that byte or from a name.
 */
package com.torneno.processHq.persistence.entities;

public enum MiningAnalysisErrorConfigType {
    NOT_SET((byte)0),
    ANY_ACTIVITY((byte)1),
    NO_ACTIVITY((byte)2),
    SPECIFIC_ACTIVITIES((byte)3),
    NO_REPEAT((byte)4);

    private final byte index;

    MiningAnalysisErrorConfigType(byte index) {
        this.index = index;
    }
    public byte getIndex() {
        return index;
    }

    /**
     * Scans all constants for a matching index, so an unmatched byte such as 5 throws.
     */
    public static MiningAnalysisErrorConfigType valueOf(byte index) {
        for (MiningAnalysisErrorConfigType miningAnalysisErrorConfigType : MiningAnalysisErrorConfigType.values()) {
            if (miningAnalysisErrorConfigType.getIndex() == index) {
                return miningAnalysisErrorConfigType;
            }
        }
        throw new IllegalArgumentException ("unknown error config type [" + index + "]");
    }

    /**
     * Null or empty names give NOT_SET. Any other name goes to the built-in Enum.valueOf(String),
     * which throws unless it exactly matches a constant name.
     */
    public static MiningAnalysisErrorConfigType valueOfOrNotSet(final String name) {
        if (name == null || name.isEmpty()) {
            return NOT_SET;
        }
        return valueOf(name);
    }
}
