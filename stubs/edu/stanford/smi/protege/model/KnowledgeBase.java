// Stand-in for Protégé 3's KnowledgeBase (Protégé, the host program, is served by no registry
// here): an in-memory frames model of classes, instances, slots and client information.
package edu.stanford.smi.protege.model;

import java.util.HashMap;
import java.util.Map;

public class KnowledgeBase {

    private final Project project;
    private final Map<String, Cls> classes = new HashMap<String, Cls>();
    private final Map<String, Slot> slots = new HashMap<String, Slot>();
    private final Map<Object, Object> clientInformation = new HashMap<Object, Object>();
    private int counter;

    KnowledgeBase(Project project) {
        this.project = project;
    }

    /** The host's part: a class under the given parent, or a root class when it is null. */
    public Cls createCls(String name, Cls parent) {
        Cls cls = new Cls(name);
        classes.put(name, cls);
        if (parent != null) {
            parent.subclasses.add(cls);
        }
        return cls;
    }

    /** @return the class, or null when there is none of that name */
    public Cls getCls(String name) {
        return classes.get(name);
    }

    /** A null name gets a fresh one. */
    public Instance createInstance(String name, Cls cls) {
        Instance inst = new Instance(name != null ? name : "Instance_" + (++counter), cls);
        cls.instances.add(inst);
        return inst;
    }

    public void deleteInstance(Instance inst) {
        inst.getDirectType().instances.remove(inst);
    }

    public Slot getSlot(String name) {
        Slot slot = slots.get(name);
        if (slot == null) {
            slot = new Slot(name);
            slots.put(name, slot);
        }
        return slot;
    }

    public Object getClientInformation(Object key) {
        return clientInformation.get(key);
    }

    public void setClientInformation(Object key, Object value) {
        clientInformation.put(key, value);
    }

    public Project getProject() {
        return project;
    }
}
