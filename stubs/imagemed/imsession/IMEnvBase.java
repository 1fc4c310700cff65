// Stand-in for the session environment: settings come from the process environment.
package imagemed.imsession;

public class IMEnvBase
{
	public static String getEnv(String name)
	{
		return (System.getenv(name));
	}
}
