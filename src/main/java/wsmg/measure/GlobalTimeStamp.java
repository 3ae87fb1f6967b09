package wsmg.measure;

/**
 * Static and process-wide.
 */
public class GlobalTimeStamp {
	public static long startTime;
	public static long endTime;
}
