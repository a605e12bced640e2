/*
 * Names three tip types with integer codes 1 to 3. fromValue maps a code to its constant and
 * returns null for any other number, and getValue gives the code back.
 */
package com.pelletix.us.QuittersCircle.model.content;

public enum TipsTypes {
    Type_1(1), Type_2(2), Type_3(3);

    private final int value;

    private TipsTypes(int value) {
        this.value = value;
    }

    public static TipsTypes fromValue(int value) {
        switch (value) {
            case 1:
                return Type_1;
            case 2:
                return Type_2;
            case 3:
                return Type_3;
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
