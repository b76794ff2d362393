/*
 * Static helpers for the report code: case-insensitive map lookup, repeated trimming and XML
 * escaping of text, writing a DOM document to a file, and file and directory work in the nested Io
 * class. The nested ObjectParsing class renders SDK property values as Java-like source text, such
 * as quoted strings, enum names and builder chains. The helpers keep no state between calls, so
 * they can be called in any order. Only disableViewLastRunResultsMenuItem reaches outside the
 * process's files, through a ConfigurationService.
 */
package com.hp.lft.report.internal;

import com.hp.lft.common.ConfigurationService;
import com.hp.lft.report.ReportException;
import com.hp.lft.report.ReportParameter;
import com.hp.lft.sdk.RegExpProperty;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.internal.EnumFlagConvertor;
import com.hp.lft.sdk.internal.GroupedProperty;
import com.hp.lft.sdk.internal.TestObjectBase;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class ReportUtils
{
	/**
	 * Returns null both when o is of another type and when o is null, because isInstance(null) is
	 * false; callers test the result for null instead of catching ClassCastException.
	 */
	public static <T> T as(Class<T> clazz, Object o) {
		return clazz.isInstance(o) ? clazz.cast(o) : null;
	}

	public static boolean isNullOrEmpty(String s) {
		return ((s == null) || s.isEmpty());
	}

    /**
     * Node timing goes through here: RunUnitNodeBaseImpl stamps its start time with it, and
     * RunUnitNodeImpl.closeLevel subtracts that start from a second call.
     */
    public static Date getCurrentDateTime()
    {
        return new Date();
    }

    /**
     * Scans the entries in iteration order and returns the first whose key matches ignoring case,
     * so with both "Name" and "NAME" present the winner depends on the map's order; returns "" for
     * a null or empty map, a null key or no match.
     */
    public static String getValueFromMap(Map<String, String> map, String key) {

        String result = "";

        if(map != null && map.size() > 0) {

            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
               Map.Entry<String, String> entry = it.next();

               if(entry.getKey().equalsIgnoreCase(key)) {
                   // A key stored with a null value still yields null here, which is why
                   // getNotNullValueFromMap exists.
                   result = entry.getValue();
                   break;
               }
            }
        }
        return result;
    }

    public static String getNotNullValueFromMap(Map<String, String> map, String key) {
        String value = getValueFromMap(map, key);
        if(value == null)
        {
            return "";
        }
        else
        {
            return value;
        }

    }


    /**
     * The obj == null branch and the cast both leave null for a null obj; a non-Map obj makes the
     * erased cast throw ClassCastException, which the catch turns into null, but element types are
     * never checked.
     */
    @SuppressWarnings("unchecked")
	public static <T> Map<String,T> castToMap(Object obj, Map<String, T> map) {
        Map<String, T> result = null;
        if(obj == null) {
            result = null;
        }
        try {
            result = (Map<String,T>)obj;
        }
        catch(Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Overwrites the file at xmlFilePath with the serialized document; any transformer setup or
     * write failure is rethrown as ReportException carrying the path and the cause.
     */
    public static void saveXml(Document doc, String xmlFilePath)
    throws ReportException
    {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            // No XML declaration is written, and nested elements go on separate lines.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Apache-specific output property that sets the indent width to 4 spaces; a
            // transformer that does not know it keeps its own width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            Source source = new DOMSource(doc);
            Result result = new StreamResult(new File(xmlFilePath));
            transformer.transform(source, result);
        } catch (TransformerFactoryConfigurationError | TransformerException e) {
            String errorMsg = String.format("Transformation error in saving report XML to file %s : %s", xmlFilePath, e.getMessage());
            throw new ReportException(errorMsg, e);
        }
    }


    /**
     * Puts the delimiter only between values: join(", ", [a, b, c]) gives "a, b, c", an empty
     * collection gives "", and a null element is appended as "null".
     */
    public static String join(String delimiter, Collection<String> values) {

        StringBuilder sb = new StringBuilder();
        boolean firstPrinted = false;
        for(String val : values)
        {
            if (!firstPrinted)
            {
                firstPrinted = true;
            }
            else
            {
                sb.append(delimiter);
            }

            sb.append(val);
        }

        return sb.toString();
    }

    /**
     * Trims whitespace, then strips one occurrence of value from each end per call and recurses
     * while the text still changes. Example with "-": "  --a--  " becomes "-a-" on the first pass,
     * "a" on the second, and the third pass returns "a" unchanged.
     */
    public static String trim(String source, String value)
    {
        String result = source.trim();
        if(result.startsWith(value))
        {
            result = result.substring(value.length());
        }
        if(result.endsWith(value))
        {
            result = result.substring(0, result.length() - value.length());
        }
        // Recursion stops once a pass leaves the text equal to its input, so input without
        // whitespace or value at either end returns after one call.
        if(!result.equals(source))
        {
            result = trim(result, value);
        }
        return result;
    }

    /**
     * Same repeated stripping as trim with "[" at the start and "]" at the end, each side on its
     * own: "[[x]]" gives "x" and the unbalanced "[x" also gives "x".
     */
    public static String trimBrackets(String source)
    {
        String result = source.trim();
        if(result.startsWith("["))
        {
            result = result.substring(1);
        }
        if(result.endsWith("]"))
        {
            result = result.substring(0, result.length() - 1);
        }
        if(!result.equals(source))
        {
            result = trimBrackets(result);
        }
        return result;
    }

    /**
     * Null-safe equality: two nulls are equal, since the reference check catches them first, and
     * exactly one null is unequal.
     */
    public static boolean areStringsEqual(String valA, String valB)
    {
        if(valA == valB)
        {
            return true;
        }
        else if(valA == null)
        {
            return valB == null;
        }
        else
        {
            return valA.equals(valB);
        }
    }

    /**
     * Null or empty input gives "". Escapes < > " ' as entities, drops backspace (char 8) and
     * writes characters above 0x7e as decimal references, so "a<é" becomes "a&lt;&#233;".
     */
    public static String xmlEscapeText(String t)
    {
        if(isNullOrEmpty(t)){
            return "";
        }
        // The class holds the five markup characters plus the backspace character, the one the
        // switch drops.
        Pattern pattern = Pattern.compile("[<>&\"'\b]");
        Matcher matcher = pattern.matcher(t);

        // When none of those characters occur, the text comes back as it is, without scanning char
        // by char.
        if (!matcher.find())
            return t;

        StringBuilder out = new StringBuilder();

        for(int i=0,N=t.length(); i<N; ++i) {
            char c = t.charAt(i);
            switch(c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                // An ampersand already starting &amp; &lt; &gt; &quot; or &apos; is copied as is,
                // so escaped text is not escaped twice: "&amp;" stays "&amp;", while "a & b"
                // becomes "a &amp; b".
                case '&': {
                    String subStr = t.substring(i);
                    if (subStr.startsWith("&amp;") || subStr.startsWith("&lt;") || subStr.startsWith("&gt;") ||
                            subStr.startsWith("&quot;") || subStr.startsWith("&apos;"))
                        out.append("&");
                    else
                        out.append("&amp;");
                    break;
                }
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;

                // Filter special characters
                case 8 : break;
                default:
                    if(c > 0x7e) {
                        // a character outside the basic plane is one reference, not one for each surrogate half
                        int codePoint = t.codePointAt(i);
                        out.append("&#" + codePoint + ";");
                        // Skips the low surrogate of a pair: charCount is 2 there, so i moves one
                        // extra place and the loop's ++i lands after the pair.
                        i += Character.charCount(codePoint) - 1;
                    } else {
                        out.append(c);
                    }
            }
        }

        return out.toString();
    }

    /**
     * The test object must be a TestObjectBase, or the cast throws ClassCastException; the same
     * holds for getLeanFtTypeFromTestObject.
     */
    public static String getTechnologyFromTestObject(TestObject testObject) {
        return ((TestObjectBase)testObject).getTechnologyName();
    }

    public static String getLeanFtTypeFromTestObject(TestObject testObject) {
        return ((TestObjectBase)testObject).getLeanFtTypeName();
    }

    // Creates a deep copy of a RenderedImage
    static RenderedImage deepCopy(RenderedImage bi)
    {
        final ColorModel cm = bi.getColorModel();
        final boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // copyData(null) makes a new raster holding a copy of all pixels, so the result shares no
        // pixel data with the source; image properties are not carried over.
        final WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }


    /**
     * Thin wrappers over java.io.File that take and return path strings.
     */
    public static class Io {

    	/**
    	 * Resolves relativePath under rootPath with the platform separator, for example "out" and
    	 * "img/a.png" giving "out/img/a.png" on Unix.
    	 */
    	public static String pathCombine(String rootPath, String relativePath)
        {
            File root = new File(rootPath);
            File file = new File(root, relativePath);
            return file.getPath();
        }

        public static boolean fileExists(String filePath)
        {
            File file = new File(filePath);
            return file.exists();
        }

        public static boolean directoryExists(String directoryPath)
        {
            File file = new File(directoryPath);
            return file.isDirectory();
        }

        /**
         * mkdirs also creates missing parent directories; its boolean result is ignored, so a
         * failed creation is silent.
         */
        public static void createDirectory(String directoryPath)
        {
            File file = new File(directoryPath);
            file.mkdirs();
        }

        public static void deleteDirectory(String path)
        {
            File file = new File(path);
            deleteDirectory(file);
        }

        /**
         * Deletes depth-first, because File.delete fails on a non-empty directory; listFiles
         * returns null for a plain file or an unreadable path, and then only the path itself is
         * deleted. Failed deletes are ignored.
         */
        public static void deleteDirectory(File path)
        {
            File[] files = path.listFiles();
            if(files != null) {
                for(File f: files) {
                    if(f.isDirectory()) {
                        deleteDirectory(f);
                    } else {
                        f.delete();
                    }
                }
            }
            path.delete();
        }

        /**
         * The canonical path resolves "." and ".." and symbolic links; when that raises
         * IOException, the plain absolute path is used instead.
         */
        public static String getAbsolutePath(String path)
        {
            File file = new File(path);
            String ret = null;
            try {
                ret = file.getCanonicalPath();
            }
            catch(IOException e1) {
                ret = file.getAbsolutePath();
            }
            return ret;
        }

        public static String getParentDirectoryPath(String filePath)
        {
            File file = new File(filePath);
            String result = file.getParent();
            // getParent is null for a bare name such as "report.xml"; its absolute form then gives
            // the working directory as the parent.
            if(isNullOrEmpty(result))
            {
                result = file.getAbsoluteFile().getParent();
            }
            return result;
        }

        /**
         * Like getAbsolutePath, except that on IOException the input string is returned unchanged
         * rather than made absolute.
         */
        public static String replaceToAbsolutePath(String constructedPath)
        {
            File file = new File(constructedPath);
            String ret = null;
            try {
                ret = file.getCanonicalPath();
            }
            catch(IOException e) {
                ret = constructedPath;
            }
            return ret;
        }

        /**
         * Returns null for a null or empty path and also when ImageIO has no reader for the file's
         * format; only a read failure becomes ReportException.
         */
        public static RenderedImage getImage(String imagePath) throws ReportException
        {
            RenderedImage image = null;
            try {
            	if(!isNullOrEmpty(imagePath))
            	{
            		image = ImageIO.read(new File(imagePath));
            	}
                return image;
            } catch (IOException ex) {
                String message = String.format("Image file is not found: %s", imagePath);
                throw new ReportException(message, ex);
            }
        }

    }

    public static void disableViewLastRunResultsMenuItem()
    {
    	// Passes the text "LastReportPath" to removeUserConfigurationEntryContainingValueInKey on
    	// a new ConfigurationService instance.
    	new ConfigurationService().removeUserConfigurationEntryContainingValueInKey("LastReportPath");
    }

    /**
     * Renders property values as Java-like text for the report, such as "pkg.Color.RED",
     * "RegExp(\"a.*\")" or "new pkg.Group().setX(1)".
     */
    public static class ObjectParsing {
        /**
         * The value must be non-null, since getClass is called on it. The EnumSet test comes
         * before the Collection test because an EnumSet is also a Collection and would otherwise
         * print as a list.
         */
        static String getObjectValueAsString(Object value)
        {
            if (value instanceof EnumSet)
            {
                // convert value to long
                long valueAsLong = EnumFlagConvertor.longFromEnumSet((EnumSet<?>)value);
                // the enum type, from a constant of the set or, for an empty set, of its complement
                EnumSet<?> constants = ((EnumSet<?>)value).isEmpty() ? EnumSet.complementOf((EnumSet)value) : (EnumSet<?>)value;
                // Gives, for example, "(pkg.Flag)5" for a set whose flags convert to 5; an empty
                // set of an enum with no constants falls back to the EnumSet implementation's
                // class name.
                String typeName = constants.isEmpty() ? value.getClass().getName() : constants.iterator().next().getDeclaringClass().getName();
                return String.format("(%s)%s", typeName, Long.toString(valueAsLong));
            }
            else if(value.getClass().isEnum())
            {
                // Uses toString, so an enum that overrides toString prints that text after the
                // type name.
                return value.getClass().getName() + "." + value.toString();
            }
            else if(value instanceof GroupedProperty)
            {
                return getGroupPropertyValueAsString((GroupedProperty)value);
            }
            else if(value instanceof Map<?, ?>)
            {
            	return getMapPropertyValueAsString((Map<?, ?>)value);
            }
            else if(value instanceof Collection<?>)
            {
            	return getPropertyCollectionValueAsString((Collection<?>) value);
            }

            // A RegExpProperty reaches here and is reduced to its quoted pattern, then wrapped
            // below as RegExp("...").
            String stringValue = getSimpleValueAsString(value);
            if(value instanceof RegExpProperty)
            {
                return String.format("RegExp(%s)", stringValue);
            }

            return stringValue;
        }

        /**
         * Builds a constructor call followed by one setter call per non-null inner property, in
         * the map's iteration order, for example new pkg.G().setX(1).setY("a"). With no inner
         * properties only the constructor call is returned.
         */
        private static String getGroupPropertyValueAsString(GroupedProperty group)
        {
            Map<String, Object> innerProperties = group.getProperties();

            StringBuilder sb = new StringBuilder();
            sb.append(String.format("new %s()", group.getClass().getName()));
            if(innerProperties == null || innerProperties.isEmpty())
            {
                return sb.toString();
            }

            for(Map.Entry<String, Object> property : innerProperties.entrySet())
            {
                Object value = property.getValue();
                if(value == null) {
                    continue;
                }

                // Inner values go through getSimpleValueAsString, so a nested collection or map
                // prints via String.valueOf rather than in braces.
                sb.append(String.format(".set%s(%s)", property.getKey(), getSimpleValueAsString(value)));
            }

            return sb.toString();
        }

		/**
		 * Returns null, not "{  }", for an empty collection; otherwise elements are separated by "
		 * , ", as in { "a" , 2 }.
		 */
		private static String getPropertyCollectionValueAsString(Collection<?> value) 
		{
			if(value == null || value.isEmpty()) {
				return null;
            }
			
			StringBuilder  sb = new StringBuilder();
			sb.append("{ ");
			boolean firstPrinted = false;
			for (Object obj : value){
				if(!firstPrinted){
					firstPrinted = true;
				}
                else {
                	sb.append(" , ");
                }
                sb.append(getSimpleValueAsString(obj));
			}
			sb.append(" }");
			
			return sb.toString();
		}
		
		/**
		 * Each entry becomes {key , value} with the key's toString quoted as a string, for example
		 * { {"k" , 1} , {"j" , true} }; an empty map returns null.
		 */
		private static String getMapPropertyValueAsString(Map<?, ?> value) 
		{
			if(value == null || value.isEmpty()) {
				return null;
            }
			
			StringBuilder  sb = new StringBuilder();
			sb.append("{ ");
			boolean firstPrinted = false;
			for (Object key : value.keySet()){
				if(!firstPrinted){
					firstPrinted = true;
				}
                else {
                	sb.append(" , ");
                }	
				sb.append(String.format("{%s , %s}", getSimpleValueAsString(key.toString()), getSimpleValueAsString(value.get(key))));
			}
			sb.append(" }");
			
			return sb.toString();
		}

        /**
         * Strings are quoted with inner double quotes backslash-escaped, so He said "hi" becomes
         * "He said \"hi\""; a RegExpProperty is rendered as its pattern.
         */
        private static String getSimpleValueAsString(Object value)
        {
            String str = as(String.class, value);
            if(str != null)
            {
                if(str.isEmpty())
                {
                    return "\"\"";
                }

                return "\"" + str.replace("\"", "\\\"") + "\"";
            }

            RegExpProperty regExp = as(RegExpProperty.class, value);
            if(regExp != null)
            {
                return getSimpleValueAsString(regExp.getPattern());
            }

            if (value instanceof Boolean)
            {
                return ((Boolean)value) ? "true" : "false";
            }
            else if (value instanceof Integer)
            {
                return Integer.toString((Integer)value);
            }
            else if (value instanceof Double)
            {
                return Double.toString((Double)value);
            }

            // Any other type uses its toString, and null gives "null".
            return String.valueOf(value);
        }
    }

	/**
	 * Names the values by 1-based position, so {5, "x"} becomes arg1=5 and arg2="x"; null input
	 * returns null and an empty array returns an empty array.
	 */
	public static ReportParameter[] argumentsToReportParameters(Object[] parametersValues) 
	{
		if(parametersValues == null) {
			return null;
		}
		
		ReportParameter[] reportParams = new ReportParameter[parametersValues.length];
		
		for(int i = 0; i < parametersValues.length; i++ ) {
			reportParams[i] = new ReportParameter(String.format("arg%s", i+1), parametersValues[i]);
		}
		
		return reportParams;
	}
}
