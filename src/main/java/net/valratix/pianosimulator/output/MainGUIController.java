/*
 * JavaFX controller for the main piano window. initialize fills the MIDI input list and the sound
 * font list, publishes the pedal pane and the white key nodes through static fields so other
 * classes can reach them, and gives the pedal its border and released image. The handlers work on
 * the same assets folder and on the shared synthesizer. Uploading copies an .sf2 file into the
 * folder, selects it and refreshes the list; picking from the list switches the synthesizer;
 * connecting hands the MIDI combo box to MidiInput; and the folder can be opened in the system
 * file manager.
 */
package net.valratix.pianosimulator.output;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

import net.valratix.pianosimulator.FileReader;
import net.valratix.pianosimulator.input.MidiInput;
import net.valratix.pianosimulator.launcher.Launcher;
import net.valratix.pianosimulator.output.components.WhitePianoKey;

public class MainGUIController{

    @FXML
    public Pane pedal;

    /**
     * Static copy of the injected pedal pane, set in initialize; it stays null until the view has
     * been loaded.
     */
    public static Pane pedalVis;

    @FXML
    public ComboBox soundFontComboBox;
    @FXML
    public ComboBox<MidiDevice.Info> midiConnectComboBox = new ComboBox<>();
    @FXML
    protected HBox pianoKeyBoard;
    @FXML
    public MenuItem fileUploader;

    /**
     * Keyed by node id, for example "c1"; static and never cleared, so loading the view again
     * overwrites entries that have the same id.
     */
    public static Map<String, WhitePianoKey> pianoKeys = new HashMap<>();

    /**
     * The shown code reaches the keys through pianoKeys, not through these individual fields.
     */
    @FXML
    public WhitePianoKey c1;
    @FXML
    public WhitePianoKey d1;
    @FXML
    public WhitePianoKey e1;
    @FXML
    public WhitePianoKey f1;
    @FXML
    public WhitePianoKey g1;
    @FXML
    public WhitePianoKey a1;
    @FXML
    public WhitePianoKey h1;
    @FXML
    public WhitePianoKey c2;
    @FXML
    public WhitePianoKey d2;
    @FXML
    public WhitePianoKey e2;
    @FXML
    public WhitePianoKey f2;
    @FXML
    public WhitePianoKey g2;
    @FXML
    public WhitePianoKey a2;
    @FXML
    public WhitePianoKey h2;
    @FXML
    public WhitePianoKey c3;
    @FXML
    public WhitePianoKey d3;
    @FXML
    public WhitePianoKey e3;
    @FXML
    public WhitePianoKey f3;
    @FXML
    public WhitePianoKey g3;
    @FXML
    public WhitePianoKey a3;
    @FXML
    public WhitePianoKey h3;
    @FXML
    public WhitePianoKey c4;
    @FXML
    public WhitePianoKey d4;
    @FXML
    public WhitePianoKey e4;
    @FXML
    public WhitePianoKey f4;
    @FXML
    public WhitePianoKey g4;
    @FXML
    public WhitePianoKey a4;
    @FXML
    public WhitePianoKey h4;
    @FXML
    public WhitePianoKey c5;

    @FXML
    private void initialize() {
        loadMidiInputDevices();
        loadAvailableSoundFonts();
        pedalVis = pedal;
        pedal.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1))));
        pedal.setBackground(new Background(new BackgroundImage(ImageLoader.pedalDeactivated,  BackgroundRepeat.NO_REPEAT,  BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        // Only direct children of the keyboard box that are WhitePianoKey are indexed; a key
        // without an id is stored under the null key.
        for (Node node : pianoKeyBoard.getChildren()) {
            if (node instanceof WhitePianoKey whiteKey) {
                pianoKeys.put(whiteKey.getId(), whiteKey);
            }
        }
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static Map<String, WhitePianoKey> getPianoKeys() {return pianoKeys;}

    public void openFileChooser() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Datei auswählen");


        // This resolves to user.home plus "Downloads", for example /home/x/Downloads. Without that
        // folder the chooser opens in its own default one.
        Path downloadsPath = Paths.get(System.getProperty("user.home"), "Downloads");
        // If there is no Downloads directory, no initial directory is set.
        if (Files.isDirectory(downloadsPath)) {
            fileChooser.setInitialDirectory(downloadsPath.toFile());
        }

        // Nur .sf2-Dateien anzeigen
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Synth Files", "*.sf2")
        );

        // Datei-Dialog anzeigen
        File selectedFile = fileChooser.showOpenDialog(Launcher.stage);

        // Verarbeite die ausgewählte Datei
        if (selectedFile != null) {
            // Ziel im Assets-Ordner
            Path targetFile;
            try {
                // The target keeps the source file's name, so an existing file with that name is
                // overwritten by REPLACE_EXISTING.
                targetFile = FileReader.assetsPath.resolve(selectedFile.getName());
                Files.createDirectories(FileReader.assetsPath); // Ordner sicherstellen
                Files.copy(selectedFile.toPath(), targetFile, StandardCopyOption.REPLACE_EXISTING);
                // The file is copied before the synth is switched and the list refreshed, so the
                // new name is already in the folder when it is listed; only the bare file name is
                // passed, the same form the combo box holds.
                Launcher.synthesizer.setSynth(selectedFile.getName());
                loadAvailableSoundFonts();
                System.out.println("Datei kopiert nach: " + targetFile);
            } catch (IOException e) {
                // A failed copy is rethrown unchecked; nothing is rolled back, so the folder may
                // already hold a partial result.
                throw new RuntimeException(e);
            }
        } else {
            System.out.println("Keine Datei ausgewählt.");
        }
    }

    private void loadAvailableSoundFonts() {
        // Pfad zum Verzeichnis, wo die .sf2-Dateien liegen

        Path soundFontDir = FileReader.assetsPath;

        // Dateien lesen und ComboBox befüllen
        try (Stream<Path> files = Files.list(soundFontDir)) {
            // The suffix check is case-sensitive, so "Piano.SF2" is not listed.
            List<String> soundFonts = files
                    .filter(p -> p.toString().endsWith(".sf2"))
                    .map(p -> p.getFileName().toString()) // Nur Dateiname anzeigen
                    .collect(Collectors.toList());
            // setAll replaces the whole list; if listing fails, for example because the folder is
            // missing, the old entries stay.
            soundFontComboBox.getItems().setAll(soundFonts);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @FXML
    private void onSoundFontSelected() {
        // The combo box is untyped, so its value is an Object whose string form is the file name.
        Object value = soundFontComboBox.getValue();
        String selected = value != null ? value.toString() : null;
        if (selected != null) {

            Launcher.synthesizer.setSynth(selected);
            System.out.println("Synth gesetzt: " + selected);
        }
    }

    @FXML
    private void reloadMidiIn(){
        // Rebuilds the list from the device list MidiSystem reports at this moment.
        loadMidiInputDevices();
    }

    @FXML
    private void showInfoDialog() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);

        alert.setTitle("How to play");
        alert.setHeaderText("Piano\nSimulator\nv1.0");

        TextArea textArea = new TextArea("Die Töne sind in Oktavan aufgeteilt.\n" +
                "Die Ganztöne sind in den Zeilen der Tastatur wie folgt verteilt:\n" +
                "1-2 Oktave: < | Y | X | C | V | B | H | N | M | , | . | - | ' | ENTER\n" +
                "3-4 Oktave: TAB |  Q | W | E | R | T | Z | U | I | O | P | Ü | * |  BACK_SPACE\n\n" +
                "Die Halbtöne dagegen sind eine Zeile über den Ganztönen angeordnet also (Achtung CAPS aus!):\n\n" +
                "1-2 Oktave: A | S | D | F | G | J | K | L | Ö | Ä\n" +
                "3-4 Oktave: 1 | 2 | 3 | 4 | 5 | 7 | 8 | 9 | 0 | ß\n\n" +
                "Dabei zeigt das Bild zur rechten die Aufteilung der Halbtöne relativ zu den Ganztönen\n" +
                "(Also C - Cis | D - Dis | und so weiter...)\n");
        textArea.setWrapText(true);
        textArea.setEditable(false);
        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(200);
        textArea.setPrefRowCount(10);
        textArea.setScrollTop(Double.MIN_VALUE);

        alert.getDialogPane().setContent(textArea);

        // Loaded anew each time the dialog opens, not cached.
        Image image = ImageLoader.getImage("info_halfsounds.png");
        ImageView imageView = new ImageView(image);
        // With both fit sizes set and preserveRatio left at its default of false, the image is
        // stretched to 800x220.
        imageView.setFitWidth(800);
        imageView.setFitHeight(220);

        alert.setGraphic(imageView);


        alert.showAndWait();
    }

    @FXML
    private void connectToSelectedDevice() {
        try {
            // Passes the combo box itself, not the selected entry; any failure is rethrown
            // unchecked.
            MidiInput.loadMidiInput(midiConnectComboBox);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void loadMidiInputDevices() {
        // Cleared first so that repeated reloads do not list a device twice.
        midiConnectComboBox.getItems().clear();

        MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
        for (MidiDevice.Info info : infos) {
            try {
                MidiDevice device = MidiSystem.getMidiDevice(info);
                // Nur Geräte mit Transmittern liefern Eingaben
                if (device.getMaxTransmitters() != 0) {
                    midiConnectComboBox.getItems().add(info);
                    System.out.println("Input-Gerät: " + info.getName());
                }
            } catch (MidiUnavailableException ignored) {}
        }
    }

    public void openAppFolder(ActionEvent actionEvent) {
        // Off the JavaFX thread: on Linux, Desktop.open waits for the GTK loop that this thread
        // runs, and the window would hang.
        new Thread(() -> {
            try{
                File folder = new File(FileReader.assetsPath.toString());
                // Without Desktop support nothing opens; the message is only printed.
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(folder);
                } else {
                    System.out.println("Desktop wird nicht unterstützt.");
                }
            }catch (IOException e){
                // An error, such as a folder that does not exist, is printed and ends this helper
                // thread.
                e.printStackTrace();
            }
        }).start();
    }
}
