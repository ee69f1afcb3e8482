// Stand-in for the connection to a Protégé 3 server, which cannot run here: the "server" is this
// process, holding one project per host and project name, empty when first asked for.
package edu.stanford.smi.protege.server;

import edu.stanford.smi.protege.model.Project;

import java.util.HashMap;
import java.util.Map;

public class RemoteProjectManager {

    private static final RemoteProjectManager instance = new RemoteProjectManager();
    private final Map<String, Project> projects = new HashMap<String, Project>();

    public static RemoteProjectManager getInstance() {
        return instance;
    }

    /** Every connection to the same host and project name gets the same project. */
    public synchronized Project getProject(String host, String user, String password, String projectName,
            boolean poll) {
        String key = host + "/" + projectName;
        Project p = projects.get(key);
        if (p == null) {
            p = new Project();
            projects.put(key, p);
        }
        return p;
    }
}
