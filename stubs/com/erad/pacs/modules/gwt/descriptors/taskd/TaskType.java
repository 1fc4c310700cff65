// Stand-in for the task daemon's task types.
package com.erad.pacs.modules.gwt.descriptors.taskd;

public enum TaskType { JavaClass };
