// Stand-in for the shared helpers: logging to standard error and file removal.
package imagemed.util;

import java.io.File;
import java.util.Arrays;

public class Helper
{
	public static void DEBUG(String message)
	{
		System.err.println("DEBUG " + message);
	}

	public static void INFOLOG(String message)
	{
		System.err.println("INFO " + message);
	}

	public static void ERRORLOG(String message)
	{
		System.err.println("ERROR " + message);
	}

	public static void defaultCatch(Throwable th)
	{
		System.err.println("ERROR " + th);
	}

	public static String toString(String[] values)
	{
		return (Arrays.toString(values));
	}

	public static void removeDirectoryRecursively(String dir, boolean removeSelf)
	{
		File[] children = new File(dir).listFiles();
		for (File child : (children == null) ? new File[0] : children) removeDirectoryRecursively(child.getPath(), true);
		if (removeSelf) new File(dir).delete();
	}
}
