package com.dranolix.midiplayertrial;

import java.util.ArrayList;

/**
 * A score credit (text and layout) read from MusicXML. The constructor keeps the number and the
 * text; other fields keep their defaults until set. items is static and shared.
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
    int horizontalAlign = 0; // credit justify: 1 left, 2 center, 3 right
    int verticalAlign = 0; // credit valign: 1 top

    // ------------------------------

    public StaffItem(int itemNumber, String itemName) {
        number = itemNumber;
        name = itemName;
    }

}
