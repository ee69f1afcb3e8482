// Stand-in for Protégé 3's Slot (Protégé, the host program, is served by no registry here): a
// named slot.
package edu.stanford.smi.protege.model;

public class Slot {

    final String name;

    Slot(String name) {
        this.name = name;
    }
}
