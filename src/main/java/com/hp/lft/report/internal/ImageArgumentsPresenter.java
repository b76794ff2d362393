/*
 * Both forms share getBase64. HTML embeds the base64 text in a data URI declared as PNG, and JSON
 * tags it as Image.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.HashMap;
import java.util.Map;

// Shows an image as an embedded picture
public class ImageArgumentsPresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		return String.format("<img src='data:image/png;base64,%s'/>", getBase64(value));
	}

	@Override
	public Object presentAsJson(Object value)
	{
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("type", ReportComplexArgsType.Image);
		jsonMap.put("value", getBase64(value));
		return jsonMap;
	}

	private String getBase64(Object value)
	{
		Image image = (Image) value;
		RenderedImage renderedImage;
		// A RenderedImage is used as it is; any other Image is first drawn into an ARGB buffer.
		if (image instanceof RenderedImage)
		{
			renderedImage = (RenderedImage) image;
		}
		else
		{
			// getWidth and getHeight return -1 while the size is unknown, and BufferedImage
			// rejects sides below 1, so max keeps each side at least 1, e.g. -1 by 30 becomes 1 by
			// 30.
			BufferedImage bufferedImage = new BufferedImage(Math.max(1, image.getWidth(null)),
					Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = bufferedImage.getGraphics();
			graphics.drawImage(image, 0, 0, null);
			graphics.dispose();
			renderedImage = bufferedImage;
		}
		try
		{
			return Base64ImageStringConverter.imageToBase64(renderedImage);
		}
		catch (GeneralLeanFtException e)
		{
			// If the conversion fails, the result is an empty string, so the picture has no data
			// instead of the report failing.
			return "";
		}
	}
}
