// Stand-in for the task daemon's context, through which a task queues child tasks.
package imagemed.taskd;

import com.erad.pacs.modules.gwt.descriptors.taskd.TaskType;

public interface IMScriptContext
{
	void createChildTask(String queue, String command, TaskType type);

	default void createChildTask(String queue, String command)
	{
		createChildTask(queue, command, TaskType.JavaClass);
	}
}
