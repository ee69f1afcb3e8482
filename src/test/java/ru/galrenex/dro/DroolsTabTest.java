/*
 * Checks that DroolsTab.start compiles and fires a rule that uses the global us, that its instance
 * lookups work, and that rule compile errors reach the caller.
 */
package ru.galrenex.dro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;

import org.junit.Test;

import ru.galrenex.client.graphics.util.UserService;
import ru.igis.omtab.OpenMapTab;

public class DroolsTabTest {

    @Test
    public void startCompilesSetsUsAndFires() throws Exception {
        KnowledgeBase kb = new Project().getKnowledgeBase();
        Cls mapOb = kb.createCls("MapOb", null);
        // Buoy is a subclass of MapOb, so a lookup by MapOb must still find it.
        Instance buoy = kb.createInstance(null, kb.createCls("Buoy", mapOb));
        buoy.setOwnSlotValue(kb.getSlot("label"), "B1");
        new OpenMapTab();
        // A rule with no conditions fires once on start. Its actions call us, so they run only if
        // start set the global, and they relabel B1 on the chart.
        new DroolsTab(kb, "import ru.galrenex.client.graphics.util.UserService;\nglobal UserService us;\n"
                + "rule r when then us.resetRuNA(); us.setLabelText(us.findGraphicObject0(\"B1\"), \"found\"); end")
                .start();
        assertSame(OpenMapTab.getRuNA(), UserService.getInstance().getRuna());
        assertEquals("found", OpenMapTab.getRuNA().getMapOb("B1").getLabelText());
        assertSame(buoy, DroolsTab.findForSlotValue("MapOb", "label", "B1"));
        assertNull(DroolsTab.findForSlotValue("MapOb", "label", "B2"));
        // A value that matches nothing and an unknown class both give null.
        assertNull(DroolsTab.findForSlotValue("NoSuchClass", "label", "B1"));
        assertNotNull(DroolsTab.getWorkingMemory());
    }

    @Test
    public void ruleErrorsAreReported() {
        try {
            // undefinedCall is unknown to the compiler, so start throws with the builder's errors
            // instead of firing.
            new DroolsTab(new Project().getKnowledgeBase(), "rule r when then undefinedCall(); end").start();
            fail("rule error swallowed");
        } catch (Exception e) {
            assertNotNull(e.getMessage());
        }
    }
}
