package ru.galrenex.dro;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.ModelUtilities;

import java.io.StringReader;
import java.util.Map;

import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.WorkingMemory;
import org.drools.compiler.PackageBuilder;

import ru.galrenex.client.graphics.util.UserService;

/**
 * The Drools rules tab: runs the rules over the working knowledge base, with the global
 * <b>us</b> set to {@link UserService}
 */
public class DroolsTab {

    private static KnowledgeBase kb;
    private static WorkingMemory workingMemory;
    private final String drl;

    /**
     * @param kb Working knowledge base
     * @param drl Text of the rules
     */
    public DroolsTab(KnowledgeBase kb, String drl) {
        DroolsTab.kb = kb;
        this.drl = drl;
    }

    /**
     * Compile the rules, open the working memory, set the global us where the rules declare it
     * and fire the rules
     * @throws Exception the rules' compile errors
     */
    public void start() throws Exception {
        PackageBuilder builder = new PackageBuilder();
        builder.addPackageFromDrl(new StringReader(drl));
        if (builder.hasErrors()) {
            throw new Exception("DroolsTab: rule errors:\n" + builder.getErrors());
        }
        RuleBase ruleBase = RuleBaseFactory.newRuleBase();
        ruleBase.addPackage(builder.getPackage());
        workingMemory = ruleBase.newStatefulSession();
        if (builder.getPackage().getGlobals().containsKey("us")) {
            workingMemory.setGlobal("us", UserService.getInstance());
        }
        workingMemory.fireAllRules();
    }

    /**
     * @return Working memory of the rules, null before a start
     */
    public static WorkingMemory getWorkingMemory() {
        return workingMemory;
    }

    /**
     * @return The first instance of the class or its subclasses whose slot holds the value, or null
     */
    public static Instance findForSlotValue(String clsName, String slotName, String value) {
        Cls cls = kb.getCls(clsName);
        if (cls != null) {
            for (Instance inst : cls.getInstances()) {
                if (value.equals(ModelUtilities.getOwnSlotValue(inst, slotName))) {
                    return inst;
                }
            }
        }
        return null;
    }

    /**
     * @return The first instance of the class or its subclasses with that title, or null
     */
    public static Instance findForTitle(String clsName, String title) {
        return findForSlotValue(clsName, "title", title);
    }

    /**
     * Put the InitiateScenarioTask with that title and its context into the working memory,
     * for the scenario's rules to match
     * @throws Exception there is no such task
     */
    public static void startScenario(String title, Map context) throws Exception {
        Instance task = findForTitle("InitiateScenarioTask", title);
        if (task == null) {
            throw new Exception("DroolsTab: no InitiateScenarioTask titled " + title);
        }
        workingMemory.insert(task);
        workingMemory.insert(context);
    }
}
