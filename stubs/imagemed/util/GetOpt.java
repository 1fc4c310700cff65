// Stand-in for the option parser; it hands on to GNU getopt.
package imagemed.util;

import gnu.getopt.Getopt;

public class GetOpt
{
	private final Getopt m_getopt;
	private int m_error = 0;

	public GetOpt(String[] argv, String optString)
	{
		m_getopt = new Getopt("taskd", argv, optString);
	}

	public String getNextOption()
	{
		int c = m_getopt.getopt();
		if (c == '?') m_error++;
		return ((c == -1) ? null : String.valueOf((char) c));
	}

	public String getArgument()
	{
		return (m_getopt.getOptarg());
	}

	public int getError()
	{
		return (m_error);
	}
}
