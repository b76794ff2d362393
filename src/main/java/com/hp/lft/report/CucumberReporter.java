/*
 * Turns the Gherkin formatter and reporter callbacks into calls on the static Reporter Cucumber
 * API, building feature, background, scenario, example and step nodes. step() queues each step for
 * the open background or scenario, or, before any scenario has started, appends it to an HTML
 * steps summary. match() then dequeues the next step in FIFO order and opens its report node, and
 * result() marks a failure or skip and closes that node. For outlines, examples() stores a header
 * and data rows, and each scenario() call reports the next row. endOfScenarioLifeCycle ends the
 * scenario only after the last row, and endScenario resets the shared state. ReportException
 * failures are logged, not rethrown.
 */
package com.hp.lft.report;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.report.internal.ReportUtils;

import gherkin.formatter.Formatter;
import gherkin.formatter.model.Background;
import gherkin.formatter.model.Examples;
import gherkin.formatter.model.ExamplesTableRow;
import gherkin.formatter.model.Feature;
import gherkin.formatter.model.Match;
import gherkin.formatter.model.Result;
import gherkin.formatter.model.Scenario;
import gherkin.formatter.model.ScenarioOutline;
import gherkin.formatter.model.Step;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CucumberReporter implements Formatter, gherkin.formatter.Reporter {

    private final Logger logger = LogFactory.getLogger(CucumberReporter.class.getName());

    /**
     * Steps of the running scenario, added by step() and taken one per match(); when it is empty
     * after a result, the current example is ended.
     */
    private Queue<Step> stepDefinitions = new LinkedList<>();
    /**
     * Steps of the open background, taken by match() while isBackgroundDefined is true.
     */
    private Queue<Step> backgroundDefinitions = new LinkedList<>();
    /**
     * Data rows of the loaded examples with the header already removed; row i feeds example number
     * i+1.
     */
    private List<ExamplesTableRow> examplesArr = new ArrayList<>();
    /**
     * Column names from the first examples row, used as the header of every HTML examples table.
     */
    private List<String> examplesParamNames = new ArrayList<>();
    private boolean isBackgroundDefined = false;
    /**
     * Stays false until a scenario is reported, so steps seen earlier (an outline's template
     * steps) feed the summary string instead of a queue.
     */
    private boolean isScenarioStarted = false;
    /**
     * A 1-based index of the next example row to report; it is also compared with the examplesArr
     * size to decide when the scenario ends.
     */
    private int exampleNumber = 1;
    private String scenarioStepsString = "";

    public void uri(String uri) {
    }

    public void feature(Feature feature) {
        try {
            Reporter.reportCucumberFeature("<b>" + feature.getKeyword() + ": </b>" + feature.getName(), feature.getDescription());
        } catch (ReportException e) {
            logger.error("failed in feature", e);
        }
    }

    public void background(Background background) {
        // With a null or empty keyword the flag stays false, so the following steps are routed as
        // scenario steps.
        if(!ReportUtils.isNullOrEmpty(background.getKeyword())){
            isBackgroundDefined=true;
        }
        try {
            Reporter.reportCucumberBackground("<b>" + background.getKeyword() + ": </b>" + background.getName(), background.getDescription());
        } catch (ReportException e) {
            logger.error("failed in background", e);
        }
    }

    public void scenario(Scenario scenario) {
        try {
            // The first scenario after a background closes the background node before it opens its
            // own.
            if (isBackgroundDefined) {
                Reporter.endCucumberBackground();
                isBackgroundDefined = false;
            }
            Reporter.reportCucumberScenario("<b>" + scenario.getKeyword() + ": </b>" + scenario.getName(),
                    getScenarioDescription(scenario.getDescription(), scenarioStepsString, getExamplesTable(examplesParamNames, examplesArr)));
            // Only outline runs carry examples; e.g. with 3 rows the second call reports "Example:
            // 2" from examplesArr.get(1) and leaves exampleNumber at 3.
            if (examplesArr.size() > 0) {
                Reporter.updateCucumberScenario(getScenarioDescription(scenario.getDescription(), scenarioStepsString, getExamplesTable(examplesParamNames, examplesArr)));
                Reporter.reportCucumberExample("<b>Example: " + exampleNumber + "</b>", getExampleDescription(examplesParamNames, examplesArr.get(exampleNumber - 1)));
                exampleNumber++;
            }
            isScenarioStarted = true;
        } catch (ReportException e) {
            logger.error("failed in scenario", e);
        }
    }

    public void scenarioOutline(ScenarioOutline scenarioOutline) {
        try {
            Reporter.reportCucumberScenario("<b>"+scenarioOutline.getKeyword() + ": </b>" + scenarioOutline.getName(),
                    getScenarioDescription(scenarioOutline.getDescription(), scenarioStepsString
                            , getExamplesTable(examplesParamNames, examplesArr)));
        } catch (Exception e) {
            logger.error("failed in scenarioOutline", e);
        }
    }

    public void examples(Examples examples) {
        examplesArr.addAll(examples.getRows());
        // Row 0 of the accumulated list becomes the header: its cells turn into parameter names
        // and the row is dropped. An examples block with no rows makes get(0) throw.
        examplesParamNames.addAll(examplesArr.get(0).getCells());
        examplesArr.remove(0);
    }

    public void step(Step step) {

        // The background check comes first, and steps seen before any scenario starts only extend
        // the steps summary.
        if (isBackgroundDefined) {
            backgroundDefinitions.add(step);
        } else if (isScenarioStarted) {
            stepDefinitions.add(step);
        } else {
            buildScenarioStepsString(step.getKeyword(), step.getName());
        }
    }

    public void result(Result result) {
        try {
            // Status strings are compared exactly; any other status, such as passed, adds nothing
            // before the step is closed.
            if (result.getStatus().equals("failed")) {
                Reporter.reportRuntimeError(result.getError());
            } else if (result.getStatus().equals("skipped")) {
                Reporter.updateCucumberStep("This step was skipped due to previous failures." , Status.Warning);
            }

            Reporter.endCucumberStep();
            // An empty queue means the last step of the scenario or example has just finished, so
            // the example node is closed.
            if (stepDefinitions.size() == 0) {
                Reporter.endCucumberExample();
            }
        }
        catch (ReportException e) {
            logger.error("failed in result fetching", e);
        }
    }

    public void after(Match match, Result result) {
    }

    public void match(Match match) {
        try {
            if (isBackgroundDefined) {
                // Queue.remove throws NoSuchElementException when the queue is empty, so each
                // match must follow a step queued in the same order.
                Step backgroundStep = backgroundDefinitions.remove();
                Reporter.reportCucumberStep("<b>" + backgroundStep.getKeyword() + "</b>" + backgroundStep.getName(),
                        backgroundStep.getName());
            } else {
                Step step = stepDefinitions.remove();
                // Doc string line breaks become <br/> so multi-line text keeps its layout in the
                // HTML; a step without a doc string gets an empty description.
                String description = (step.getDocString() != null) ? step.getDocString().getValue().replace("\n","<br/>") : "";
                String name = "<b>" + step.getKeyword() + "</b>" + step.getName();
                Reporter.reportCucumberStep(name, description);
            }
        }
        catch (ReportException e ) {
            logger.error("failed in match", e);
        }
    }

    public void eof() {
        try {
            Reporter.endCucumberFeature();
        } catch (Exception e) {
            logger.error("failed in eof", e);
        }
    }

    public void syntaxError(String state, String event, List<String> legalEvents, String uri, Integer line) {
    }

    public void done() {
    }

    public void close() {
    }

    public void startOfScenarioLifeCycle(Scenario scenario) {

    }

    public void endOfScenarioLifeCycle(Scenario scenario) {
        try {
            // A plain scenario has 0 rows, so exampleNumber 1 > 0 ends it at once; an outline with
            // 2 rows ends only when exampleNumber reaches 3.
            if (exampleNumber > examplesArr.size()) { // a plain scenario, or an outline's last example
                endScenario();
            }
        } catch (ReportException e) {
            logger.error("failed in endOfScenarioLifeCycle", e);
        }
    }

    public void before(Match match, Result result) {
    }

    public void embedding(String mimeType, byte[] data) {
    }

    public void write(String text) {
    }

    private void endScenario() throws ReportException {
        Reporter.endCucumberScenario();
        isScenarioStarted = false;
        exampleNumber = 1;
        examplesParamNames.clear();
        examplesArr.clear();
        scenarioStepsString = "";
    }

    private void buildScenarioStepsString(String keyword, String name) {
        // Angle brackets are replaced so outline placeholders show as text; e.g. keyword "Given"
        // and name "a <user>" append "Given a &ltuser&gt<br>".
        scenarioStepsString += keyword + " " + name.replace("<", "&lt").replace(">", "&gt") + "<br>";
    }

    /**
     * Emits a self-styled table with one header row of parameter names, then one row per example
     * with its cells in order.
     */
    private String getExamplesTable(List paramNames, List<ExamplesTableRow> examplesArr){
        StringBuilder sb = new StringBuilder();
        sb.append("<style>" +
                ".ex-table{border-collapse: collapse !important;width: auto;height: auto;}" +
                ".ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}" +
                ".ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}" +
                ".ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}" +
                ".ex-table .ex-value{color: #5a5a5a;}" +
                "</style>");
        sb.append("<table class='ex-table'>");
        sb.append("<tr>");
        for(Object paramName : paramNames){
            sb.append("<td class='ex-name'>").append(paramName).append("</td>");
        }
        sb.append("</tr>");
        for(int i=0 ; i < examplesArr.size(); i++ ) {
            sb.append("<tr>");
            for (int j = 0; j < examplesArr.get(i).getCells().size(); j++) {
                sb.append("<td>").append(examplesArr.get(i).getCells().get(j)).append("</td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table><br>");
        return sb.toString();
    }


    private String getScenarioDescription(String scenarioBriefDescription,String scenarioStepsString, String examplesTable){
        StringBuilder sb = new StringBuilder();
        sb.append(scenarioBriefDescription);
        // Tests the examplesArr field rather than the table argument, so the steps and table are
        // added only once examples are loaded; otherwise the result is just the brief description.
        if(examplesArr.size() > 0) {
            sb.append(scenarioStepsString);
            sb.append("<br><br>");
            sb.append("The scenario was executed with the following examples: ").append("<br><br>");
            sb.append(examplesTable);
        }
        return sb.toString();
    }

    private String getExampleDescription(List paramNames,ExamplesTableRow currentExampleRow){
        // Wraps the single row in a list so getExamplesTable yields a header plus one data row.
        List<ExamplesTableRow> tempExampleList = new ArrayList<>();
        tempExampleList.add(currentExampleRow);
        return "This example was executed with the following parameters: " + "<br><br>" +getExamplesTable(paramNames, tempExampleList);
    }

}
