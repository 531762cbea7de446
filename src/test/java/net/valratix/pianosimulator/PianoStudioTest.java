/*
 * Starts the whole program once and drives it as a user or a MIDI keyboard would, then checks the
 * synthesizer's voices and controllers and the images on keys and pedal. startProgram wipes the
 * app folder, runs the loader, adds a second soundfont, then starts JavaFX and the stage; every
 * test shares that one running instance and its static state (controller, Launcher fields,
 * ToneManager velocity and pedal). Work on the scene goes through onFx, which runs it on the FX
 * thread and waits, while waitFor polls for effects that arrive later, such as a voice fading out
 * after release.
 */
package net.valratix.pianosimulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.VoiceStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.valratix.pianosimulator.input.MidiInput;
import net.valratix.pianosimulator.launcher.Launcher;
import net.valratix.pianosimulator.output.ImageLoader;
import net.valratix.pianosimulator.output.MainGUIController;
import net.valratix.pianosimulator.output.components.BlackAndWhitePianoKey;
import net.valratix.pianosimulator.soundmanegment.SynthManager;
import net.valratix.pianosimulator.soundmanegment.ToneManager;

/**
 * The program as Launcher joins it: the loader's run(), then start() with the real view and
 * controller, APPDATA in target/ and the sound-card stand-in as output (see pom.xml).
 */
class PianoStudioTest {
    /**
     * Taken from the FXML loader once start() has run; the tests use its combo boxes directly.
     */
    private static MainGUIController controller;

    @BeforeAll
    static void startProgram() throws Exception {
        // The parent of assetsPath is the app folder; sorting paths in reverse puts each file
        // before its directory, so every directory is already empty when deleted.
        Path appFolder = FileReader.assetsPath.getParent();
        if (Files.exists(appFolder)) {
            try (Stream<Path> files = Files.walk(appFolder)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // run() must leave the soundfont in assetsPath, since the next line copies it; the copy
        // gives the combo box a second entry, and Files.copy would fail if Second.sf2 were left
        // over, which the wipe above prevents.
        Launcher.launcher.run();
        Files.copy(FileReader.assetsPath.resolve("Yamaha_Grand_Piano.sf2"), FileReader.assetsPath.resolve("Second.sf2"));
        // Platform.startup may be called only once per JVM, which @BeforeAll keeps for this class.
        Platform.startup(() -> {});
        onFx(() -> {
            new Launcher().start(new Stage());
            return null;
        });
        // onFx has waited for start() to finish, so the loader has built the controller by now.
        controller = Launcher.fxmlLoader.getController();
    }

    @Test
    void startShowsTheKeyboardWithTheSoundfontLoaded() {
        assertEquals("Piano Studio", Launcher.stage.getTitle());
        assertTrue(Launcher.stage.isShowing());
        // Counts map entries; a black key is reached through the entry of the white key it belongs
        // to, as blackKey() shows.
        assertEquals(29, MainGUIController.pianoKeys.size());
        assertTrue(Files.exists(FileReader.assetsPath.resolve("Yamaha_Grand_Piano.sf2")));
        assertTrue(synth().isOpen());
        assertTrue(controller.soundFontComboBox.getItems().contains("Yamaha_Grand_Piano.sf2"));
    }

    @Test
    void howToPlayOpensTheInfoDialog() throws Exception {
        MenuBar menuBar = (MenuBar) Launcher.scene.getRoot().lookup(".menu-bar");
        MenuItem howToPlay = menuBar.getMenus().stream().flatMap(m -> m.getItems().stream())
                .filter(i -> "How to play".equals(i.getText())).findFirst().orElseThrow();
        // Fired without waiting: if the item opens a modal dialog with showAndWait, the call
        // returns only once the dialog closes, so onFx would time out; waitFor polls for the
        // window instead.
        Platform.runLater(howToPlay::fire);
        waitFor(() -> dialogPane() != null);
        DialogPane pane = dialogPane();
        assertEquals("Piano\nSimulator\nv1.0", pane.getHeaderText());
        assertTrue(((TextArea) pane.getContent()).getText().startsWith("Die Töne sind in Oktavan aufgeteilt."));
        onFx(() -> {
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // Waiting for the close keeps the dialog out of later calls to dialogPane().
        waitFor(() -> dialogPane() == null);
    }

    @Test
    void choosingASoundfontLoadsThatFile() throws Exception {
        var before = Launcher.synthesizer.getPianoSoundbank();
        assertTrue(controller.soundFontComboBox.getItems().contains("Second.sf2"));
        // The soundbank is read right after onFx returns, so this relies on the combo box's
        // listener loading the file during setValue on the FX thread.
        onFx(() -> {
            controller.soundFontComboBox.setValue("Second.sf2");
            return null;
        });
        var chosen = Launcher.synthesizer.getPianoSoundbank();
        assertNotSame(before, chosen);
        // Proves the chosen soundbank's first instrument is loaded into the synthesizer, not only
        // read from disk.
        assertTrue(Arrays.asList(synth().getLoadedInstruments()).contains(chosen.getInstruments()[0]));
    }

    @Test
    void computerKeysPlayAndLightTheirKeys() throws Exception {
        // Y is D in the first octave: MIDI 12 * 2 + 2.
        key(KeyEvent.KEY_PRESSED, KeyCode.Y, "y");
        assertTrue(sounding(26));
        assertSame(ImageLoader.whiteKeyActivated, image(MainGUIController.pianoKeys.get("d1")));
        key(KeyEvent.KEY_RELEASED, KeyCode.Y, "y");
        assertSame(ImageLoader.whiteKeyDeactivated, image(MainGUIController.pianoKeys.get("d1")));
        // The voice fades after release, so it stays active for a moment and must be polled.
        waitFor(() -> !sounding(26));

        // A is Cis in the first octave, shown on the black key of c1.
        key(KeyEvent.KEY_PRESSED, KeyCode.A, "a");
        assertTrue(sounding(25));
        assertSame(ImageLoader.blackKeyActivated, image(blackKey("c1")));
        key(KeyEvent.KEY_RELEASED, KeyCode.A, "a");
        assertSame(ImageLoader.blackKeyDeactivated, image(blackKey("c1")));

        // ß is matched by its text: Ais in the fourth octave.
        key(KeyEvent.KEY_PRESSED, KeyCode.UNDEFINED, "ß");
        // By the formula for Y, 12 * (octave + 1) + key number: Ais is 10, so 12 * 5 + 10 = 70.
        assertTrue(sounding(70));
        assertSame(ImageLoader.blackKeyActivated, image(blackKey("a4")));
        key(KeyEvent.KEY_RELEASED, KeyCode.UNDEFINED, "ß");
        assertSame(ImageLoader.blackKeyDeactivated, image(blackKey("a4")));
        waitFor(() -> !sounding(25) && !sounding(70));
    }

    @Test
    void keysStillLightWhenTheSoundfontCannotBeRead() throws Exception {
        // The soundfont is overwritten in place; the bytes are kept to put back, and working holds
        // the current synthesizer, since Launcher.synthesizer is replaced below.
        Path soundfont = FileReader.assetsPath.resolve("Yamaha_Grand_Piano.sf2");
        byte[] kept = Files.readAllBytes(soundfont);
        Synthesizer working = synth();
        Files.writeString(soundfont, "not a soundfont");
        try {
            // A start as main makes it: a new SynthManager, then the loader, whose loadSynth fails.
            Launcher.synthesizer = new SynthManager();
            Launcher.launcher.run();
            key(KeyEvent.KEY_PRESSED, KeyCode.Y, "y");
            assertSame(ImageLoader.whiteKeyActivated, image(MainGUIController.pianoKeys.get("d1")));
            key(KeyEvent.KEY_RELEASED, KeyCode.Y, "y");
            assertSame(ImageLoader.whiteKeyDeactivated, image(MainGUIController.pianoKeys.get("d1")));
        } finally {
            // Restores the file, closes the synthesizer made by the failed run (synth() now
            // returns it) and the earlier one, then builds a fresh SynthManager so later tests
            // play sound again.
            Files.write(soundfont, kept);
            synth().close();
            working.close();
            Launcher.synthesizer = new SynthManager();
            Launcher.launcher.run();
        }
    }

    @Test
    void upAndDownMoveTheVelocityByTenAPress() throws Exception {
        // Velocity is shared static state, so the test works from its current value and returns it
        // there; it does not tell whether press or release makes the change.
        int start = ToneManager.velocity;
        key(KeyEvent.KEY_PRESSED, KeyCode.UP, "");
        key(KeyEvent.KEY_RELEASED, KeyCode.UP, "");
        assertEquals(start + 10, ToneManager.velocity);
        key(KeyEvent.KEY_PRESSED, KeyCode.DOWN, "");
        key(KeyEvent.KEY_RELEASED, KeyCode.DOWN, "");
        assertEquals(start, ToneManager.velocity);
    }

    @Test
    void spaceHoldsTheSustainPedal() throws Exception {
        key(KeyEvent.KEY_PRESSED, KeyCode.SPACE, " ");
        assertPedalShown(true);
        key(KeyEvent.KEY_RELEASED, KeyCode.SPACE, " ");
        assertPedalShown(false);
    }

    @Test
    void midiInputPlaysNotesAndItsPedal() throws Exception {
        // Reload lists the devices with transmitters again: the sequencer, not the synthesizer.
        onFx(() -> {
            // Clearing first proves that Reload refills the list.
            controller.midiConnectComboBox.getItems().clear();
            button("Reload").fire();
            return null;
        });
        MidiDevice.Info sequencer = controller.midiConnectComboBox.getItems().stream()
                .filter(i -> i.getName().equals("Real Time Sequencer")).findFirst().orElseThrow();
        assertFalse(controller.midiConnectComboBox.getItems().contains(synth().getDeviceInfo()));
        onFx(() -> {
            controller.midiConnectComboBox.setValue(sequencer);
            button("Connect").fire();
            return null;
        });
        // Connect opens the chosen device and keeps it in MidiInput.keyboardDevice.
        assertTrue(MidiInput.keyboardDevice.isOpen());
        // The receiver the program set on the sequencer's transmitter; sending to it delivers what
        // a keyboard on that device would.
        Receiver keyboard = MidiInput.keyboardDevice.getTransmitters().get(0).getReceiver();

        // A timestamp of -1 means the message has no time and is handled at once.
        keyboard.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 64, 100), -1);
        assertTrue(sounding(64));
        keyboard.send(new ShortMessage(ShortMessage.NOTE_OFF, 0, 64, 0), -1);
        waitFor(() -> !sounding(64));
        // Keyboards also release a key with a note-on of velocity 0.
        keyboard.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 65, 100), -1);
        assertTrue(sounding(65));
        keyboard.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 65, 0), -1);
        Thread.sleep(1000);
        assertFalse(sounding(65));

        // Controller 64 is the MIDI sustain pedal: 127 holds it, 0 releases it.
        keyboard.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 64, 127), -1);
        assertTrue(ToneManager.pedalOn);
        assertPedalShown(true);
        keyboard.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 67, 100), -1);
        keyboard.send(new ShortMessage(ShortMessage.NOTE_OFF, 0, 67, 0), -1);
        Thread.sleep(1000);
        // With the pedal held the note-off does not end the note, so it still sounds a second
        // later.
        assertTrue(sounding(67));

        keyboard.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 64, 0), -1);
        assertFalse(ToneManager.pedalOn);
        assertPedalShown(false);
    }

    /** The synthesizer's sustain controller and the pedal image both show the pedal held or not. */
    private static void assertPedalShown(boolean held) throws InterruptedException {
        // Reads the sustain controller on the synthesizer's piano channel, polling because the
        // change may land after the event.
        waitFor(() -> Launcher.synthesizer.piano.getController(64) == (held ? 127 : 0));
        assertSame(held ? ImageLoader.pedalActivated : ImageLoader.pedalDeactivated, image(MainGUIController.pedalVis));
    }

    private static Synthesizer synth() {
        return Launcher.synthesizer.getSynth();
    }

    private static boolean sounding(int note) {
        // A voice counts while active, which includes its fade after note-off.
        return Arrays.stream(synth().getVoiceStatus()).anyMatch((VoiceStatus v) -> v.active && v.note == note);
    }

    private static Image image(Region region) {
        // assertSame compares with the shared ImageLoader images, so a key must use those
        // instances for the checks to pass.
        return region.getBackground().getImages().get(0).getImage();
    }

    private static Region blackKey(String id) {
        return ((BlackAndWhitePianoKey) MainGUIController.pianoKeys.get(id)).getBlackPianoKey();
    }

    private static Button button(String text) {
        return (Button) Launcher.scene.getRoot().lookupAll(".button").stream()
                .filter(b -> text.equals(((Button) b).getText())).findFirst().orElseThrow();
    }

    private static DialogPane dialogPane() {
        // Returns null when no window shows a DialogPane.
        return Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null);
    }

    /** Sends the key where the window sends it: to the focus owner, from which it bubbles to the scene. */
    private static void key(EventType<KeyEvent> type, KeyCode code, String text) throws Exception {
        onFx(() -> {
            // Falls back to the scene when nothing has focus.
            EventTarget target = Launcher.scene.getFocusOwner() != null ? Launcher.scene.getFocusOwner() : Launcher.scene;
            // Key-pressed and key-released events carry CHAR_UNDEFINED as character, so the typed
            // character travels in text; that is how ß, sent with KeyCode.UNDEFINED, can be
            // matched.
            Event.fireEvent(target, new KeyEvent(type, KeyEvent.CHAR_UNDEFINED, text, code, false, false, false, false));
            return null;
        });
    }

    private static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Catching Throwable also carries assertion errors raised on the FX thread back to
                // the test, where get() throws them wrapped in an ExecutionException.
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // The ten-second limit turns a blocked FX thread into a TimeoutException instead of a test
        // that hangs.
        return result.get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most five seconds, then fails the test through assertTrue.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met within 5 s");
            Thread.sleep(20);
        }
    }
}
