// Stand-in for the task daemon's interface of tasks whose queued arguments merge.
package imagemed.taskd;

public interface Collapsible
{
	String[] getCollapsedArguments(String[] argRemains, String[] argDies);
}
