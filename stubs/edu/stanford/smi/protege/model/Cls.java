// Stand-in for Protégé 3's Cls (Protégé, the host program, is served by no registry here): a
// class with its subclasses and instances.
package edu.stanford.smi.protege.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Cls extends Instance {

    final List<Cls> subclasses = new ArrayList<Cls>();
    final List<Instance> instances = new ArrayList<Instance>();

    Cls(String name) {
        super(name, null);
    }

    public Collection<Cls> getDirectSubclasses() {
        return new ArrayList<Cls>(subclasses);
    }

    /** Its own instances, then those of all its subclasses. */
    public Collection<Instance> getInstances() {
        List<Instance> all = new ArrayList<Instance>(instances);
        for (Cls sub : subclasses) {
            all.addAll(sub.getInstances());
        }
        return all;
    }
}
