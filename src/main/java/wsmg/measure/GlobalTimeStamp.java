package wsmg.measure;

/**
 * Static and process-wide. Nothing shown here assigns these fields.
 */
public class GlobalTimeStamp {
	public static long startTime;
	public static long endTime;
}
