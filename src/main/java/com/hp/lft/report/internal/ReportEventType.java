package com.hp.lft.report.internal;

/**
 * Represents possible report event types.
 */
public enum ReportEventType {

    /**
     * Run event type.
     */
    Run,

    /**
     * Assembly event type.
     */
    Assembly,

    /**
     * Namespace event type.
     */
    Namespace,

    /**
     * Package event type.
     */
    Package,

    /**
     * Class event type.
     */
    Class,

    /**
     * Class case event type.
     */
    ClassCase,

    /**
     * Test event type.
     */
    Test,

    /**
     * Test case event type.
     */
    TestCase,

    /**
     * Step event type.
     */
    Step,

    /**
     * Custom step event type.
     */
    CustomStep,

    /**
     * Region event type.
     */
    Region,

    /**
     * Run-time error event type.
     */
    RunTimeError,

    /**
     * Verification event type.
     */
    Verification,

    /**
     * Verification region event type.
     */
    VerificationRegion,

    /**
     * Business process event type.
     */
    BusinessProcess,

    /**
     * Business component event type.
     */
    BusinessComponent,

    /**
     * Flow event type.
     */
    Flow,

    /**
     * Group event type.
     */
    Group,

    /**
     * Iteration event type.
     */
    Iteration,

    /**
     * XML event type.
     */
    Xml,

    /**
     * Suite event type.
     */
    Suite,

    /**
     * Test container event type.
     */
    TestContainer,

    /**
     * Mix event type.
     */
    Mix,

    /**
     * Cucumber Step event type.
     */
    CucumberStep,

    /**
     * Example event type.
     */
    Example,

    /**
     * Scenario event type.
     */
    Scenario,

    /**
     * Feature event type.
     */
    Feature,

    /**
     * Background event type.
     */
    Background


}
