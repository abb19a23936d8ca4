/*
 * Represents the MIDI channel-prefix meta event (type 32), which carries one channel number.
 * MetaEvent.parse hands it the stream after the type byte; read() builds the event,
 * writeMetaHeader() writes it back as the meta header, a length of 1 and the channel byte, and
 * compareEvent() gives its sort order among other events.
 */
package com.dranolix.midiplayertrial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelPrefixEvent extends MetaEvent {
  private int channel2;

  @Override
  public int compareTo(Object o) {
    // Casts to MidiEvent, so comparing with any other kind of object throws ClassCastException.
    return compareEvent((MidiEvent) o);
  }

  public ChannelPrefixEvent(int tick, int delta, int channel) {
    super(tick, delta, 32, new EventMeta(4));
    this.channel2 = channel;
  }

  /**
   * Orders by tick ascending, then by delta time with the larger first, then by channel. Any
   * other event type sorts before this one.
   */
  public int compareEvent(MidiEvent one) {
    if (tick != one.getTick()) {
      return (tick < one.getTick() ? -1 : 1);
    }
    // With equal ticks the larger delta sorts first, e.g. this delta 10 against 0 returns -1.
    if (deltaTime.getLength() != one.getDeltaTime()) {
      return (deltaTime.getLength() < one.getDeltaTime() ? 1 : -1);
    }

    if (!(one instanceof ChannelPrefixEvent)) {
      return 1;
    }
    ChannelPrefixEvent ts = (ChannelPrefixEvent) one;
    // Same type: channels sort ascending, and equal channels compare as 0.
    return (ts.channel2 == channel2) ? 0 : (channel2 < ts.channel2 ? -1 : 1);

  }

  public static ChannelPrefixEvent read(int tick, int delta, InputStream stream) throws IOException {
    // Discards the length byte, as the end-of-track case in MetaEvent.parse does; the next byte is
    // the channel.
    stream.read();
    int c = stream.read();
    return new ChannelPrefixEvent(tick, delta, c);
  }

  @Override
  protected int bodyLength() {
    return 4;
  }

  @Override
  public void writeMetaHeader(OutputStream stream) throws IOException {
    super.writeMetaHeader(stream);
    // Length 1 followed by the single channel byte, the same layout that read() consumes.
    stream.write(1);
    stream.write(channel2);
  }

}
