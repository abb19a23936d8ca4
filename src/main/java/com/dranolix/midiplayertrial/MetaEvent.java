/*
 * Base class for MIDI meta events, holding the type byte and an EventMeta object. parse() reads
 * the type byte and dispatches on it: seven known types go to dedicated readers that consume their
 * own bodies. Every other type first reads an EventMeta length and that many data bytes, then maps
 * types 1 to 7 and 127 to specific event classes and falls back to SysexEvent2. Writing emits the
 * base event, then 0xFF and the type byte; subclasses extend writeMetaHeader to add their body.
 */
package com.dranolix.midiplayertrial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A meta event in a MIDI file.
 */
public abstract class MetaEvent extends MidiEvent {

  protected EventMeta data;
  protected int type2;

  protected MetaEvent(int tick, int delta, int type, EventMeta data) {
    super(tick, delta);
    // Masked to 0-255, e.g. -1 becomes 255.
    this.type2 = type&0xff;
    this.data = data;
  }

  /**
   * Write just the meta header, without the body
   * 
   * @param stream
   * @throws IOException
   */
  protected void writeMetaHeader(OutputStream stream) throws IOException {
    // Always passes true to the superclass write, whatever the caller's useDeltaTimes.
    super.write(stream, true);
    stream.write(0xFF);
    stream.write(type2);
  }

  @Override
  public void write(OutputStream stream, boolean useDeltaTimes) throws IOException {
    // Only the header is written here; subclasses such as ChannelPrefixEvent append their body by
    // overriding writeMetaHeader.
    writeMetaHeader(stream);
  }

  /**
   * Reads a meta event of the type given by the next byte of the stream.
   * 
   * @param tick
   * @param delta
   * @param stream
   * @throws IOException
   */
  public static MetaEvent parse(int tick, int delta, InputStream stream) throws IOException {
    int metaEventType = stream.read();
    boolean fake = false;
    // These seven types are parsed by their own readers; everything else, including -1 at end of
    // stream, takes the length-and-data path.
    switch (metaEventType) {
    case 0:
    case 32:
    case 47:
    case 81:
    case 84:
    case 88:
    case 89:
      break;
    default:
      fake = true;
    }

    if (fake) {
      // Reads the length field, then exactly that many data bytes.
      EventMeta meta = new EventMeta(stream);
      byte[] data = readData(stream, meta.getLength());
      switch (metaEventType) {
      case 1:
        return new TextEvent(tick, delta, data);
      case 2:
        return new RawMidiEvent(tick, delta, data);
      case 3:
        return new TrackNameEvent(tick, delta, data);
      case 4:
        return new EventType4(tick, delta, data);
      case 5:
        return new MeasureEvent(tick, delta, data);
      case 6:
        return new EventType6(tick, delta, data);
      case 7:
        return new ControlMidiMessage(tick, delta, data);
      case 127:
        return new SysexEvent(tick, delta, data);
      }
      // Any unlisted type keeps its number, length and raw data.
      SysexEvent2 x = new SysexEvent2(tick, delta, metaEventType, meta, data);
      return x;
    } else {
      switch (metaEventType) {
      case 0:
        return SequenceNumberEvent.read(tick, delta, stream);
      case 32:
        return ChannelPrefixEvent.read(tick, delta, stream);
      case 47:
        stream.read(); // skip the length byte
        return new EndOfTrackEvent(tick, delta);
      case 81:
        return TempoEvent.read(tick, delta, stream);
      case 84:
        return TimecodeFrame.readFrom(tick, delta, stream);
      case 88:
        return TimeSignatureEvent.read(tick, delta, stream);
      case 89:
        return KeySignatureEvent.readFrom(tick, delta, stream);
      }

      // Unreachable: every type reaching this branch has a case above.
      System.out.println("Completely broken in MetaEvent.parseMetaEvent()");
      return null;
    }
  }

  /**
   * Loops because read() may return fewer bytes than asked; e.g. length 10000 is read as 8192 and
   * then 1808. A negative length, or end of stream before length bytes, throws IOException.
   */
  private static byte[] readData(InputStream stream, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid meta event length: " + length);
    }
    // The initial capacity is capped, so a large declared length is not preallocated.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int n = stream.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0) {
        throw new IOException("Unexpected end of meta event data");
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
}
