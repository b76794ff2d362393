package com.hp.lft.reportbuilder;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds chart JSON from vitals files. Each line is split on whitespace as type, value and a
 * millisecond timestamp.
 */
public class DeviceVitalsGraph
{
	private File vitalsDirectory;

	private static String[] colors = new String[] {"#003366","#660033","#99ffcc","#6699ff","#336699","#ccff33","#0099cc","#33cccc","#669999","#66ffff","#cc00ff","#00ff99","#333399","#666699","#0000ff","#66ffff","#00ff00","#ccccff","#ff66ff","#ffcc99","#ffde00","#999966","#ff3300","#993333","#009999","#ff9900","#666633","#990099","#9933ff","#66ff99","#ffcc00","#ffccff","#003300"};
	/**
	 * Static, so colors continue across instances and calls. Starting at -1 makes the first color
	 * index 0.
	 */
	private static int colorIndex = -1;

	public DeviceVitalsGraph(File vitalsDirectory)
	{
		this.vitalsDirectory = vitalsDirectory;
	}

	public String getMonitorDataAsJson()
	{
		File[] files = selectFiles(vitalsDirectory.listFiles());
		MonitorData monitorData = new MonitorData("Mobile Device Vitals");

		// Taken from the first line read and shared by all files, so every x value is seconds
		// since that moment.
		Long startReplayTime = null;

		for (File file : files)
		{
			List<RunResult> dataArrays = new ArrayList<RunResult>();
			
			RunResult cpu = new RunResult("CPU (in %)");
			RunResult memory = new RunResult("Memory (in KB)");
			RunResult freeMemory = new RunResult("Free Memory (in KB)");
			RunResult totalMemory = new RunResult("Total Memory (in KB)");
		
			dataArrays.add(cpu);
			dataArrays.add(memory);
			dataArrays.add(freeMemory);
			dataArrays.add(totalMemory);
			
			try(BufferedReader reader = new BufferedReader(new FileReader(file)))
			{
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					String[] tokens = line.split("\\s");
					// Every line needs at least three tokens, or indexing throws.
					if (startReplayTime == null)
					{
						startReplayTime = Long.parseLong(tokens[2]);
						monitorData.setStartReplayTime(startReplayTime);
					}
	
					switch (tokens[0].toLowerCase())
					{  //event type
	
						case "cpu":
							cpu.values.add(createMonitorCoordinate(tokens[2], tokens[1], startReplayTime));
							break;
						case "memory":
							memory.values.add(createMonitorCoordinate(tokens[2], tokens[1], startReplayTime));
							break;
						case "freememory":
							freeMemory.values.add(createMonitorCoordinate(tokens[2], tokens[1], startReplayTime));
							break;
						case "totalmemory":
							totalMemory.values.add(createMonitorCoordinate(tokens[2], tokens[1], startReplayTime));
							break;
						// Unknown event types are ignored.
						default:
					}
				}
			}
			catch (IOException ioe)
			{
				// An I/O error is only logged; values read before it are still charted.
				System.err.format("IOException: %s%n", ioe);
			}

			for (RunResult data : dataArrays)
			{
				// Empty series are skipped, which also keeps Collections.max from throwing on an
				// empty list.
				if (data.values.size() > 0)
				{
					// The device name prefixes the key only when more than one file is charted.
					String fileName = (files.length > 1) ? file.getName() : null ;
					processData(data, monitorData, getNextColor(), fileName);
				}
			}
		}

		Gson gsonParser = new Gson();

		return gsonParser.toJson(monitorData);
	}

	//If there are multiple files select only the latest file for each device
	private File[] selectFiles(File[] files)
	{
		Map<String,File> devices = new HashMap<String,File>();

		File[] sortedFiles = sortFilesByName(files);

		for (File file : sortedFiles)
		{
			String deviceName = getDeviceNameFromFileName(file.getName());
			// Later names overwrite earlier ones, so the file with the greatest name for each
			// device wins. Result order follows the HashMap.
			devices.put(deviceName, file);
		}

		return devices.values().toArray(new File[]{});
	}

	//sort files so that later versions will override earlier ones as a way of selecting files
	private File[] sortFilesByName(File[] files)
	{
		// Sorts a copy so the caller's array is left unchanged.
		File[] arr = Arrays.copyOf(files, files.length);
       Arrays.sort(arr, new Comparator<File>() {
           @Override
           public int compare(File o1, File o2) {
               return o1.getName().compareToIgnoreCase(o2.getName());
           }
       });
       return arr; 
	}

	private MonitorCoordinate createMonitorCoordinate(String timeStamp, String value, long startTime)
	{
		// Integer division: a timestamp 12500 ms after the start gives x = 12.
		return new MonitorCoordinate( (Long.parseLong(timeStamp)-startTime)/1000, Double.parseDouble(value));
	}

	private static String getNextColor()
	{
		// Wraps to the first color after the last one.
		colorIndex = ++colorIndex % colors.length;

		return colors[colorIndex];
	}

	private String getDeviceNameFromFileName(String fileName)
	{
		// The name must contain "_vitals_", otherwise substring throws. "dev1_vitals_2.txt" gives
		// "dev1".
		return fileName.substring(0, fileName.indexOf("_vitals_"));
	}
	
	private double getMaxValue(List<MonitorCoordinate> coordinates)
	{
		List<Double> list = new ArrayList<Double>();
	
		for (int i = 0; i < coordinates.size(); i++)
		{
			list.add(coordinates.get(i).y);
		}
	
		return Collections.max(list);
	}

	private int getNormalizationExponent(double maxValue)
	{
		maxValue = (maxValue != 0) ? maxValue : 10;
		// A max of 0 counts as 10. A max of 5000 gives log 3 and exponent 2, so values are divided
		// by 100. A max from 10 to 99 gives 0. A max of 5 gives -1, so values are multiplied by
		// 10.
		return ((int) Math.log10(maxValue) != 1) ? (int) Math.log10(maxValue) - 1 : 0;
	}

	private void normalizeYaxis(List<MonitorCoordinate> list, int exponent)
	{
		for (int i = 0; i < list.size(); i++)
		{
			list.get(i).y = list.get(i).y * Math.pow(10, -exponent);
		}
	}

	private void processData(RunResult runResult, MonitorData monitorData, String color, String fileName)
	{
		int exponent = getNormalizationExponent(getMaxValue(runResult.values));
		normalizeYaxis(runResult.values, exponent); //we always want to do this so that we can get the scale of the data right

		runResult.color = color;

		if (fileName == null)
		{
			runResult.key = getKeySuffix(runResult, exponent);
		} 
		else
		{
			runResult.key = getDeviceNameFromFileName(fileName).concat(" ").concat(getKeySuffix(runResult, exponent));
		}

		monitorData.runResults.add(runResult);
	}

	private String getKeySuffix(RunResult runResult, int exponent)
	{
        // A memory max of 250000 gives exponent 4 and the key "Memory (in KB) *1.0E-4".
        return runResult.name.concat(" *").concat(String.valueOf(Math.pow(10, -exponent)));
	}
	
	class MonitorCoordinate
	{
		double x;
		double y;
	
		MonitorCoordinate(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
	
	class RunResult
	{
	
		String key;
		List<MonitorCoordinate> values;
		String color;
	
		/**
		 * Transient fields are left out of the Gson output.
		 */
		transient  String name; //won't be serialized by Gson
	
		RunResult(String name)
		{
	
			this.name = name;
			this.values = new ArrayList<MonitorCoordinate>();
		}
	}
	
	class MonitorData
	{
		String application;
		String startReplayTime;
		List<RunResult> runResults;
	
		MonitorData(String application)
		{
	
			this.application = application;
			this.runResults  = new ArrayList<RunResult>();
		}
	
		void setStartReplayTime(long startReplayTime)
		{
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The millisecond start time is shown as a GMT date and time.
			this.startReplayTime = df.format(new Date(startReplayTime));
		}
	}
}
