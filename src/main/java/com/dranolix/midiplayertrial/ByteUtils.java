/*
 * Static helpers for big-endian byte arrays: reading an unsigned value, formatting bytes as hex,
 * comparing a region of two arrays, and writing an int into a fixed-width array.
 */
package com.dranolix.midiplayertrial;

public class ByteUtils {
	// Reads length bytes starting at start as a big-endian unsigned value
	public static int readUnsignedInt(byte[] array, int start, int length) {
		int i = 0;
		int r = 0;
		
		for(int j = start + length - 1; j >= start; j--) {
			// The last byte lands in the lowest bits. Example: {0x01, 0x02} with length 2 gives
			// 0x02 + (0x01 << 8) = 258. With length 4 and the top bit set, the int result is
			// negative.
			r += (array[j] & 0xFF) << i;
			i += 8;
		}
		
		return r;
	}

	public static String toHexByte(byte b) {
		String hex = "0123456789ABCDEF";
		
		// Masking keeps only one nibble of the sign-extended byte, so (byte)0xAB gives "AB".
		return "" + hex.charAt((b & 0xF0) >> 4) + hex.charAt(b & 0x0F);
	}

	public static String toHexString(byte [] bytes) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < bytes.length; i++) {
			sb.append(toHexByte(bytes[i]));
			// Every byte is followed by a space, including the last one, so {0x0A, (byte)0xFF}
			// gives "0A FF ".
			sb.append(" ");
		}
		
		return sb.toString();
	}

	public static boolean regionEquals(byte[] chunk1, byte[] chunk2, int offset, int length)
	{
		boolean equal = false;
		
	    for (int i = offset; i < offset + length; ++i) {
	      // An index past the end of either array counts as a mismatch, and a zero length returns
	      // true.
	      if (i < chunk1.length && i < chunk2.length && chunk1[i] == chunk2[i]) {
	        continue;
	      } else {
	        return equal;
	      }
	    }

	    equal = true;
	    
	    return equal;
	}
	
	// Write int value big-endian into a byte array of the given length
	public static byte[] intToBytes(int value, int length) {
		byte[] bytes = new byte [length];
		
		int[] num;
		
		num = new int [length];
		
		for (int i = 0; i < length; i++) {
			num[i] = value & 0xFF;
			bytes[length - i - 1] = (byte)num[i];
			value = value >> 8;
			// The loop stops once the value reaches zero, leaving the leading bytes at 0. Example:
			// 258 with length 3 gives 00 01 02. A negative value never reaches zero under the
			// signed shift, so every byte is filled.
			if (value == 0) {
				break;
			}
		}
		
		return bytes;
		}
}
