package com.hp.lft.report;

import com.hp.lft.report.internal.ReportUtils;

import java.awt.image.RenderedImage;
import java.util.Map;

/**
 * Represents an object that holds additional information to be part of the report.<br>
 * Can be used with reporter.reportEventWithInfo(String title, ReportAdditionalInfo info)
 * to report multiple information type at once
 */
public class ReportAdditionalInfo {

	/**
	 * Every field starts as null, and each getter returns null until its setter is called.
	 */
	private String description;
	private Status status;
	private Throwable throwable;
	private RenderedImage image;
	private String imagePath;
	private Map<String, Object> additionalData;

	/**
	 * Adds an event description, which is the event primary information
	 * @param description - The event description as string
	 * return this object, used for chaining calls
	 */
	public ReportAdditionalInfo setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Sets the status of the reporting event
	 * @param status - The status of the report event
	 * return this object, used for chaining calls
	 */
	public ReportAdditionalInfo setStatus(Status status) {
		this.status = status;
		return this;
	}

	/**
	 * Sets an exception to be reported with the event
	 * @param throwable - The Throwable object of the exception
	 * return this object, used for chaining calls
	 */
	public ReportAdditionalInfo setException(Throwable throwable) {
		this.throwable = throwable;
		return this;
	}

	/**
	 * Adds an image to accompany the reported event.<br>
	 * <b>This method is mutually exclusive with setImagePath. You must set only one of them</b>
	 * @param image - The image to be reported, as an Image object
	 * @throws ReportException - if setImagePath is already set
	 * return this object, used for chaining calls
	 */
	public ReportAdditionalInfo setImage(RenderedImage image) throws ReportException { //May override existing data
		// Whichever of image and imagePath is set first to a non-null value blocks the other
		// setter. Setting the same one twice just overwrites it.
		if(this.imagePath != null)
			throw new ReportException("setImage is mutually exclusive with setImagePath. You must set only one of them.");

		this.image = image;
		return this;
	}

	/**
	 * Adds an image to accompany the reported event.<br>
	 * <b>This method is mutually exclusive with setImage. You must set only one of them</b>
	 * @param imagePath - Path to the image to be reported
	 * @throws ReportException - if setImage is already set
	 */
	public ReportAdditionalInfo setImagePath(String imagePath) throws ReportException {
		if(this.image != null)
			throw new ReportException("setImagePath is mutually exclusive with setImage. You must set only one of them.");

		this.imagePath = imagePath;
		return this;
	}

	/**
	 * Adds meta-data to accompany the reported event.<br>
	 * The meta-data is a mapping between User-Defined string titles
	 * to objects the user wants to report with the event
	 * @param additionalData - A {@link Map} of title-value mappings to be added to the reported event
	 * return this object, used for chaining calls
	 */
	public ReportAdditionalInfo setData(Map<String, Object> additionalData) { //May override existing data
		// The map reference itself is stored, so later changes to the caller's map show up here.
		this.additionalData = additionalData;
		return this;
	}

	/**
	 * Gets the description of the event 
	 * @return the event description as string or null if was not set
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets the meta-data objects mapped to string titles of the event 
	 * @return Map of meta-data to be reported with event or null if was not set
	 */
	public Map<String, Object> getData() {
		return additionalData;
	}
	
	/**
	 * Gets the status of the event
	 * @return a {@link Status} Enum object or null if was not set
	 */
	public Status getStatus() {
		return status;
	}
	
	/**
	 * Gets the {@link Throwable} object set to be reported with the event
	 * @return A {@link Throwable} object representing an exception to be reported
	 */
	public Throwable getException() {
		return throwable;
	}
	
	/**
	 * Gets the {@link RenderedImage} object set to be reported with the event,
	 * loading it from the image path when only the path was set
	 * @return A {@link RenderedImage} object to be reported
	 */
	public RenderedImage getImage() throws ReportException{
		// A path-only image is loaded on every call and never cached in the image field. Each call
		// reads the file again.
		if(image == null && imagePath != null)
			return ReportUtils.Io.getImage(imagePath);
		
		return image;
	}
	
	/**
	 * Gets the path to the image that will be reported with the event.
	 * @return The path to the image as a string
	 */
	public String getImagePath() throws ReportException{
		return imagePath;
	}
}
