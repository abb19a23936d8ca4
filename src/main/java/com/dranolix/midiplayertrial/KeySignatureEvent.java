/*
 * Holds one key signature meta event and also keeps class-wide state shared by every instance.
 * Each constructor call turns the incoming key byte into a signed value, records it in lastKey
 * and, when its tick is newer, appends it to keyEvents and keyValues. parseStatus then finds the
 * recorded event that applies at a tick. transpose walks currentKey through a twelve-step cycle
 * with stepUp or stepDown and getKeyName names the result, while key stays as read and is what
 * writeMetaHeader emits. clearAll resets lastKey and empties keyEvents.
 */
package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class KeySignatureEvent extends MetaEvent {
    /**
     * Set by every constructor call, even when the event is not appended, so it reflects the
     * latest constructed event rather than the latest recorded one.
     */
    public static int lastKey = 0;
    /**
     * Shared by all instances and filled only from the constructor; parseStatus reads it and
     * clearAll empties it.
     */
    protected static ArrayList<KeySignatureEvent> keyEvents = new ArrayList<KeySignatureEvent>();
    protected static ArrayList keyValues = new ArrayList();
    /**
     * Signed key after the constructor mapping; by getKeyName's table, positive values are sharp
     * keys (1 is G) and negative ones flat keys (-1 is F).
     */
    protected int key;
    private int mode;
    /**
     * Key after transposition, read by getKeyName; transpose and setKey reset it to key.
     */
    protected int currentKey;

    public KeySignatureEvent(int tick, int delta, int key, int mode2) {
        super(tick, delta, 89, new EventMeta(2));
        // The key arrives as an unsigned byte; values from 255 down map to negative flat counts
        if (key == 255) {
            this.key = -1;
        } else if (key == 254) {
            this.key = -2;
        } else if (key == 253) {
            this.key = -3;
        } else if (key == 252) {
            this.key = -4;
        } else if (key == 251) {
            this.key = -5;
        } else if (key == 250) {
            this.key = -6;
        } else if (key == 249) {
            this.key = -7;
        } else if (key == 248) {
            this.key = -8;
        } else if (key == 247) {
            this.key = -9;
        } else if (key == 246) {
            this.key = -10;
        } else if (key == 245) {
            this.key = -11;
        } else {
            this.key = key;
        }
        this.mode = mode2;
        lastKey = this.key;
        this.currentKey = this.key;
        // An event is appended only when its tick exceeds the last entry's tick, so keyEvents
        // stays in ascending tick order with one entry per tick. The first event is always kept.
        // PlayMidi.hasChanged does not change this test.
        if (keyEvents.size() <= 0) {
            keyEvents.add(this);
            keyValues.add(Integer.valueOf(this.key));
        } else if (PlayMidi.hasChanged) {
            if (((KeySignatureEvent) keyEvents.get(keyEvents.size() - 1)).tick < tick) {
                keyEvents.add(this);
                keyValues.add(Integer.valueOf(this.key));
            }
        } else if (((KeySignatureEvent) keyEvents.get(keyEvents.size() - 1)).tick < tick) {
            keyEvents.add(this);
            keyValues.add(Integer.valueOf(this.key));
        }
    }

    /**
     * Returns the last entry whose tick is at most the given tick. If none qualifies, it returns
     * the first entry. On an empty list it returns null.
     */
    protected static KeySignatureEvent parseStatus(int tick) {
        KeySignatureEvent match = null;
        // Example with entries at ticks 0 and 960: tick 1000 stops at once on the 960 entry, while
        // tick 500 skips it and returns the tick 0 entry.
        for (int n = keyEvents.size() - 1; n >= 0; n--) {
            match = (KeySignatureEvent) keyEvents.get(n);
            if (match.tick <= tick) {
                break;
            }
        }
        return match;
    }

    public static KeySignatureEvent readFrom(int tick, int delta, InputStream input) throws IOException {
        // The first byte is read and dropped; Java evaluates the remaining arguments left to
        // right, so the second read is the key and the third the mode.
        input.read();
        return new KeySignatureEvent(tick, delta, input.read(), input.read());
    }

    protected static void clearAll() {
        lastKey = 0;
        for (int i = keyEvents.size() - 1; i >= 0; i--) {
            keyEvents.remove(i);
        }
    }

    /**
     * Lower tick sorts first. On the same tick, the smaller delta gives 1. With equal tick and
     * delta, another KeySignatureEvent is ordered by key, then mode, and returns 0 only when both
     * match. Any other event type gives 1.
     */
    public int compareKeys(MidiEvent other) {
        int result = -1;
        if (this.tick != other.getTick()) {
            if (this.tick < other.getTick()) {
                result = -1;
            } else {
                result = 1;
            }
        } else if (this.deltaTime.getValue() != other.getDeltaTime()) {
            if (this.deltaTime.getValue() < other.getDeltaTime()) {
                result = 1;
            } else {
                result = -1;
            }
        } else if (other instanceof KeySignatureEvent) {
            KeySignatureEvent kother = (KeySignatureEvent) other;
            if (this.key != kother.key) {
                if (this.key < kother.key) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else if (this.mode != kother.mode) {
                if (this.mode < kother.mode) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                result = 0;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Names currentKey, not key; 0 and any value outside -6 to 6, such as 7 or -7, fall through to
     * C.
     */
    protected String getKeyName() {
        if (this.currentKey == 1) {
            return "G";
        }
        if (this.currentKey == 2) {
            return "D";
        }
        if (this.currentKey == 3) {
            return "A";
        }
        if (this.currentKey == 4) {
            return "E";
        }
        if (this.currentKey == 5) {
            return "B";
        }
        if (this.currentKey == 6) {
            return "F#";
        }
        if (this.currentKey == -6) {
            return "Gb";
        }
        if (this.currentKey == -5) {
            return "Db";
        }
        if (this.currentKey == -4) {
            return "Ab";
        }
        if (this.currentKey == -3) {
            return "Eb";
        }
        if (this.currentKey == -2) {
            return "Bb";
        }
        if (this.currentKey == -1) {
            return "F";
        }
        return "C";
    }

    @Override
    public void writeMetaHeader(OutputStream output) throws IOException {
        super.writeMetaHeader(output);
        output.write(2);
        output.write(this.key);
        output.write(this.mode);
    }

    /**
     * Always restarts from key, so calls do not accumulate, and key itself never changes. Example:
     * key 0 with steps 2 goes 0 to -5 to 2 and returns 2, which getKeyName calls D; steps -1 from
     * 0 gives 5, B.
     */
    protected int transpose(int steps) {
        this.currentKey = this.key;
        if (steps != 0) {
            if (steps > 0) {
                int i = 0;
                while (i < steps) {
                    stepUp();
                    i++;
                }
                return this.currentKey;
            }
            int j = 0;
            while (j < steps * -1) {
                stepDown();
                j++;
            }
        } else {
            return this.key;
        }
        return this.currentKey;
    }

    // Moves the current key up by one semitone
    protected void stepUp() {
        if (this.currentKey == 1) {
            this.currentKey = -4;
        } else if (this.currentKey == -4) {
            this.currentKey = 3;
        } else if (this.currentKey == 3) {
            this.currentKey = -2;
        } else if (this.currentKey == -2) {
            this.currentKey = 5;
        } else if (this.currentKey == 5) {
            this.currentKey = 0;
        } else if (this.currentKey == 0) {
            this.currentKey = -5;
        } else if (this.currentKey == -5) {
            this.currentKey = 2;
        } else if (this.currentKey == 2) {
            this.currentKey = -3;
        } else if (this.currentKey == -3) {
            this.currentKey = 4;
        } else if (this.currentKey == 4) {
            this.currentKey = -1;
        } else if (this.currentKey == -1) {
            this.currentKey = 6;
        } else if (this.currentKey == 6 || this.currentKey == -6) {
            this.currentKey = 1;
        }
    }

    @Override
    protected int bodyLength() {
        return 5;
    }

    /**
     * Replaces key and drops any transposition; keyEvents, keyValues and lastKey keep the old
     * value.
     */
    public void setKey(int k) {
        this.key = k;
        this.currentKey = k;
    }

    @Override
    public int compareTo(Object other) {
        return compareKeys((MidiEvent) other);
    }

    // Moves the current key down by one semitone
    protected void stepDown() {
        // Reverses stepUp, except that both 6 and -6 go to -1, and stepping down from 1 always
        // gives 6.
        if (this.currentKey == 1) {
            this.currentKey = 6;
        } else if (this.currentKey == 6 || this.currentKey == -6) {
            this.currentKey = -1;
        } else if (this.currentKey == -1) {
            this.currentKey = 4;
        } else if (this.currentKey == 4) {
            this.currentKey = -3;
        } else if (this.currentKey == -3) {
            this.currentKey = 2;
        } else if (this.currentKey == 2) {
            this.currentKey = -5;
        } else if (this.currentKey == -5) {
            this.currentKey = 0;
        } else if (this.currentKey == 0) {
            this.currentKey = 5;
        } else if (this.currentKey == 5) {
            this.currentKey = -2;
        } else if (this.currentKey == -2) {
            this.currentKey = 3;
        } else if (this.currentKey == 3) {
            this.currentKey = -4;
        } else if (this.currentKey == -4) {
            this.currentKey = 1;
        }
    }

    public int getKey() {
        return this.key;
    }
}
