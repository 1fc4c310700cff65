// Stand-in for the node's configuration: its id is the setting SELF_ID.
package imagemed.dotcom;

import imagemed.imsession.IMEnvBase;

public class DotcomConfig
{
	public static String selfId()
	{
		return (IMEnvBase.getEnv("SELF_ID"));
	}
}
