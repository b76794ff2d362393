/*
 * Writes a CSS file whose rules embed PNG icons from the /icons/ classpath folder as base64 data
 * URLs, one 16 by 16 pixel class per icon key. build gathers the requested keys plus two verify
 * icons, getEmbeddedIconStyle loads and encodes each resource, and Utils writes the joined rules
 * to the given path.
 */
package com.hp.lft.reportbuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class CSSBuilder {
	
	static CSSBuilder cssBuilder= null;
	
	static CSSBuilder getCssBuilderInstance() {
		return cssBuilder  == null ? new CSSBuilder() : cssBuilder;
	}
	
	static String iconsFolder = "/icons/";
	
	public void build(String cssFilePath, Set<String> iconSet) throws Exception {
		try
		{
			StringBuilder sb = new StringBuilder();
	
			if(iconSet == null) iconSet = new HashSet<String>();
			
			// These two keys are always included, and since a Set is used, a caller who already
			// requested them still gets each rule once. A non-null caller's set is modified in
			// place.
			iconSet.add("VerifySuccess");
			iconSet.add("VerifyFailure");
			
			for(String item : iconSet)
			{
				sb.append(getEmbeddedIconStyle(item));
			}
			
			Utils.getUtilsInstance().generateFile(cssFilePath, sb.toString());
		}
		catch (FileNotFoundException | UnsupportedEncodingException ex)
		{
			throw new Exception("Saving css file failed");
		}
	}

	String getEmbeddedIconStyle(String iconKey) throws IOException
	{
		if (iconKey == null)
			return "";
		
		try(InputStream is = ReportBuilder.class.getResourceAsStream(iconsFolder + iconKey + ".png"))
		{
			// A key with no matching resource, or an empty one, contributes an empty string, so
			// the CSS simply lacks that class.
			if(is == null)
				return "";
			final byte[] resourceAsByteArray = getBytes(is);
			if (resourceAsByteArray == null || resourceAsByteArray.length == 0)
				return "";
		
			final String iconBase64Str = base64Encode(resourceAsByteArray);
			return getEmbeddedIconCssStyle(iconKey, iconBase64Str);
		}
		
	}

	private String getEmbeddedIconCssStyle(String iconKey, String iconBase64Str) {
		return String.format(".c-icon-%s{width:%spx;height:%spx;background-image:url('data:image/png;base64,%s');}", iconKey, 16, 16,  iconBase64Str);
	}

	private String base64Encode(byte[] byteArray) {

		final Base64 base64 = new Base64();
		return (base64.encodeAsString(byteArray));
	}
		
	byte[] getBytes(InputStream is) throws IOException {


		int size = 1024;
		int len;
		byte[] buf;

		if (is instanceof ByteArrayInputStream)
		{
			size = is.available();
			buf = new byte[size];
			is.read(buf, 0, size);
		}
		else
		{
			try(ByteArrayOutputStream bos = new ByteArrayOutputStream())
			{
				buf = new byte[size];
				while ((len = is.read(buf, 0, size)) != -1)
					bos.write(buf, 0, len);
	
				buf = bos.toByteArray();
			}
		}
        return buf;
	}

}
