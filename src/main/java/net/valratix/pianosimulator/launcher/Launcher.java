/*
 * Starts the piano app. main first starts a background thread that runs this class's run method,
 * which prepares the app folders and loads the shared synthesizer. It then blocks in the JavaFX
 * launch, where start builds the window from the FXML view, sets the icon, maximizes the window
 * and loads the keyboard inputs. The background thread and the JavaFX startup run side by side,
 * and nothing orders them. When the window is closed, main releases the MIDI keyboard device (if
 * one was opened) and the synthesizer.
 */
package net.valratix.pianosimulator.launcher;

import java.net.URISyntaxException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import net.valratix.pianosimulator.FileReader;
import net.valratix.pianosimulator.input.KeyInputs;
import net.valratix.pianosimulator.input.MidiInput;
import net.valratix.pianosimulator.soundmanegment.SynthManager;

public class Launcher extends Application implements Runnable{
    public static final String PROJECT_ID = "Piano Simulator";
    public static final String VERSION = "1.0";
    /**
     * One SynthManager shared by the loader thread and the GUI controller, which switches sound
     * fonts through it.
     */
    public static SynthManager synthesizer = new SynthManager();

    public static Scene scene;
    public static Stage stage;
    /**
     * Used only as the Runnable for the loader thread; launch() creates its own separate instance
     * for start.
     */
    public static Launcher launcher = new Launcher();

    public static FXMLLoader fxmlLoader;

    @Override
    public void start(Stage stage) throws Exception {
        System.out.println("Initialize project on id: "+Launcher.PROJECT_ID);

        fxmlLoader = new FXMLLoader(Launcher.class.getResource("pianoStudio-view.fxml"));
        // 700x400 is only the initial scene size; the window is maximized further down.
        scene = new Scene(fxmlLoader.load(), 700, 400);
        stage.setTitle("Piano Studio");
        stage.getIcons().add(new Image(FileReader.class.getResource("/net/valratix/pianosimulator/assets/images/icon.png").toExternalForm()));
        // Kept static so other classes can use the window, for example as the owner of the file
        // chooser.
        Launcher.stage=stage;
        stage.setScene(scene);
        stage.setMaximized(true);
        KeyInputs.loadKeyInputs();
        stage.show();
    }

    public static void main(String[] args){
        new Thread(launcher).start();
        // Blocks until the JavaFX application exits, so the cleanup below runs only after the
        // window is closed.
        launch();
        // Nach dem Schließen des Fensters MIDI-Gerät und Synthesizer freigeben
        if(MidiInput.keyboardDevice!=null){
            MidiInput.keyboardDevice.close();
        }
        synthesizer.getSynth().close();


    }

    @Override
    public void run() {
        try {
            FileReader.createAppFolders();
        } catch (URISyntaxException e) {
            // Wrapping ends the loader thread here, so loadSynth is never reached if folder
            // creation fails.
            throw new RuntimeException(e);
        }
        synthesizer.loadSynth();
    }
}
