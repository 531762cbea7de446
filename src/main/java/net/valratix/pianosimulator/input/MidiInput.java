/*
 * Connects a MIDI input device picked in a combo box to the synthesizer. loadMidiInput closes any
 * earlier device, opens the chosen one and hands its transmitter a MidiInputReceiver. The receiver
 * turns note-on and note-off messages into Launcher.synthesizer calls and sustain-pedal messages
 * into ToneManager's pedal flag. While that flag is set, note-offs are ignored.
 */
package net.valratix.pianosimulator.input;

import javafx.scene.control.ComboBox;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

import net.valratix.pianosimulator.launcher.Launcher;
import net.valratix.pianosimulator.soundmanegment.ToneManager;

public class MidiInput {

    /**
     * Read once at class initialisation, so the list reflects the devices present at that time.
     */
    public static MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
    public static MidiDevice keyboardDevice;

    public static void loadMidiInput(ComboBox comboBox) throws Exception {
        System.out.println("Midi-Inputs:");

        System.out.println("Select Synth with id: " + comboBox.getValue());

        MidiSystem.getMidiDeviceInfo();

        // The combo box is expected to hold MidiDevice.Info items, since its selected item is cast
        // directly.
        MidiDevice selectedDevice = MidiSystem.getMidiDevice((MidiDevice.Info) comboBox.getSelectionModel().getSelectedItem());
        // The device connected before is closed, so it stops sending to its receiver.
        if (keyboardDevice != null) {
            keyboardDevice.close();
        }
        keyboardDevice = selectedDevice;
        keyboardDevice.open();
        System.out.println("Verbunden mit: " + keyboardDevice.getDeviceInfo().getName());

        // Empfänger für MIDI-Daten erstellen
        Transmitter transmitter = keyboardDevice.getTransmitter();
        transmitter.setReceiver(new MidiInputReceiver());

        System.out.println("Bereit zum Empfangen von MIDI-Daten...");
    }

    public static class MidiInputReceiver implements Receiver {

        @Override
        public void send(MidiMessage message, long timeStamp) {
            if (message instanceof ShortMessage sm) {
                // getCommand masks off the channel bits, so notes on any channel are handled
                // alike.
                switch (sm.getCommand()) {
                    case ShortMessage.NOTE_ON:
                        // A note-on with velocity 0 is a note-off, as keyboards send it on release.
                        if (sm.getData2() == 0) {
                            stopSound(sm.getData1());
                        } else {
                            // data1 is the note number and data2 the velocity, both 0 to 127,
                            // passed to the synthesizer unchanged.
                            playSound(sm.getData1(),sm.getData2());
                        }
                        break;
                    case ShortMessage.NOTE_OFF:
                        stopSound(sm.getData1());
                        break;

                    case ShortMessage.CONTROL_CHANGE:

                        // controller 64 is the sustain pedal
                        if (sm.getData1() == 64) {
                            int value = sm.getData2();
                            // Values 64 to 127 count as pressed and 0 to 63 as released, so a
                            // value of 100 turns the pedal on and 30 turns it off.
                            ToneManager.setPedalOn(value >= 64);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void close() {
        }
        private static void  playSound(int midi, int velocity){
            Launcher.synthesizer.playNote(midi,velocity);
        }

        private static void stopSound(int midi){
            // With the pedal down the note-off is dropped here, so the note keeps sounding.
            if(!ToneManager.pedalOn){
                Launcher.synthesizer.stopNote(midi);
            }
        }
    }
}
