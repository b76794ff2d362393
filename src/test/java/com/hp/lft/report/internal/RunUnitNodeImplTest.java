/*
 * Checks how RunUnitNodeImpl places nodes in the report tree. addNode on the root finds the level
 * still open and decides whether the new node nests in it, sits beside it, or reopens an existing
 * node, while closeLevel moves the open point back up. Each test builds a small tree with the
 * level helper and checks parents, children, state and status.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.Status;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RunUnitNodeImplTest {

    /**
     * A fresh Run root for each test, as JUnit creates a new instance per test method.
     */
    private final RunUnitNodeImpl root = new RunUnitNodeImpl(ReportEventType.Run);

    /**
     * Sets the nesting flag only for Region, so two Tests stay siblings while Regions stack inside
     * each other.
     */
    private static RunUnitNodeImpl level(ReportEventType type, String name) {
        RunUnitNodeImpl node = new RunUnitNodeImpl(type);
        node.setName(name);
        node.setNestingAllowed(type == ReportEventType.Region);
        return node;
    }

    @Test
    public void aNodeGoesIntoTheOpenLevelAndBesideOneOfItsTypeUnlessNestingIsAllowed() {
        RunUnitNodeImpl a = level(ReportEventType.Test, "a");
        RunUnitNodeImpl b = level(ReportEventType.Test, "b");
        // b is added while a is still open, yet lands beside it under the root because a Test does
        // not allow nesting.
        root.addNode(a);
        assertSame(b, root.addNode(b));
        assertEquals(Arrays.asList(a, b), root.getChildRunUnits());

        RunUnitNodeImpl r1 = level(ReportEventType.Region, "r1");
        RunUnitNodeImpl r2 = level(ReportEventType.Region, "r2");
        // r1 goes into b, the latest open level, and r2 into r1 because a Region allows nesting.
        root.addNode(r1);
        root.addNode(r2);
        assertSame(b, r1.getParent());
        assertSame(r1, r2.getParent());

        // Closing the regions innermost first brings the open level back to b, which was never
        // closed, so the step becomes b's child.
        r2.closeLevel();
        r1.closeLevel();
        RunUnitNodeBase step = new RunUnitNodeCustom();
        root.addNode(step);
        assertSame(b, step.getParent());
    }

    @Test
    public void addingANodeAgainReopensItInsteadOfAddingAnother() {
        RunUnitNodeImpl test = level(ReportEventType.Test, "t");
        root.addNode(test);

        // an open node of the same name and type
        assertSame(test, root.addNode(level(ReportEventType.Test, "t")));
        // The second node with the same name and type was not added; addNode returned the open one
        // instead.
        assertEquals(1, root.getChildRunUnits().size());

        // a closed node of the same id
        test.closeLevel();
        // This replacement node copies the closed node's id before it is added.
        RunUnitNodeImpl again = level(ReportEventType.Test, "t");
        again.setId(test.getId());
        assertSame(test, root.addNode(again));
        assertEquals(1, root.getChildRunUnits().size());
        // The closed node is reopened and set back to InProgress instead of a second child being
        // added.
        assertEquals(RunUnitNodeState.InProgress, test.getState());
    }

    @Test
    public void aCloneTakesItsNewNodesItselfThoughTheOriginalHasAnOpenChild() throws Exception {
        RunUnitNodeImpl test = level(ReportEventType.Test, "t");
        RunUnitNodeImpl region = level(ReportEventType.Region, "r");
        test.addNode(region);

        // The clone is made while region is still the open child of test.
        RunUnitNodeImpl clone = (RunUnitNodeImpl) test.cloneNode();
        RunUnitNodeBase step = new RunUnitNodeCustom();
        clone.addNode(step);
        // The step goes into the clone itself, not into region, and region receives nothing.
        assertEquals(Arrays.asList(step), clone.getChildRunUnits());
        assertEquals(0, region.getNodeCount());
    }

    @Test
    public void onlyAChildWithAnExceptionPassesItsStatusToTheParentAtOnce() {
        RunUnitNodeImpl test = level(ReportEventType.Test, "t");
        RunUnitNodeBase failedStep = new RunUnitNodeCustom();
        // A plain child's Failed status does not change the parent when it is added; the parent
        // stays Passed.
        failedStep.setStatus(Status.Failed);
        test.addNode(failedStep);
        assertEquals(Status.Passed, test.getStatus());

        Throwable error = new IllegalStateException("boom");
        // A RunTimeError node holding an exception makes the parent Failed at once and passes on
        // the same Throwable instance.
        test.addNode(new RunUnitNodeRunTimeError(error));
        assertEquals(Status.Failed, test.getStatus());
        assertSame(error, test.getException());
    }
}
