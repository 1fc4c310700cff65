// Stand-in for the registration database's enumerations.
package imagemed.types.enumeration;

public class IMTypeps
{
	// A study's preparing status, stored as its rank.
	public enum PsValue
	{
		FROZEN, COLD, COOKING;

		public int getDbValue()
		{
			return (ordinal());
		}
	}
}
