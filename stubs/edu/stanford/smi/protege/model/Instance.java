// Stand-in for Protégé 3's Instance (Protégé, the host program, is served by no registry here):
// a named frame of a class with own slot values by slot name.
package edu.stanford.smi.protege.model;

import java.util.HashMap;
import java.util.Map;

public class Instance {

    private final String name;
    private final Cls type;
    final Map<String, Object> values = new HashMap<String, Object>();

    Instance(String name, Cls type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Cls getDirectType() {
        return type;
    }

    public Object getOwnSlotValue(Slot slot) {
        return values.get(slot.name);
    }

    public void setOwnSlotValue(Slot slot, Object value) {
        values.put(slot.name, value);
    }
}
