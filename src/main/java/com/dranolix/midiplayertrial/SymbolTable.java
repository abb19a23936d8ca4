package com.dranolix.midiplayertrial;

import java.util.ArrayList;

/**
 * Type of PlayMidi.symbolTable, which is never set; PlayMidi.onDestroy empties the shared table
 * with the other static lists.
 */
class SymbolTable {
	protected static ArrayList symbols = new ArrayList();

	protected static void clear() {
		symbols.clear();
	}
}
