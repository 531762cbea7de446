/*
 * Stand-in for a MIDI keyboard, for machines without one: the JDK lists only hardware MIDI ports
 * on Linux. It offers one input device, "Stub MIDI Keyboard", that plays the standard MIDI file
 * named by the system property stub.midi.file or the environment variable STUB_MIDI_FILE to the
 * receiver set on its transmitter. Registered through META-INF/services; stubs/start puts it on
 * the class path.
 */

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StubMidiKeyboardProvider extends MidiDeviceProvider {
    private static final MidiDevice.Info INFO = new MidiDevice.Info("Stub MIDI Keyboard", "stubs",
            "Plays the MIDI file named by stub.midi.file or STUB_MIDI_FILE", "1.0") {};
    private static final StubMidiKeyboard KEYBOARD = new StubMidiKeyboard();

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[]{INFO};
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("Not a stub device: " + info);
        }
        return KEYBOARD;
    }

    /** Plays the named file through a sequencer, whose transmitter is this keyboard's output. */
    static class StubMidiKeyboard implements MidiDevice {
        private Sequencer sequencer;

        @Override
        public Info getDeviceInfo() {
            return INFO;
        }

        @Override
        public void open() throws MidiUnavailableException {
            if (sequencer != null) {
                return;
            }
            String name = System.getProperty("stub.midi.file", System.getenv("STUB_MIDI_FILE"));
            if (name == null) {
                throw new MidiUnavailableException("No MIDI file named: set stub.midi.file or STUB_MIDI_FILE");
            }
            Sequencer opened = MidiSystem.getSequencer(false);
            opened.open();
            try {
                opened.setSequence(MidiSystem.getSequence(new File(name)));
            } catch (IOException | InvalidMidiDataException e) {
                opened.close();
                throw (MidiUnavailableException) new MidiUnavailableException("Cannot read " + name).initCause(e);
            }
            sequencer = opened;
        }

        @Override
        public void close() {
            if (sequencer != null) {
                sequencer.close();
                sequencer = null;
            }
        }

        @Override
        public boolean isOpen() {
            return sequencer != null;
        }

        @Override
        public long getMicrosecondPosition() {
            return isOpen() ? sequencer.getMicrosecondPosition() : -1;
        }

        @Override
        public int getMaxReceivers() {
            return 0;
        }

        @Override
        public int getMaxTransmitters() {
            return -1;
        }

        @Override
        public Receiver getReceiver() throws MidiUnavailableException {
            throw new MidiUnavailableException("A keyboard has no MIDI in");
        }

        @Override
        public List<Receiver> getReceivers() {
            return List.of();
        }

        /** Setting the receiver starts the file from its beginning. */
        @Override
        public Transmitter getTransmitter() throws MidiUnavailableException {
            if (sequencer == null) {
                throw new MidiUnavailableException("Stub MIDI Keyboard is not open");
            }
            Transmitter out = sequencer.getTransmitter();
            return new Transmitter() {
                @Override
                public void setReceiver(Receiver receiver) {
                    // Only what the file plays is passed on, not the resets that the sequencer
                    // sends once it stops: a keyboard sends none.
                    out.setReceiver(new Receiver() {
                        @Override
                        public void send(MidiMessage message, long timeStamp) {
                            if (sequencer != null && sequencer.isRunning()) {
                                receiver.send(message, timeStamp);
                            }
                        }

                        @Override
                        public void close() {
                            receiver.close();
                        }
                    });
                    sequencer.setTickPosition(0);
                    sequencer.start();
                }

                @Override
                public Receiver getReceiver() {
                    return out.getReceiver();
                }

                @Override
                public void close() {
                    out.close();
                }
            };
        }

        @Override
        public List<Transmitter> getTransmitters() {
            return isOpen() ? sequencer.getTransmitters() : List.of();
        }
    }
}
