// Stand-in for the repositories: CACHE's mounts are the setting CACHE_ROOT, separated by ':'.
package imagemed.repohandler;

import imagemed.imsession.IMEnvBase;

public enum Repository
{
	CACHE;

	String[] getMounts()
	{
		return (IMEnvBase.getEnv("CACHE_ROOT").split(":"));
	}
}
