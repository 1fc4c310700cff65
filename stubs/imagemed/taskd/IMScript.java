// Stand-in for the task daemon's task base class; its main runs one task, as the daemon would.
package imagemed.taskd;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public abstract class IMScript
{
	public abstract TaskDuplicate getDuplicateID(Properties args);

	protected abstract boolean parseArguments(String[] argv, Properties prpArgs);

	protected abstract int runCommand(Properties prpArgs, int retry, IMScriptContext context);

	protected abstract String getDisplayName(Properties args);

	protected abstract String toPrintString(Properties args);

	protected abstract List<String> getResources(Properties args);

	protected String getProperty(String property, Properties args)
	{
		return (args.getProperty(property));
	}

	public static void main(String[] argv) throws Exception
	{
		IMScript task = (IMScript) Class.forName(argv[0]).getDeclaredConstructor().newInstance();
		String[] taskArgv = Arrays.copyOfRange(argv, 1, argv.length);
		Properties args = new Properties();
		if (!task.parseArguments(taskArgv, args))
		{
			System.err.println("Arguments refused: " + String.join(" ", taskArgv));
			System.exit(2);
		}
		System.out.println(task.getDisplayName(args) + " | " + task.toPrintString(args) + " | 1PST " + task.getProperty("1PST", args) + " | " + task.getResources(args));
		System.exit(task.runCommand(args, 0, (queue, command, type) -> System.out.println(queue + " " + type + " " + command)));
	}
}
