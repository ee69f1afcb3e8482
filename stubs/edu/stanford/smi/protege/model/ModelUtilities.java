// Stand-in for Protégé 3's ModelUtilities (Protégé, the host program, is served by no registry
// here).
package edu.stanford.smi.protege.model;

public class ModelUtilities {

    public static Object getOwnSlotValue(Instance instance, String slotName) {
        return instance.values.get(slotName);
    }
}
