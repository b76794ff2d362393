/*
 * Checks generateReportFolder. When override is set, an existing report folder is deleted and made
 * again; otherwise it is kept and numbered folders are made beside it. An empty folder name yields
 * the target directory unchanged, and a folder that cannot be created raises ReportException.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportException;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ReportFolderGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds RuntimeSettings as a dynamic proxy that answers only the three getters the generator
     * reads; any other call throws, so reading an extra setting would fail the test.
     */
    private static String generate(File target, String reportFolder, boolean override) throws ReportException {
        RuntimeSettings settings = (RuntimeSettings) Proxy.newProxyInstance(RuntimeSettings.class.getClassLoader(),
                new Class<?>[] {RuntimeSettings.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTargetDirectory": return target.getPath();
                        case "getReportFolder": return reportFolder;
                        case "isOverrideExistingReport": return override;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        return ReportFolderGenerator.generateReportFolder(settings);
    }

    /**
     * The timeout bounds the search for an unused numbered folder name.
     */
    @Test(timeout = 10000)
    public void anExistingReportIsReplacedOrKeptBesideAFolderOfAnUnusedName() throws Exception {
        File target = folder.getRoot();
        File report = new File(target, "R");
        assertTrue(new File(report, "old").mkdirs());

        assertEquals(report.getAbsolutePath(), generate(target, "R", true));
        assertFalse(new File(report, "old").exists());

        // R exists and is kept, so the first free name is R_1; on the next call R and R_1 both
        // exist, so the result is R_2.
        assertEquals(new File(target, "R_1").getAbsolutePath(), generate(target, "R", false));
        assertEquals(new File(target, "R_2").getAbsolutePath(), generate(target, "R", false));
        assertTrue(report.isDirectory());
    }

    @Test
    public void anEmptyFolderNameWritesIntoTheTargetDirectoryAsItIs() throws Exception {
        File target = folder.getRoot();
        File kept = folder.newFile("kept");
        // An empty name skips deletion even with override set, so the file already in the target
        // survives.
        assertEquals(target.getAbsolutePath(), generate(target, "", true));
        assertTrue(kept.exists());
    }

    @Test
    public void aFolderThatCannotBeMadeIsAReportException() throws Exception {
        try {
            // The target is a plain file, so no folder can be made under it and the generator
            // throws.
            generate(folder.newFile("file"), "R", true);
            fail("a folder under a file must fail");
        } catch (ReportException expected) {
        }
    }
}
