/*
 * Drives CucumberReporter with the formatter calls cucumber makes for one feature: a scenario
 * outline run for two example rows, then a plain scenario whose steps pass, fail and are skipped.
 * Every scenario run starts with the shared background and its Given step, and each result() call
 * settles the next step still waiting, in order. After generateReport the test reads
 * runresults.xml to check node types, names with their bold keyword, results and descriptions.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.CucumberReporter;
import com.hp.lft.report.Reporter;

import gherkin.formatter.model.Background;
import gherkin.formatter.model.Examples;
import gherkin.formatter.model.ExamplesTableRow;
import gherkin.formatter.model.Feature;
import gherkin.formatter.model.Match;
import gherkin.formatter.model.Result;
import gherkin.formatter.model.Scenario;
import gherkin.formatter.model.ScenarioOutline;
import gherkin.formatter.model.Step;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Makes the calls cucumber-jvm 1.2.6 makes on its plug-in when the glue has no hooks; a scenario follows an outline. */
public class CucumberJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CucumberReporter plugin = new CucumberReporter();
    /**
     * A passed result with a duration of 1 and no error, reused for every passing step.
     */
    private final Result passed = new Result(Result.PASSED, 1L, null);
    /**
     * One background reused by every scenario run, so each run gets its own Background node.
     */
    private final Background background = new Background(none(), "Background", "a calculator", "", 2);

    @Test
    public void featuresScenariosOutlinesAndStepsAreInTheReport() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        plugin.uri("calc.feature");
        plugin.feature(new Feature(none(), none(), "Feature", "Calculator", "adds and multiplies", 1, "calc"));

        plugin.scenarioOutline(new ScenarioOutline(none(), none(), "Scenario Outline", "Multiply", "", 10, "calc;multiply"));
        plugin.step(step("When ", "I multiply <a> and <b>"));
        // The first row is the header a, b; the two rows after it hold the values of the two
        // examples.
        plugin.examples(new Examples(none(), none(), "Examples", "", "", 12, "calc;multiply;", Arrays.asList(row("a", "b"), row("2", "3"), row("4", "5"))));
        for (int i = 0; i < 2; i++) {
            // Each example is replayed as a scenario with the outline's keyword and name and an id
            // ending in its row index.
            Scenario example = new Scenario(none(), none(), "Scenario Outline", "Multiply", "", 14 + i, "calc;multiply;;" + i);
            run(example, step("When ", i == 0 ? "I multiply 2 and 3" : "I multiply 4 and 5"));
            // Settles the multiply step of this example.
            result(passed);
            end(example);
        }

        Scenario add = new Scenario(none(), none(), "Scenario", "Add", "", 5, "calc;add");
        // The three steps are settled below in order: passed, failed with an AssertionError, then
        // skipped.
        run(add, step("When ", "I add 2 and 2"), step("Then ", "I get 4"), step("And ", "I clear"));
        result(passed);
        result(new Result(Result.FAILED, 1L, new AssertionError("expected 4 but was 5"), null));
        result(Result.SKIPPED);
        end(add);
        // eof, done and close end the feature and the plug-in before the report is generated.
        plugin.eof();
        plugin.done();
        plugin.close();
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        String feature = "/Results/ReportNode/ReportNode[@type='Feature']";
        assertEquals("<b>Feature: </b>Calculator|adds and multiplies", texts(xml, feature + "/Data/Name|" + feature + "/Data/Description"));
        // The outline shows as a Scenario, and Background appears three times, once for each
        // example and once for Add.
        assertEquals("Scenario|Background|Background|Background|Scenario", texts(xml, feature + "//ReportNode[@type!='CucumberStep' and @type!='RunTimeError' and @type!='Example']/@type"));
        String scenario = feature + "/ReportNode[@type='Scenario'][2]";
        assertEquals("<b>Scenario: </b>Add|Failed", texts(xml, scenario + "/Data/Name|" + scenario + "/Data/Result"));
        // A skipped step is shown as Warning.
        assertEquals("<b>When </b>I add 2 and 2|Passed|<b>Then </b>I get 4|Failed|<b>And </b>I clear|Warning",
                texts(xml, scenario + "/ReportNode[@type='CucumberStep']/Data/*[self::Name or self::Result]"));
        // The failure text sits in a RunTimeError node under the failed second step.
        assertTrue(text(xml, scenario + "/ReportNode[2]/ReportNode[@type='RunTimeError']/Data/ErrorText").contains("expected 4 but was 5"));
        assertEquals("This step was skipped due to previous failures.", text(xml, scenario + "/ReportNode[3]/Data/Description"));
        // The background's step is a child of the Background node, its Given keyword in bold.
        assertEquals("<b>Given </b>a calculator", text(xml, feature + "/ReportNode[@type='Background'][1]/ReportNode/Data/Name"));
        String outline = feature + "/ReportNode[@type='Scenario'][1]";
        assertEquals("<b>Scenario Outline: </b>Multiply", text(xml, outline + "/Data/Name"));
        // Examples are numbered from 1, each holding its own substituted step.
        assertEquals("<b>Example: 1</b>|<b>When </b>I multiply 2 and 3|<b>Example: 2</b>|<b>When </b>I multiply 4 and 5",
                texts(xml, outline + "/ReportNode[@type='Example']/descendant-or-self::ReportNode/Data/Name"));
        // The second example's description carries its row of values as table cells.
        assertTrue(text(xml, outline + "/ReportNode[@type='Example'][2]/Data/Description").matches(".*<td>4</td><td>5</td>.*"));
    }

    /** Starts a scenario as cucumber runs it: background and its step, then the scenario's steps. */
    private void run(Scenario scenario, Step... steps) {
        plugin.startOfScenarioLifeCycle(scenario);
        plugin.background(background);
        plugin.step(step("Given ", "a calculator"));
        // Settles the background's Given step before the scenario's own steps arrive.
        result(passed);
        plugin.scenario(scenario);
        for (Step step : steps) {
            plugin.step(step);
        }
    }

    private void result(Result result) {
        // A match comes before each result, the order in which cucumber calls the plug-in.
        plugin.match(new Match(Collections.emptyList(), "Steps.java:1"));
        plugin.result(result);
    }

    private void end(Scenario scenario) {
        plugin.endOfScenarioLifeCycle(scenario);
    }

    private static Step step(String keyword, String name) {
        return new Step(none(), keyword, name, 1, null, null);
    }

    /**
     * A typed empty list for the many list arguments of the gherkin model constructors.
     */
    private static <T> List<T> none() {
        return Collections.emptyList();
    }

    private static ExamplesTableRow row(String... cells) {
        return new ExamplesTableRow(none(), Arrays.asList(cells), 1, "");
    }
}
