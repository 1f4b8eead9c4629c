/*
 * Groups ESC/POS parameter values as enums, each constant storing its value narrowed to a byte so
 * EscCommand can combine them into a command's parameter byte.
 */
package com.drabelia.command;

/**
 * ESC/POS parameters, each constant carrying the value the printer expects.
 */
public class Command {

    /** Character font, bit 0 of ESC ! n. */
    public enum FONT {
        FONTA(0x00);

        /**
         * A byte, so several values can be ORed into one parameter; they are widened to int before
         * any shift.
         */
        public final byte value;

        FONT(int value) { this.value = (byte) value; }
    }

    /** A print mode switch; ESC ! n takes its bit when on. */
    public enum ENABLE {
        OFF(0);

        public final byte value;

        ENABLE(int value) { this.value = (byte) value; }
    }

    /** ESC a n */
    public enum JUSTIFICATION {
        /**
         * Written as the single parameter of ESC a, so LEFT sends 0 and CENTER sends 1.
         */
        LEFT(0), CENTER(1);

        public final byte value;

        JUSTIFICATION(int value) { this.value = (byte) value; }
    }

    /** Width magnification, high nibble of GS ! n. */
    public enum WIDTH_ZOOM {
        /**
         * WIDTH_ZOOM and HEIGHT_ZOOM are joined with OR in addSetCharacterSize, so their bits must
         * not overlap; MUL_1 for both gives 0.
         */
        MUL_1(0x00);

        public final byte value;

        WIDTH_ZOOM(int value) { this.value = (byte) value; }
    }

    /** Height magnification, low nibble of GS ! n. */
    public enum HEIGHT_ZOOM {
        MUL_1(0x00);

        public final byte value;

        HEIGHT_ZOOM(int value) { this.value = (byte) value; }
    }
}
