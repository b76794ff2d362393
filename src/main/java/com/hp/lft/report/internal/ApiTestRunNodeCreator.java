/*
 * Builds and fills the report node for an API test run. createNodeFromEventArgs makes a node with
 * a fixed name and bold title and reads nothing from the event. updateNodeFromEventArgs then sets
 * the status from the run result and writes the returned report zip to a temporary file. It
 * unpacks that zip into a new numbered folder under the generated report's Resources directory,
 * attaches a link to it, an output parameters table and a failure note, and finally deletes the
 * temporary zip.
 */
package com.hp.lft.report.internal;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.Status;
import com.hp.lft.sdk.apitesting.uft.APITestRunner;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApiTestRunNodeCreator extends BaseFactoryReportNodeCreator{
	private final Logger logger = LogFactory.getLogger(ApiTestRunNodeCreator.class.getName());



	@Override
	public RunUnitOperationNode createNodeFromEventArgs(TestObjectOperationEventArgs args) {

		// The name is fixed, so every API test run node gets the same name and title whatever the
		// arguments are.
		String name = "UFTAPITestRunner.Run";
		// create a node with a name
		RunUnitOperationNode node =  new RunUnitOperationNodeImpl();
		node.setName(name);
		node.setObjectType("UFTAPITestRun");
		String operationTitle = getBoldOperationTitle(name);
		node.getReportAdditionalData().put("Title", operationTitle);
		node.getReportAdditionalData().put("TitleToolTip", name);
		return node;
	}

	@Override
	public void updateNodeFromEventArgs(RunUnitOperationNode node, TestObjectOperationEventArgs args) {
		Map<String,Object> reportAdditionalData = new HashMap<String,Object>();
		// A random UUID as the file name keeps each call's temporary zip in the system temp
		// directory apart from the others.
		String testReportZipPath = Paths.get(System.getProperty("java.io.tmpdir"), UUID.randomUUID()+".zip").toAbsolutePath().toString();
		//update node's HTML content
		node.setHtmlDescription(getOperationArgumentsPresentation(args));
		// The cast requires the event result to be a ResultWithReport; any other result type
		// throws ClassCastException here.
		APITestRunner.ResultWithReport result = (APITestRunner.ResultWithReport) args.getResult();
		Object[] joinedArgObjects = args.getArguments();
		ArrayList<Object> joinedArgObjectsList = new ArrayList<>();
		Collections.addAll(joinedArgObjectsList, joinedArgObjects);
		// The status is Passed only when a Result exists and its status is true; a null Result
		// counts as Failed.
		node.setStatus(result.Result != null && result.Result.getStatus() ? Status.Passed : Status.Failed);
		//writing the API test report zip to disk to be unzipped
		try (FileOutputStream fos = new FileOutputStream(testReportZipPath)) {
			fos.write(result.Report);
		} catch (IOException e) {
			logger.error("failed to write to file: " + testReportZipPath, e);
		}
		// The report is unpacked beside the generated report, so the relative Resources link set
		// below resolves from the report's own folder.
		String resourcesDirectory = Paths.get(ReportingProvider.getInstance().getInternalReporter().getRuntimeSettings().getGeneratedReportPath(), "Resources").toAbsolutePath().toString();
		String apiReportDirectoryName = "ApiTestReport";
		int index = 0;


		//managing the "ApiTestReport" suffix, avoiding collisions among previous API test reports that might exist
		while (Files.exists(Paths.get(resourcesDirectory , apiReportDirectoryName + index))) {
			index++;
		}
		String apiReportUniqueDirectory = apiReportDirectoryName + index;
		decompressZipFile(testReportZipPath, Paths.get(resourcesDirectory , apiReportUniqueDirectory).toAbsolutePath().toString());
		String description = getOperationArgumentsPresentation(joinedArgObjectsList.toArray());

		if(result.Result != null){
			if (result.Result.getOutParams() != null && !result.Result.getOutParams().isEmpty()){

				ArrayList<Object> namesArray = new ArrayList<>();
				ArrayList<Object> valuesArray = new ArrayList<>();
				// Both lists are filled in one pass over the map, so the name and value at each
				// position always come from the same entry.
				for(Map.Entry<String, String> entry : result.Result.getOutParams().entrySet()){
					namesArray.add(entry.getKey());
					valuesArray.add(entry.getValue());
				}
				// Build the output parameters table with its styling.
				String outputTable="<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>";
				outputTable+=getOperationArgumentsPresentationAsDictionary(namesArray.toArray(),valuesArray.toArray());
				reportAdditionalData.put("OutputParamsTable",outputTable);
			}
			// A Result that reports false adds a note. A null Result adds neither this note nor
			// the table.
			if(!result.Result.getStatus()){
				reportAdditionalData.put("APIUFTReportStatus", "The API test includes one or more failed steps or checkpoints.");
			}
		}
		// The link points to run_results.html inside the Report subfolder of the unpacked zip and
		// uses backslash separators.
		reportAdditionalData.put("APIUFTReportLink", "Resources" + "\\" + apiReportUniqueDirectory + "\\Report\\run_results.html");
		node.getReportAdditionalData().put("API", reportAdditionalData);

		// This replaces the description set at the start with one built from the same arguments
		// copied into a list.
		node.setHtmlDescription(description);
		try {
			// The temporary zip is removed whether or not unpacking worked. A failed delete is
			// only logged.
			Files.delete(Paths.get(testReportZipPath));
		} catch (IOException e) {
			logger.error("failed to delete file: " + testReportZipPath, e);
		}
	}


	/**
	 * Unpacks each file entry of the zip into outputFolder, copying in 1024-byte chunks. Directory
	 * entries are skipped, and each file's parent folders are made just before it is written. Any
	 * IOException stops the unpacking and is logged, not rethrown, so the folder may be left
	 * partly filled.
	 */
	private void decompressZipFile(String zipFile, String outputFolder) {
		byte[] buffer = new byte[1024];
		try {
			File folder = new File(outputFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}
			try (FileInputStream in = new FileInputStream(zipFile); ZipInputStream inputStream = new ZipInputStream(in)) {
				ZipEntry zipEntry = inputStream.getNextEntry();
				while (zipEntry != null) {
					String fileName = zipEntry.getName();
					File newFile = new File(outputFolder + File.separator + fileName);
					// only extract files that stay inside the output folder; a directory is made for the files in it
					if (!zipEntry.isDirectory() && newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
						new File(newFile.getParent()).mkdirs();
						try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
							int len;
							// read returns data only for the current entry and signals its end, so
							// each file gets just its own bytes.
							while ((len = inputStream.read(buffer)) > 0) {
								outputStream.write(buffer, 0, len);
							}
						}
					}
					zipEntry = inputStream.getNextEntry();
				}
				inputStream.closeEntry();
			}
		} catch (IOException ex) {
			logger.error("failure in decompressZipFile", ex);
		}
	}
}
