package com.hp.lft.report.internal;

import java.util.List;

/**
 * A structure node of the report (run, test, context...) that holds child nodes.
 */
public interface RunUnitNode extends RunUnitNodeBase, ReportStructureEventInfo {

    /**
     * Internal method, not to be used in external implementers.
     * @param nodeToAdd The node to add to the node tree.
     * @return Returns the node that is current after the addition.
     */
    RunUnitNodeBase addNode(RunUnitNodeBase nodeToAdd);

    List<RunUnitNodeBase> getChildRunUnits();

    void setChildRunUnits(List<RunUnitNodeBase> childRunUnits);

    /**
     * The node that is current after the latest addNode, as returned by that method.
     */
    RunUnitNodeBase getCurrentNode();

    void setCurrentNode(RunUnitNodeBase node);
}
