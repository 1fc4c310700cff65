// Stand-in for the system logger: it writes to standard error.
package imagemed.util;

public class Syslog
{
	private final String m_name;

	public Syslog(String name, int option, String facility)
	{
		m_name = name;
	}

	public void syslog(int level, String message)
	{
		System.err.println(m_name + "[" + level + "]: " + message);
	}
}
