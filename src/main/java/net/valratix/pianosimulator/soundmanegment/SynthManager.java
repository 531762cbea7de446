/*
 * Wraps the default Java Sound synthesizer for the piano: loadSynth opens it, loads a sound bank
 * file from storage, and keeps channel 0 and a receiver, which playNote, stopNote and the pedal
 * messages then use. The synthesizer and sound bank are static and so shared by every instance,
 * while the channel and receiver belong to the instance that loaded them. loadSynth must run
 * before setSynth.
 */
package net.valratix.pianosimulator.soundmanegment;

import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;

import net.valratix.pianosimulator.FileReader;

public class SynthManager {
    private static Synthesizer synth;
    private static Soundbank yamahaPianoSoundbank;
    public MidiChannel piano;

    private long ticks;
    /**
     * Sustain pedal messages on channel 0, controller 64 with value 127 for down and 0 for up;
     * loadSynth fills them in.
     */
    public static ShortMessage pedalOn = new ShortMessage();
    public static ShortMessage pedalOff = new ShortMessage();
    public Receiver synthReceiver;


    public void loadSynth() {
        try {
            pedalOn.setMessage(ShortMessage.CONTROL_CHANGE, 0, 64, 127);
            pedalOff.setMessage(ShortMessage.CONTROL_CHANGE, 0, 64, 0);
            synth = MidiSystem.getSynthesizer();
            synth.open();

            // Erstelle einen Receiver (benötigt für das Senden von MIDI-Nachrichten an den Synthesizer)
            synthReceiver = synth.getReceiver();
            yamahaPianoSoundbank = MidiSystem.getSoundbank(FileReader.getFileFromStorage(FileReader.FileLoadType.soundBank, "Yamaha_Grand_Piano.sf2"));
            synth.loadAllInstruments(yamahaPianoSoundbank);
            MidiChannel[] channels = synth.getChannels();
            piano = channels[0]; // Standard Piano ist in Kanal 0 (General MIDI)
        } catch (MidiUnavailableException | IOException | InvalidMidiDataException e) {
            System.err.println("⚠️ Kein Audioausgabegerät verfügbar. Synthesizer wird deaktiviert.");

        }
    }

    public void playNote(int noteHeight, int velocity){
        // piano stays null when loadSynth failed: the synthesizer is then off and plays nothing.
        if(piano==null) return;
        // In MIDI a note-on with velocity 0 acts as a note-off, so it is raised to 100;
        // playNote(60, 0) sounds middle C at 100.
        if(velocity==0) velocity=100;
        piano.noteOn(noteHeight, velocity);
    }
    public void stopNote(int noteHeight){
        if(piano==null) return;
        piano.noteOff(noteHeight);
    }

    public Synthesizer getSynth(){
        return synth;
    }
    public Soundbank getPianoSoundbank(){
        return yamahaPianoSoundbank;
    }
    /**
     * Swaps in another sound bank file from storage; read errors become unchecked exceptions.
     */
    public void setSynth(String fileName){
        try {
            yamahaPianoSoundbank = MidiSystem.getSoundbank(FileReader.getFileFromStorage(FileReader.FileLoadType.soundBank,fileName));
        } catch (InvalidMidiDataException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        synth.loadAllInstruments(yamahaPianoSoundbank);
    }
}
