package com.hp.lft.report.internal;

import com.hp.lft.report.ReportException;

import java.io.File;

/**
 * Creates the folder a report is written to.
 */
public class ReportFolderGenerator {

    /**
     * Creates the report folder, targetDirectory/reportFolder. An existing report is replaced when
     * overrideExistingReport is set; otherwise it is kept and the new report gets a unique folder beside it.
     * @param runtimeSettings the settings that name the folder
     * @return the absolute path of the created folder
     * @throws ReportException when the folder can't be created
     */
    public static String generateReportFolder(RuntimeSettings runtimeSettings) throws ReportException {
        String folderName = runtimeSettings.getReportFolder();
        // A null folder name is treated as empty, so the folder is then the target directory
        // itself.
        File folder = new File(runtimeSettings.getTargetDirectory(), folderName == null ? "" : folderName);

        // an empty folder name means the report is written to the target directory itself
        if (!ReportUtils.isNullOrEmpty(folderName) && folder.exists()) {
            if (runtimeSettings.isOverrideExistingReport()) {
                ReportUtils.Io.deleteDirectory(folder);
            } else {
                // Tries name_1, name_2 and so on until a name is free. With R and R_1 taken, the
                // report goes to R_2.
                for (int i = 1; folder.exists(); i++) {
                    folder = new File(runtimeSettings.getTargetDirectory(), folderName + "_" + i);
                }
            }
        }

        // An existing directory is used as it is. A failed mkdirs, for example under a path that
        // is a file, becomes a ReportException.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ReportException(String.format("Failed to create the report folder %s", folder.getPath()));
        }

        return folder.getAbsolutePath();
    }
}
