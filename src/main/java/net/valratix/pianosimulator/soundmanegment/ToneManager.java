/*
 * Turns a tone and octave into sound and key highlights: note numbers go to the shared synthesizer
 * held by Launcher, and key panes are looked up by id in MainGUIController's key map and given
 * pressed or released images. The static octave, velocity and pedal fields hold the current
 * playing state shared by all callers. The visual calls need the key map to be filled first, and
 * setPedalOn needs pedalVis to be set.
 */
package net.valratix.pianosimulator.soundmanegment;

import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;

import net.valratix.pianosimulator.launcher.Launcher;
import net.valratix.pianosimulator.output.ImageLoader;
import net.valratix.pianosimulator.output.MainGUIController;
import net.valratix.pianosimulator.output.components.BlackAndWhitePianoKey;
import net.valratix.pianosimulator.output.components.BlackPianoKey;
import net.valratix.pianosimulator.output.components.WhitePianoKey;

public class ToneManager {
    public static int octave = 1;
    public static final int defaultVelocity = 90;
    /**
     * velocity starts at defaultVelocity and is what the two-argument playKeySound sends.
     */
    public static int velocity = defaultVelocity;
    public static boolean pedalOn = false;


    public static void playKeySound(PianoKeys tone, int octave){
        // The note number is 12 times (octave + 1) plus the key's offset, so octave 4 with offset
        // 0 gives 60 and octave 1 with offset 0 gives 24.
        int midi = 12 * (octave+1) + tone.getKeyNumber();
        Launcher.synthesizer.playNote(midi, velocity);
    }
    /**
     * Same as above but with a caller-given velocity instead of the static one; 0 still becomes
     * 100 in SynthManager.
     */
    public static void playKeySound(PianoKeys tone, int octave, int velocity){
        int midi = 12 * (octave+1) + tone.getKeyNumber();
        Launcher.synthesizer.playNote(midi, velocity);
    }
    /**
     * Must get the same tone and octave as the matching play call, or a different note number is
     * released and the first keeps sounding.
     */
    public static void stopKeySound(PianoKeys tone, int octave){
        int midi = 12 * (octave+1) + tone.getKeyNumber();
        Launcher.synthesizer.stopNote(midi);
    }

    /**
     * Complete tones colour a white key pane; all other tones colour the black key held by the
     * white key whose id is the first letter of the tone name plus the octave.
     */
    public static void playVisualKeyON(PianoKeys tone, int octave){
        if (tone.isCompleteSound()) {
            // Full lower-case name plus octave is the map id. The map must hold it, or get
            // gives null and setBackground throws.
            String pianoKeyId = (tone.toString()+octave).toLowerCase();
            System.out.println("Pressed: " + pianoKeyId);
            WhitePianoKey finalKey = MainGUIController.getPianoKeys().get(pianoKeyId);
            finalKey.setBackground(new Background(new BackgroundImage[]{
                    new BackgroundImage(ImageLoader.whiteKeyActivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)}));
            finalKey.setStyle("-fx-border-color: deepskyblue; -fx-border-width: 0; -fx-border-radius: 2;"+
                    "-fx-effect: dropshadow(gaussian, deepskyblue, 5, 0.5, 0, 0);");
        }else {
            // Only the first character of the name is kept, so a name starting with "C" at octave
            // 3 looks up "c3".
            String pianoKeyId = (String.valueOf(tone.toString().charAt(0))+octave).toLowerCase();
            WhitePianoKey key = MainGUIController.getPianoKeys().get(pianoKeyId);
            System.out.println("Pressed: " + pianoKeyId);
            // Keys without a black child are skipped, and so are ids missing from the map, since
            // null fails instanceof.
            if(key instanceof BlackAndWhitePianoKey){
                BlackPianoKey finalKey = ((BlackAndWhitePianoKey) key).getBlackPianoKey();
                finalKey.setBackground(new Background(new BackgroundImage[]{
                        new BackgroundImage(ImageLoader.blackKeyActivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)}));
                finalKey.setStyle("-fx-border-color: deepskyblue; -fx-border-width: 0; -fx-border-radius: 2;"+
                        "-fx-effect: dropshadow(gaussian, deepskyblue, 5, 0.5, 0, 0);");
            }
        }
    }

    /**
     * Undoes playVisualKeyON for the same tone and octave by restoring the released image.
     */
    public static void playVisualKeyOFF(PianoKeys tone, int octave){
        if (tone.isCompleteSound()) {
            String pianoKeyId = (tone.toString()+octave).toLowerCase();
            WhitePianoKey finalKey = MainGUIController.getPianoKeys().get(pianoKeyId);
            finalKey.setBackground(new Background(new BackgroundImage[]{
                    new BackgroundImage(ImageLoader.whiteKeyDeactivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)}));
            // An empty style removes both the border settings and the drop shadow set on press.
            finalKey.setStyle("");
        } else{
            String pianoKeyId = (String.valueOf(tone.toString().charAt(0))+octave).toLowerCase();
            WhitePianoKey key = MainGUIController.getPianoKeys().get(pianoKeyId);
            if(key instanceof BlackAndWhitePianoKey){
                BlackPianoKey finalKey = ((BlackAndWhitePianoKey) key).getBlackPianoKey();
                finalKey.setBackground(new Background(new BackgroundImage[]{
                        new BackgroundImage(ImageLoader.blackKeyDeactivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)}));
                finalKey.setStyle("");
            }
        }
    }


    /**
     * Stores the pedal state, sends the matching sustain message when a receiver exists, and
     * switches the pedal image.
     */
    public static void setPedalOn(boolean on) {
        pedalOn = on;
        if (on) {
            // Timestamp -1 sends the pedal message untimed. pedalVis must already be set; without
            // a synthReceiver (no synthesizer) the pedal is only shown.
            if(Launcher.synthesizer.synthReceiver!=null) Launcher.synthesizer.synthReceiver.send(SynthManager.pedalOn, -1);
            MainGUIController.pedalVis.setBackground(new Background(new BackgroundImage[]{
                    new BackgroundImage(ImageLoader.pedalActivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)}));
        } else {
            if(Launcher.synthesizer.synthReceiver!=null) Launcher.synthesizer.synthReceiver.send(SynthManager.pedalOff, -1);
            MainGUIController.pedalVis.setBackground(new Background(new BackgroundImage[]{
                    new BackgroundImage(ImageLoader.pedalDeactivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)}));
        }
    }
}
