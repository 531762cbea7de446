package net.valratix.pianosimulator.soundmanegment;

/**
 * The twelve notes of an octave with their German names (H is B). The key number is the note's
 * offset from C, and the seven naturals are complete sounds.
 */
public enum PianoKeys {
    C(0, true),
    Cis(1, false),
    D(2, true),
    Dis(3, false),
    E(4, true),
    F(5, true),
    Fis(6, false),
    G(7, true),
    Gis(8, false),
    A(9, true),
    Ais(10, false),
    H(11, true);

    private final int keyNumber;
    private final boolean completeSound;

    PianoKeys(int keyNumber, boolean completeSound) {
        this.keyNumber = keyNumber;
        this.completeSound = completeSound;
    }

    public int getKeyNumber() {
        return keyNumber;
    }

    public boolean isCompleteSound() {
        return completeSound;
    }
}
