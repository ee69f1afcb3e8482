/*
 * Builds a small knowledge base in memory, opens the chart tab, then compiles and fires the rules
 * from a DRL file over that knowledge base and exits. The knowledge base holds a ship, a polygon
 * zone, a fairway and a scenario task, each made by add from slot name and value pairs.
 */
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;

import java.nio.file.Files;
import java.nio.file.Paths;

import ru.galrenex.dro.DroolsTab;
import ru.igis.omtab.OpenMapTab;

/**
 * Does the host's part: a knowledge base with a few objects, the chart tab, then the rules tab
 * with the DRL file named on the command line (default example/rules.drl)
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The whole file is read and decoded as UTF-8, and a first argument, when given, replaces
        // the default path.
        String drl = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "example/rules.drl")), "UTF-8");
        KnowledgeBase kb = new Project().getKnowledgeBase();
        Cls mapOb = kb.createCls("MapOb", null);
        // Positions are degree and minute text, so "59 50" reads as 59°50′, the same way the tests
        // read "0 30" as 0.5°.
        add(kb, kb.createCls("NavOb", mapOb), "label", "Nadezhda", "latitude", "59 50", "longitude", "29 30",
                "course", "270", "speed", "12");
        add(kb, kb.createCls("OMTPoly", mapOb), "label", "Zone-A", "latitude", "59 50", "longitude", "29 0",
                "points", "59 40 28 30 60 0 28 30 60 0 29 40 59 40 29 40");
        add(kb, kb.createCls("Fairway", null), "title", "F1", "entrance", "59 55 29 10", "exit", "59 57 30 10");
        add(kb, kb.createCls("InitiateScenarioTask", null), "title", "Patrol");
        new OpenMapTab();
        // start throws if the rules fail to compile, which ends main before the exit below.
        new DroolsTab(kb, drl).start();
        // The explicit exit ends the JVM even if the chart tab left non-daemon threads running.
        System.exit(0);
    }

    /**
     * slotValues alternates slot name and value, so an odd count fails when it reads past the last
     * name.
     */
    private static void add(KnowledgeBase kb, Cls cls, String... slotValues) {
        Instance inst = kb.createInstance(null, cls);
        for (int i = 0; i < slotValues.length; i += 2) {
            inst.setOwnSlotValue(kb.getSlot(slotValues[i]), slotValues[i + 1]);
        }
    }
}
