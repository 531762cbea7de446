/*
 * Turns computer-keyboard presses on the launcher's scene into piano notes over five octaves, plus
 * velocity and sustain pedal control. loadKeyInputs installs one press and one release handler on
 * Launcher.scene, so that scene must exist before it is called. A press is dropped if its KeyCode
 * is already in pressedKeys. Otherwise letters and named keys are matched by KeyCode, and digits,
 * umlauts and some symbols by the typed text, each match going through playSound, which starts the
 * tone and lights the drawn key. Release clears the pedal for Space, frees the KeyCode and mirrors
 * the same table through stopSound.
 */
package net.valratix.pianosimulator.input;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import net.valratix.pianosimulator.launcher.Launcher;
import net.valratix.pianosimulator.soundmanegment.PianoKeys;
import net.valratix.pianosimulator.soundmanegment.ToneManager;

public class KeyInputs {

    /**
     * The five octave numbers are copied from ToneManager.octave once, when the class is
     * initialised; a later direct write to ToneManager.octave does not move them, only setOctave
     * does. With octave 3, for example, they are 3, 4, 5, 6 and 7.
     */
    public static int firstOctave = ToneManager.octave;
    public static int secondOctave = ToneManager.octave +1;
    public static int thirdOctave = ToneManager.octave +2;
    public static int fourthOctave = ToneManager.octave +3;
    public static int fifthOctave = ToneManager.octave +4;

    /**
     * KeyCodes currently held down. Auto-repeat sends further press events while a key is held,
     * and the set lets only the first one act. A code is freed only by its release event, so a key
     * whose release never arrives stays silent until it is released again.
     */
    private static Set<KeyCode> pressedKeys = new HashSet<>();


    /**
     * Everything is static; an instance holds no state.
     */
    public KeyInputs(){

    }
    public static void loadKeyInputs(){
        // setOnKeyPressed replaces any earlier handler, so calling loadKeyInputs again reinstalls
        // the same handlers instead of stacking them.
        Launcher.scene.setOnKeyPressed(keyEvent -> {

            final KeyCode code = keyEvent.getCode();

            // ignore key repeat while the key is held down
            if (pressedKeys.contains(code)) {
                // A repeat returns before any note, velocity or pedal action.
                return;
            }
            pressedKeys.add(code);


            // Letters are matched by KeyCode, which is the same with or without Shift. The bottom
            // letter row with the row above it covers firstOctave and secondOctave, and the top
            // letter row with the digit row covers thirdOctave and fourthOctave; in each pair the
            // lower row mostly gives the naturals and the upper the sharps. For example, Y, X and
            // C give D, E and F of firstOctave, and N gives C of secondOctave.
            switch (keyEvent.getCode()) {
                case TAB:
                    playSound(PianoKeys.C,thirdOctave);
                    break;
                case Q:
                    playSound(PianoKeys.D,thirdOctave);
                    break;
                case W:
                    playSound(PianoKeys.E,thirdOctave);
                    break;
                case E:
                    playSound(PianoKeys.F,thirdOctave);
                    break;
                case R:
                    playSound(PianoKeys.G,thirdOctave);
                    break;
                case T:
                    playSound(PianoKeys.A,thirdOctave);
                    break;
                case Z:
                    // Z follows T directly, so no key in this row gives H of thirdOctave; that
                    // note sits on the digit 6 instead.
                    playSound(PianoKeys.C,fourthOctave);
                    break;
                case U:
                    playSound(PianoKeys.D,fourthOctave);
                    break;
                case I:
                    playSound(PianoKeys.E,fourthOctave);
                    break;
                case O:
                    playSound(PianoKeys.F,fourthOctave);
                    break;
                case P:
                    playSound(PianoKeys.G,fourthOctave);
                    break;
                case PLUS:
                    // PLUS gives H of fourthOctave, while the key giving Ü is matched below by its
                    // text and gives A.
                    playSound(PianoKeys.H,fourthOctave);
                    break;
                case BACK_SPACE:
                    // BACK_SPACE is the only key reaching fifthOctave.
                    playSound(PianoKeys.C,fifthOctave);
                    break;
                case A:
                    playSound(PianoKeys.Cis,firstOctave);
                    break;
                case S:
                    playSound(PianoKeys.Dis,firstOctave);
                    break;
                case D:
                    playSound(PianoKeys.Fis,firstOctave);
                    break;
                case F:
                    playSound(PianoKeys.Gis,firstOctave);
                    break;
                case G:
                    playSound(PianoKeys.Ais,firstOctave);
                    break;
                case H:
                    playSound(PianoKeys.H,firstOctave);
                    break;
                case J:
                    playSound(PianoKeys.Cis,secondOctave);
                    break;
                case K:
                    playSound(PianoKeys.Dis,secondOctave);
                    break;
                case L:
                    playSound(PianoKeys.Fis,secondOctave);
                    break;
                case Y:
                    playSound(PianoKeys.D,firstOctave);
                    break;
                case X:
                    playSound(PianoKeys.E,firstOctave);
                    break;
                case C:
                    playSound(PianoKeys.F,firstOctave);
                    break;
                case V:
                    playSound(PianoKeys.G,firstOctave);
                    break;
                case B:
                    playSound(PianoKeys.A,firstOctave);
                    break;
                case N:
                    playSound(PianoKeys.C,secondOctave);
                    break;
                case M:
                    playSound(PianoKeys.D,secondOctave);
                    break;
                case COMMA:
                    playSound(PianoKeys.E,secondOctave);
                    break;
                case MINUS:
                    playSound(PianoKeys.G,secondOctave);
                    break;
                case ENTER:
                    playSound(PianoKeys.H,secondOctave);
                    break;
                case UP:
                    // Because of the pressedKeys check, holding UP or DOWN steps velocity by 10
                    // only once per press; no bound is applied here.
                    ToneManager.velocity += 10;
                    break;
                case DOWN:
                    ToneManager.velocity -= 10;
                    break;
                case SPACE:
                    // The pedal stays on until the release handler sees Space let go; pressing
                    // again does not toggle it off.
                    ToneManager.setPedalOn(true);
                    break;
            }

            // These keys are matched on the text the press produced rather than on a KeyCode case.
            // The checks run after the switch on every press, not as its default, and an empty
            // text matches none of them.
            if(keyEvent.getText().contains("1")){
                playSound(PianoKeys.Cis,thirdOctave);
            }
            if(keyEvent.getText().contains("2")){
                playSound(PianoKeys.Dis,thirdOctave);
            }
            if(keyEvent.getText().contains("3")){
                playSound(PianoKeys.Fis,thirdOctave);
            }
            if(keyEvent.getText().contains("4")){
                playSound(PianoKeys.Gis,thirdOctave);
            }
            if(keyEvent.getText().contains("5")){
                playSound(PianoKeys.Ais,thirdOctave);
            }
            if(keyEvent.getText().contains("6")){
                playSound(PianoKeys.H,thirdOctave);
            }
            if(keyEvent.getText().contains("7")){
                playSound(PianoKeys.Cis,fourthOctave);
            }
            if(keyEvent.getText().contains("8")){
                playSound(PianoKeys.Dis,fourthOctave);
            }
            if(keyEvent.getText().contains("9")){
                playSound(PianoKeys.Fis,fourthOctave);
            }
            if(keyEvent.getText().contains("0")){
                playSound(PianoKeys.Gis,fourthOctave);
            }
            if(keyEvent.getText().contains("ß")){
                playSound(PianoKeys.Ais,fourthOctave);
            }
            // equalsIgnoreCase makes the unshifted ü match as well as Ü, where the other checks
            // use contains.
            if(keyEvent.getText().equalsIgnoreCase("Ü")){
                playSound(PianoKeys.A,fourthOctave);
            }
            if(keyEvent.getText().equalsIgnoreCase("Ö")){
                playSound(PianoKeys.Gis,secondOctave);
            }
            if(keyEvent.getText().equalsIgnoreCase("Ä")){
                playSound(PianoKeys.Ais,secondOctave);
            }
            if(keyEvent.getText().contains("#")){
                playSound(PianoKeys.A,secondOctave);
            }
            if(keyEvent.getText().contains("<")){
                playSound(PianoKeys.C,firstOctave);
            }
            if(keyEvent.getText().contains(".")){
                playSound(PianoKeys.F,secondOctave);
            }

        });

        // Space clears the pedal before the note table runs, and the KeyCode leaves pressedKeys so
        // the next press of that key sounds again.
        Launcher.scene.setOnKeyReleased(keyEvent -> {

            if (keyEvent.getCode() == KeyCode.SPACE) {
                ToneManager.setPedalOn(false);
            }

            pressedKeys.remove(keyEvent.getCode());

            // Mirrors the press table case for case, with no release action for UP, DOWN or Space.
            // The note is recomputed from the current octave fields, so if setOctave runs while a
            // key is held, the release targets the new octave's note, not the one that was
            // started.
            switch (keyEvent.getCode()) {
                case TAB:
                    stopSound(PianoKeys.C,thirdOctave);
                    break;
                case Q:
                    stopSound(PianoKeys.D,thirdOctave);
                    break;
                case W:
                    stopSound(PianoKeys.E,thirdOctave);
                    break;
                case E:
                    stopSound(PianoKeys.F,thirdOctave);
                    break;
                case R:
                    stopSound(PianoKeys.G,thirdOctave);
                    break;
                case T:
                    stopSound(PianoKeys.A,thirdOctave);
                    break;
                case Z:
                    stopSound(PianoKeys.C,fourthOctave);
                    break;
                case U:
                    stopSound(PianoKeys.D,fourthOctave);
                    break;
                case I:
                    stopSound(PianoKeys.E,fourthOctave);
                    break;
                case O:
                    stopSound(PianoKeys.F,fourthOctave);
                    break;
                case P:
                    stopSound(PianoKeys.G,fourthOctave);
                    break;
                case PLUS:
                    stopSound(PianoKeys.H,fourthOctave);
                    break;
                case BACK_SPACE:
                    stopSound(PianoKeys.C,fifthOctave);
                    break;
                case A:
                    stopSound(PianoKeys.Cis,firstOctave);
                    break;
                case S:
                    stopSound(PianoKeys.Dis,firstOctave);
                    break;
                case D:
                    stopSound(PianoKeys.Fis,firstOctave);
                    break;
                case F:
                    stopSound(PianoKeys.Gis,firstOctave);
                    break;
                case G:
                    stopSound(PianoKeys.Ais,firstOctave);
                    break;
                case H:
                    stopSound(PianoKeys.H,firstOctave);
                    break;
                case J:
                    stopSound(PianoKeys.Cis,secondOctave);
                    break;
                case K:
                    stopSound(PianoKeys.Dis,secondOctave);
                    break;
                case L:
                    stopSound(PianoKeys.Fis,secondOctave);
                    break;
                case Y:
                    stopSound(PianoKeys.D,firstOctave);
                    break;
                case X:
                    stopSound(PianoKeys.E,firstOctave);
                    break;
                case C:
                    stopSound(PianoKeys.F,firstOctave);
                    break;
                case V:
                    stopSound(PianoKeys.G,firstOctave);
                    break;
                case B:
                    stopSound(PianoKeys.A,firstOctave);
                    break;
                case N:
                    stopSound(PianoKeys.C,secondOctave);
                    break;
                case M:
                    stopSound(PianoKeys.D,secondOctave);
                    break;
                case COMMA:
                    stopSound(PianoKeys.E,secondOctave);
                    break;
                case MINUS:
                    stopSound(PianoKeys.G,secondOctave);
                    break;
                case ENTER:
                    stopSound(PianoKeys.H,secondOctave);
                    break;
            }

            // Text-matched keys are stopped with the same note and octave they were started with
            // above.
            if(keyEvent.getText().contains("1")){
                stopSound(PianoKeys.Cis,thirdOctave);
            }
            if(keyEvent.getText().contains("2")){
                stopSound(PianoKeys.Dis,thirdOctave);
            }
            if(keyEvent.getText().contains("3")){
                stopSound(PianoKeys.Fis,thirdOctave);
            }
            if(keyEvent.getText().contains("4")){
                stopSound(PianoKeys.Gis,thirdOctave);
            }
            if(keyEvent.getText().contains("5")){
                stopSound(PianoKeys.Ais,thirdOctave);
            }
            if(keyEvent.getText().contains("6")){
                stopSound(PianoKeys.H,thirdOctave);
            }
            if(keyEvent.getText().contains("7")){
                stopSound(PianoKeys.Cis,fourthOctave);
            }
            if(keyEvent.getText().contains("8")){
                stopSound(PianoKeys.Dis,fourthOctave);
            }
            if(keyEvent.getText().contains("9")){
                stopSound(PianoKeys.Fis,fourthOctave);
            }
            if(keyEvent.getText().contains("0")){
                stopSound(PianoKeys.Gis,fourthOctave);
            }
            if(keyEvent.getText().contains("ß")){
                stopSound(PianoKeys.Ais,fourthOctave);
            }
            if(keyEvent.getText().equalsIgnoreCase("Ü")){
                stopSound(PianoKeys.A,fourthOctave);
            }
            if(keyEvent.getText().equalsIgnoreCase("Ö")){
                stopSound(PianoKeys.Gis,secondOctave);
            }
            if(keyEvent.getText().equalsIgnoreCase("Ä")){
                stopSound(PianoKeys.Ais,secondOctave);
            }
            if(keyEvent.getText().contains("#")){
                stopSound(PianoKeys.A,secondOctave);
            }
            if(keyEvent.getText().contains("<")){
                stopSound(PianoKeys.C,firstOctave);
            }
            if(keyEvent.getText().contains(".")){
                stopSound(PianoKeys.F,secondOctave);
            }
        });

    }

    /**
     * Starts the sound first, then the on-screen key, both addressed by the same note name and
     * octave.
     */
    private static void playSound(PianoKeys tone, int octave){
        ToneManager.playKeySound(tone,octave);
        ToneManager.playVisualKeyON(tone,octave);
    }

    /**
     * Releases both the tone and the drawn key through ToneManager, in the same order as
     * playSound.
     */
    private static void stopSound(PianoKeys tone, int octave){
        ToneManager.stopKeySound(tone,octave);
        ToneManager.playVisualKeyOFF(tone,octave);
    }
    /**
     * Keeps all five octave fields in step with ToneManager.octave, so newOctave 2 gives 2 to 6.
     */
    private static void setOctave(int newOctave){
        // Written first because the five lines after it read it back.
        ToneManager.octave = newOctave;
        firstOctave = ToneManager.octave;
        secondOctave = ToneManager.octave +1;
        thirdOctave = ToneManager.octave +2;
        fourthOctave = ToneManager.octave +3;
        fifthOctave = ToneManager.octave +4;
    }
}
