// Stand-in for the preserver that puts back a study folder's modification time on close.
package imagemed.repohandler;

import imagemed.exception.IMMultipleMountException;

import java.io.File;

public class ResourceTimePreserver implements AutoCloseable
{
	private final String m_location;
	private final long m_time;

	public ResourceTimePreserver(Repository repo, String study) throws IMMultipleMountException
	{
		m_location = StudyRepositoryWrapper.getLocation(repo, study);
		m_time = (m_location == null) ? 0 : new File(m_location).lastModified();
	}

	public String getLocation()
	{
		return (m_location);
	}

	@Override
	public void close()
	{
		if (m_location != null) new File(m_location).setLastModified(m_time);
	}
}
