/*
 * Checks the node tree of ReportModelImpl. Closing a test closes its open children first and gives
 * each node the worst status of itself and its children. Closing a type that is not current is
 * refused with null. Runtime status tracks the worst status and becomes Failed after a runtime
 * error. The key in additional data places a node under the open node its path names.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportException;
import com.hp.lft.report.Status;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ReportModelImplTest {

    private final ReportModelImpl model = new ReportModelImpl();

    /**
     * The key is a path whose parts are joined by a tab, as in c1 tab t, and only Region nodes
     * allow nesting.
     */
    private static RunUnitNodeBase level(ReportEventType type, String name, String key) {
        RunUnitNodeBase node = new RunUnitNodeImpl(type);
        node.setName(name);
        node.getReportAdditionalData().put("key", key);
        node.setNestingAllowed(type == ReportEventType.Region);
        return node;
    }

    private static RunUnitNodeBase step(String name, Status status) {
        RunUnitNodeBase node = new RunUnitNodeCustom();
        node.setName(name);
        node.setStatus(status);
        return node;
    }

    private static RunUnitNode child(RunUnitNodeBase parent, int index) {
        return (RunUnitNode) ((RunUnitNode) parent).getChildRunUnits().get(index);
    }

    @Test
    public void closingATestClosesItsOpenChildrenFirstAndTakesTheWorstStatusOverTheGivenOne() throws Exception {
        final StringBuilder closed = new StringBuilder();
        // Records each node as it closes, with its status at that moment, so the string shows both
        // the close order and the aggregated statuses.
        model.addUnitNodeClosedEventListener(node -> closed.append(node.getName()).append(':').append(node.getStatus()).append(' '));
        model.addRunUnitNode(level(ReportEventType.Test, "t", "t"));
        RunUnitNodeBase test = model.getCurrentNode();
        model.addRunUnitNode(step("f", Status.Failed));
        model.addRunUnitNode(level(ReportEventType.Region, "r", "r"));
        model.addRunUnitNode(step("w", Status.Warning));
        model.addRunUnitNode(step("p", Status.Passed));

        // The test is closed with Passed, but its child f failed, so the worse status Failed is
        // kept.
        model.closeCurrentRunUnitNode(ReportEventType.Test, Status.Passed);

        // the region is still open when the test closes; each node is seen closed with its aggregated status
        assertEquals("f:Failed w:Warning p:Passed r:Warning t:Failed ", closed.toString());
        assertEquals(Status.Failed, test.getStatus());
        assertTrue(model.isCurrentTestFailed());
        // Closing the test makes the root current again.
        assertSame(model.getRootNode(), model.getCurrentNode());

        // Opening a new test resets the failed flag.
        model.addRunUnitNode(level(ReportEventType.Test, "t2", "t2"));
        assertFalse(model.isCurrentTestFailed());
    }

    @Test
    public void closingWhatIsNotOpen() throws Exception {
        try {
            model.closeCurrentRunUnitNode();
            fail("closing with no current node must fail");
        } catch (ReportException expected) {
        }
        model.addRunUnitNode(level(ReportEventType.Test, "t", "t"));
        RunUnitNodeBase test = model.getCurrentNode();

        // Closing Class while a Test is current returns null and leaves the test in progress, with
        // or without a status.
        assertNull(model.closeCurrentRunUnitNode(ReportEventType.Class));
        assertNull(model.closeCurrentRunUnitNode(ReportEventType.Class, Status.Failed));
        assertEquals(RunUnitNodeState.InProgress, test.getState());

        // The root closes once; a second close returns null.
        assertSame(model.getRootNode(), model.closeRootRunUnitNode());
        assertNull(model.closeRootRunUnitNode());
    }

    @Test
    public void runtimeStatusIsTheWorstAddedAndARuntimeErrorIsClosedAtOnce() throws Exception {
        model.addRunUnitNode(level(ReportEventType.Test, "t", "t"));
        RunUnitNodeBase test = model.getCurrentNode();
        model.addRunUnitNode(step("w", Status.Warning));
        model.addRunUnitNode(step("p", Status.Passed));
        // Runtime status is the worst status added so far: Warning outranks the later Passed.
        assertEquals(Status.Warning, model.getRuntimeStatus());

        Throwable error = new IllegalStateException("boom");
        RunUnitNodeBase errorNode = new RunUnitNodeRunTimeError(error);
        // A runtime error node is Done as soon as it is added and does not become current; its
        // throwable is kept as the latest one.
        model.addRunUnitNode(errorNode);
        assertEquals(RunUnitNodeState.Done, errorNode.getState());
        assertSame(test, model.getCurrentNode());
        assertSame(error, model.getLatestThrowable());

        model.addRunUnitNode(step("w2", Status.Warning));
        // After the runtime error, runtime status is Failed even though the last step is only a
        // Warning.
        assertEquals(Status.Failed, model.getRuntimeStatus());
    }

    @Test
    public void keysPlaceNodesUnderTheirOpenParentAndStepsUnderTheThreadsTest() throws Exception {
        model.addRunUnitNode(level(ReportEventType.Class, "c1", "c1"));
        model.addRunUnitNode(level(ReportEventType.Class, "c2", "c2"));
        RunUnitNode c1 = child(model.getRootNode(), 0);

        // c2 is the current node, yet the key names c1 as the parent
        model.addRunUnitNode(level(ReportEventType.Test, "t", "c1\tt"));
        model.addRunUnitNode(step("s", Status.Passed));

        // t sits under c1 and not under c2, and the step s went into t.
        RunUnitNode test = child(c1, 0);
        assertEquals("t", test.getName());
        assertEquals("s", test.getChildRunUnits().get(0).getName());
    }
}
