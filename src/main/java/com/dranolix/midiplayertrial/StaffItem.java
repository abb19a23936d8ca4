package com.dranolix.midiplayertrial;

import java.util.ArrayList;

/**
 * The constructor ignores its arguments, so every field keeps its default. items is static and
 * shared.
 */
public class StaffItem {

    protected static ArrayList items = new ArrayList();

    int number = 0;
    String name = "";
    int beat = 0;
    int measure = 0;
    int row = 0;
    int size = 12;
    int offset = 0;

    // ------------------------------

    public StaffItem(int itemNumber, String itemName) {
    }

}
