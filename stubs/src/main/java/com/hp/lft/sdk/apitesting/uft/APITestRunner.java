// Stand-in for the LeanFT SDK (not available here): runs UFT API tests; its result carries the test's report.
package com.hp.lft.sdk.apitesting.uft;

import java.util.Map;

public final class APITestRunner {
    private APITestRunner() {
    }

    /** The runner, the sender of its runs' events. */
    public interface IAPITestRunner {
    }

    public static class APITestResult {
        private final boolean status;
        private final Map<String, String> outParams;

        public APITestResult(boolean status, Map<String, String> outParams) {
            this.status = status;
            this.outParams = outParams;
        }

        /** Whether the test passed. */
        public boolean getStatus() {
            return status;
        }

        public Map<String, String> getOutParams() {
            return outParams;
        }
    }

    public static class ResultWithReport {
        public final APITestResult Result;
        /** The test's report, zipped. */
        public final byte[] Report;

        public ResultWithReport(APITestResult result, byte[] report) {
            this.Result = result;
            this.Report = report;
        }
    }
}
