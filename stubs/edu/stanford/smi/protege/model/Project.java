// Stand-in for Protégé 3's Project (Protégé, the host program, is served by no registry here):
// holds one knowledge base.
package edu.stanford.smi.protege.model;

public class Project {

    private final KnowledgeBase kb = new KnowledgeBase(this);

    public KnowledgeBase getKnowledgeBase() {
        return kb;
    }

    /** The stand-in holds no connection or file, so there is nothing to free. */
    public void dispose() {
    }
}
