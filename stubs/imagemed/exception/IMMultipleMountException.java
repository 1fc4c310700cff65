// Stand-in for the exception thrown when a study is found on more than one mount.
package imagemed.exception;

public class IMMultipleMountException extends Exception
{
	public IMMultipleMountException(String message)
	{
		super(message);
	}
}
