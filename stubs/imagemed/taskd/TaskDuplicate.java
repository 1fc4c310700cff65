// Stand-in for the task daemon's duplicate id: equal when both values are.
package imagemed.taskd;

public record TaskDuplicate(String id, int level)
{
}
