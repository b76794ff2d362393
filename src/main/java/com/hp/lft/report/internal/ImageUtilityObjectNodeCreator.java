/*
 * Builds and then completes report nodes for the image verification operations verifyImageMatch
 * and verifyImageExists. createNodeFromEventArgs takes the test object from the first argument and
 * a copy of the expected image from the second, snapshots the object, and stores the object's
 * type, technology, properties and an argument description on a new Mix node.
 * updateNodeFromEventArgs reads the operation result, sets Passed or Failed, and appends an HTML
 * result section. It saves a difference image when one is present, and removes the image entries
 * when they add nothing. The two methods share images only through the node's additional-data keys
 * FirstImage, SecondImage and DeltaImage.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.Status;
import com.hp.lft.sdk.Description;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.BitmapComparisonResultObject;
import com.hp.lft.sdk.internal.BitmapFindLocationResultObject;
import com.hp.lft.sdk.internal.TestObjectBase;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Map;

public class ImageUtilityObjectNodeCreator extends UtilityObjectReportNodeCreator {

	/**
	 * Failure text used when the result is neither a comparison result nor a location result,
	 * including a null result.
	 */
	private String imageNotExistFailureString = "Could not locate image";

	ImageUtilityObjectNodeCreator()
	{
		super("Image Utility");
	}
	
	@Override
	public RunUnitOperationNode createNodeFromEventArgs(
			TestObjectOperationEventArgs args) {

		// Stays null unless the whole build succeeds; a GeneralLeanFtException or IOException
		// skips to the base-class node at the end.
		RunUnitOperationNode node = null;
		
		// Images to be later used for adding in report
		RenderedImage firstImage = null;
		RenderedImage secondImage = null;

		String technology = null;
		String objectType = null;
		Map<String, String> propertiesMap = null;

		Object[] arguments = args.getArguments();
		String operation = null;
		String description = null;
		

		try {
			String methodName = args.getMethodInfo().getName();
			// Any other method name skips this block, so operation, description, type, technology,
			// properties and both images stay null, and the node is still built from those nulls.
			if (methodName.equals("verifyImageMatch") || methodName.equals("verifyImageExists")) {

				if (methodName.equals("verifyImageExists")) {					
					operation = "verifyImageExists";
				} else {
					operation = "verifyImageMatch";
				}

				// Precondition: argument 0 is the test object and argument 1 the expected
				// RenderedImage.
				TestObjectBase testObject = (TestObjectBase)arguments[0];
				// keep a separate copy of the expected image for the report
				firstImage = ReportUtils.deepCopy((RenderedImage)(arguments[1]));
				// The snapshot is the object's actual image; if taking it throws
				// GeneralLeanFtException, the base-class node is returned instead.
				secondImage = testObject.getSnapshot();
				
				int i = 0;
				// Sized one smaller, so exactly one argument may be a TestObjectBase. For example,
				// (object, image, 5) becomes (image, 5), and only these are shown in the
				// description.
				Object[] newArguments = new Object[arguments.length-1];
				for(Object arg : arguments){
				    if(!(arg instanceof TestObjectBase)){
				       newArguments[i] = arg;
				       i++;
				    }
				}
				description = getOperationArgumentsPresentation(newArguments);

				technology = ReportUtils.getTechnologyFromTestObject(testObject);
				objectType = ReportUtils.getLeanFtTypeFromTestObject(testObject);
				Description testObjectDescription = testObject.getDescription();

				ObjectPropertiesReader propertiesReader = new TestObjectPropertiesReader();

				propertiesMap = propertiesReader.getPropertiesMap(testObjectDescription);

			}
			
			// For example, "Image Utility.verifyImageMatch".
			String title = "Image Utility." + operation;	
			
			node = new RunUnitOperationNodeImpl();
			node.setName(title);
			node.setHtmlDescription(description);
			node.setObjectType(objectType);

			node.setReportEventType(ReportEventType.Mix);
			node.setOperation(operation);
			
			
			// Technology and properties are set only when non-empty, so node defaults remain
			// otherwise.
			if(technology!=null && !technology.isEmpty())
			{		
				node.setTechnology(technology);
			}
						
			if(propertiesMap!=null && !propertiesMap.isEmpty())
			{
				node.setProperties(propertiesMap);
			}
			// Images are written under the generated report folder, and the node keeps only the
			// path string that ReportImageHandler returns.
			String outputFolder = ReportingProvider.getInstance().getInternalReporter().getRuntimeSettings().getGeneratedReportPath();
			
			if (firstImage != null){			
				String firstImagePath = ReportImageHandler.handleUserImage(firstImage, outputFolder);				
				node.getReportAdditionalData().put("FirstImage", firstImagePath);
			}
			
			if (secondImage != null){			
				String secondImagePath = ReportImageHandler.handleUserImage(secondImage, outputFolder);				
				node.getReportAdditionalData().put("SecondImage", secondImagePath);
			}

			return node;
		} catch (GeneralLeanFtException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Reached only after one of the caught exceptions.
		return super.createNodeFromEventArgs(args);		
	}

	@Override
	public void updateNodeFromEventArgs(RunUnitOperationNode node,
			TestObjectOperationEventArgs args) {

		// The base update runs first; every branch below appends to the description it leaves.
		super.updateNodeFromEventArgs(node, args);
		
		Object result = args.getResult();
		
		DefaultArgumentsPresenterFactory argsFactory = new DefaultArgumentsPresenterFactory();
		
		// Three outcomes: a comparison result, a location result, or anything else, which is
		// reported as a failure to find the image.
		if (result instanceof BitmapComparisonResultObject){
			
			BitmapComparisonResultObject resultObject = (BitmapComparisonResultObject)args.getResult();
			
			try{
				
				String outputFolder = ReportingProvider.getInstance().getInternalReporter().getRuntimeSettings().getGeneratedReportPath();
				
				boolean isMatch = resultObject.getImagesMatch();
				node.setStatus(isMatch ? Status.Passed : Status.Failed); // also when the difference image cannot be saved

				//add delta image in additional data
				String diffImage = resultObject.getEncodedBase64DifImage();	

				//check if there is a delta image
				if (diffImage != null && !diffImage.isEmpty()) {

					// The delta image is decoded and saved only when the Base64 string is
					// non-empty; a decode or save failure drops to the catch blocks, so the
					// checkpoint flag is not set.
					RenderedImage image = Base64ImageStringConverter
							.base64ToImage(diffImage);

					String deltaImagePath = ReportImageHandler.handleUserImage(image,outputFolder);
					node.getReportAdditionalData().put("DeltaImage", deltaImagePath);
				}
				// In both outcomes the same style block is appended before the result paragraph so
				// the report's ex-table classes render.
				if (isMatch){
					node.setStatus(Status.Passed);
					node.setHtmlDescription(node.getHtmlDescription() + "<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>" + "<p><div class=data-label>Result" +
							"</div>The test object matches the image</p>");
					//with zero tolerances the match is exact, so the images are not shown
					if(resultObject.getPixelTolerance()==0 && resultObject.getRgbTolerance()==0)
						removeBitmapData(node);
				}
				else{
					node.setStatus(Status.Failed);
					node.setHtmlDescription(node.getHtmlDescription() + "<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>" +"<p><div class=data-label>Result</div>" +
							"<font color='red'>The test object does not match the image</font></p>");					
				}

				// Marks the node as an image checkpoint result; each of the three branches sets
				// this flag.
				node.getReportAdditionalData().put("ImageBitmapCheckPointResult", true);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (GeneralLeanFtException e) {
				e.printStackTrace();
			}
			
		}else if (result instanceof BitmapFindLocationResultObject) {

			BitmapFindLocationResultObject findLocationResult = (BitmapFindLocationResultObject)result;

			if (findLocationResult != null){
				// With no presenter, the description is left unchanged but the node is still
				// marked Passed.
				ObjectValuePresenter presenter = argsFactory.getPresenter(result);
				if (presenter != null) {
						
					String description = node.getHtmlDescription() + "<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>";
					description += "<p><div class=data-label>Result</div> Image was located successfully";
					description += presenter.present(findLocationResult);
					description += "</p>";
					node.setHtmlDescription(description);
					
				}
				node.setStatus(Status.Passed);

				// Only a similarity of exactly 100 drops the stored images; any lower value keeps
				// them so the report can show both images.
				if (findLocationResult.getActualSimilarity() == 100){
					removeBitmapData(node);
				}
			}

			node.getReportAdditionalData().put("ImageBitmapCheckPointResult", true);
		}else{
			
			// A null result also lands here, so it counts as the image not being found.
			node.setStatus(Status.Failed);
			
			ObjectValuePresenter presenter = argsFactory.getPresenter(imageNotExistFailureString);

			String description = node.getHtmlDescription() + "<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>";
			description += "<p><div class=data-label>Result</div><font color='red'>";
			// Every &quot; entity is stripped from the presenter output, so the message appears
			// without quote marks.
			description += presenter.present(imageNotExistFailureString).replace("&quot;", "");
			description += "</font></p>";
			node.setHtmlDescription(description);
			removeBitmapData(node);

			node.getReportAdditionalData().put("ImageBitmapCheckPointResult", true);
		}
	}

	/**
	 * Deletes all three image entries; removing a key that is absent leaves the map unchanged.
	 */
	private void removeBitmapData(RunUnitOperationNode node) {

		node.getReportAdditionalData().remove("FirstImage");
		node.getReportAdditionalData().remove("SecondImage");
		
		if (node.getReportAdditionalData().containsKey("DeltaImage")){
			//if there is delta image also remove it.
			node.getReportAdditionalData().remove("DeltaImage");
		}

	}

	
}
