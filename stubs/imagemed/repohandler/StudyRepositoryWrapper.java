// Stand-in for the lookup of a study's folder in a repository.
package imagemed.repohandler;

import imagemed.exception.IMMultipleMountException;

import java.io.File;

public class StudyRepositoryWrapper
{
	public static String getLocation(Repository repo, String study) throws IMMultipleMountException
	{
		String location = null;
		for (String mount : repo.getMounts())
		{
			File dir = new File(mount, study);
			if (!dir.isDirectory()) continue;
			if (location != null) throw new IMMultipleMountException("Study " + study + " is on " + location + " and " + dir);
			location = dir.getPath();
		}
		return (location);
	}
}
