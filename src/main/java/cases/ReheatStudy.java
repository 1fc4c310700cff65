/*
 * Rebuilds the image cache of one study as a task script. parseArguments turns the -s, -p and -d
 * options into properties, and runCommand reads them. runCommand may first delete cached files
 * according to the delete mode. It then checks the study's preparing status in the registration
 * database: it either spawns a ReindexStudy child, or marks the study COOKING under a lock and
 * spawns one ReheatImage child per image file. Duplicate detection keys on the study, and
 * getCollapsedArguments picks which argument set survives when two such tasks merge.
 */
package cases;

import com.erad.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.erad.pacs.store.RegistrationDBConnector;

import imagemed.dotcom.DotcomConfig;
import imagemed.exception.IMMultipleMountException;
import imagemed.imsession.IMEnvBase;
import imagemed.repohandler.Repository;
import imagemed.repohandler.ResourceTimePreserver;
import imagemed.repohandler.StudyRepositoryWrapper;
import imagemed.taskd.Collapsible;
import imagemed.taskd.IMScript;
import imagemed.taskd.IMScriptContext;
import imagemed.taskd.TaskDuplicate;
import imagemed.types.enumeration.IMTypeps;
import imagemed.util.GetOpt;
import imagemed.util.Helper;
import imagemed.util.Syslog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

public class ReheatStudy extends IMScript implements Collapsible {

	/**
	 * NONE skips deletion, BASIC removes only .erblb files and herpa-OBJECT.bin anywhere under the
	 * cache directory, and FULL removes the whole directory.
	 */
	public static enum DeleteMode { NONE, BASIC, FULL };
	
	private static Syslog m_genLogger = new Syslog("prepstudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));//Todo: review logger name

	@Override
    public TaskDuplicate getDuplicateID(Properties args)
	{
	    String study = args.getProperty("study");      
	    // Tasks for the same study share one key, so study 123 always yields "reheatstudy_123"
	    // regardless of the other options.
	    return (new TaskDuplicate("reheatstudy_" + study, 0));
	}
	
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
	    if (argv == null) return (false);
	    
	    boolean bReturn = true;
	    try
	    {
	        // In "s:pd:", s and d take an argument and p is a bare flag; an unknown option, a
	        // GetOpt error or any thrown exception makes the result false, though properties set
	        // earlier stay set.
	        GetOpt go = new GetOpt(argv, "s:pd:");
	        
	        String opt = null;
	        while (null != (opt = go.getNextOption()))
	        {
	            if ("s".equals(opt)) prpArgs.setProperty("study", go.getArgument());
	            else
	            if ("p".equals(opt)) prpArgs.setProperty("preserveTimes", "true");
	            else
	            if ("d".equals(opt)) prpArgs.setProperty("deleteMode", go.getArgument());
	            else
	                bReturn = false;
	        }

	        if (0 != go.getError()) bReturn = false;
	    }
	    catch(Throwable th)
	    {
	        bReturn = false;
	    }
	    
	    return (bReturn);
	}

	@Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
	{
		int returnCode = 0;
		Helper.DEBUG("ReheatStudy started");
		String parStudy = prpArgs.getProperty("study");
		boolean preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));
		if (parStudy == null)
		{
			m_genLogger.syslog(3, "Missing arguments: [study]");
			// Without a study the task stops with -3 before touching the cache or the database.
			return -3;
		}
		//BEGIN deleteMode
		DeleteMode dm = DeleteMode.NONE;
		{
			String dmStr = prpArgs.getProperty("deleteMode");
			if (dmStr != null)
			{
				try
				{
					// valueOf needs the exact constant name, so for example "full" is rejected,
					// logged, and dm stays NONE, which skips deletion entirely.
					dm = DeleteMode.valueOf(dmStr);
				}
				catch (IllegalArgumentException iae)
				{
					Helper.ERRORLOG("Invalid DeleteMode parameter received: " + dmStr);
				}
			}
		}
		if (dm != DeleteMode.NONE)
		{
			// try-with-resources permits a null resource, so without -p no preserver is created
			// and the location comes straight from the repository lookup.
			try (ResourceTimePreserver rtp = preserveTimes ? new ResourceTimePreserver(Repository.CACHE, parStudy) : null)
			{
				String dirCache = (rtp == null) ? StudyRepositoryWrapper.getLocation(Repository.CACHE, parStudy) : rtp.getLocation();
				if (dirCache != null)
				{
					Helper.DEBUG("dirCache exist: "+dirCache);
					Helper.DEBUG("deleteMode: "+dm.name());
					if (dm == DeleteMode.FULL)
					{
						Helper.removeDirectoryRecursively(dirCache, true);
					}
					else
					{
						if (dm == DeleteMode.BASIC)
						{
							//remove ERBlib and herpaObject
							try (Stream<Path> walk = Files.walk(Paths.get(dirCache)))
							{
								walk
									 .filter(p -> p.getFileName().toString().endsWith(".erblb") || p.getFileName().toString().equals("herpa-OBJECT.bin"))
									 .map(Path::toFile).forEach(f -> { f.delete(); Helper.DEBUG("deleted "+f.getAbsolutePath()); });
							}
							catch (IOException e)
							{
								Helper.defaultCatch(e);
							}
						}
						else Helper.ERRORLOG("unhandled DeleteMode "+dm);
					}
				}
			}                                                            
			catch (IMMultipleMountException e) { Helper.defaultCatch(e); }
		}//END deleteMode
		try ( RegistrationDBConnector rdbc = RegistrationDBConnector.instance(); )
		{
			// A status whose database value is below COLD's counts as frozen; such a study is not
			// reheated here but handed to a ReindexStudy child on the STORESCPREG queue, and the
			// method returns 0.
			if (rdbc.sDB().getPreparingStatus(parStudy).getDbValue() < IMTypeps.PsValue.COLD.getDbValue())
			{
				Helper.INFOLOG("ReheatStudy spawning ReindexStudy for frozen study");
				String cmd = "cases.ReindexStudy -s \"" + parStudy + "\"";
				context.createChildTask("STORESCPREG", cmd);
				return returnCode;
			}
			//cache exist - reheat images
			rdbc.oDB().touchObjCache(parStudy); //update last access time
			List<String> imgObjects = rdbc.oDB().enumerateImageFilenames(parStudy); //images to reheat to the cache

			// Returning here happens before the lock and status change, so a study with no images
			// is never marked COOKING.
			if (imgObjects.isEmpty())
			{
				Helper.INFOLOG("ReheatStudy no images to reheat, exiting");
				return 0;
			}

			// The lock name joins the study with this node's id, so study 123 on node N gets
			// "COOK_123_N".
			String cookId = "COOK_" + parStudy + "_" + DotcomConfig.selfId();
			rdbc.lDB().postLock(cookId, cookId, "rhtsty", 0);
			rdbc.sDB().setPreparingStatus(parStudy, IMTypeps.PsValue.COOKING);

			for (String fileName : imgObjects)
			{
			    Helper.DEBUG("Spawning ReheatImage task");
			    // The -p flag is forwarded so each image task applies the same time preservation
			    // as this study task.
			    String cmd = "cases.ReheatImage -s \"" + parStudy + "\" -f \"" + fileName + "\"" + (preserveTimes ? " -p" : "");
                context.createChildTask("REHEAT", cmd, TaskType.JavaClass);
			}
		}
		catch (Exception e)
		{
			Helper.defaultCatch(e);
			// Any exception in the database phase yields 1; child tasks spawned before the failure
			// are not withdrawn.
			returnCode = 1;
		}

		return returnCode;
	}

	@Override
    protected String getDisplayName(Properties args)
	{
	    return ("Recreates image cache for study");
	}
	
	@Override
    protected String toPrintString(Properties args) 
    {
	    String study = args.getProperty("study", "UNKNOWN_STUDY");
	    return ("Reheating study " + study);
	}

	@Override
    protected String getProperty(String property, Properties args)
    {
        // "1PST" is answered with the study id, falling back to "Unknown study"; every other
        // property goes to the superclass.
        if ("1PST".equals(property))
        {
            return (args.getProperty("study", "Unknown study"));
        }
        
        return (super.getProperty(property, args));
    }
	
    @Override
    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.DB");
        return (resources);
    }
    
    
    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies)
    {
        // check if one of the arguments have "-r" arguments to indicate that it should stay
        if (argRemains == null) return (argDies);
        // When one side is null, the other is returned unchanged, which may itself be null.
        if (argDies == null) return (argRemains);
        
        // argRemains is scanned first, so it wins when both arrays contain "-r" and also when
        // neither does; argDies survives only when it alone holds "-r".
        for (int iArgR = 0; iArgR < argRemains.length; iArgR++)
        {
            if ("-r".equals(argRemains[iArgR]))
            {
                Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argRemains));
                return (argRemains);
            }
        }
        
        for (int iArgD = 0; iArgD < argDies.length; iArgD++)
        {
            if ("-r".equals(argDies[iArgD]))
            {
                Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argDies));
                return (argDies);
            }
        }

        Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argRemains));
        return (argRemains);
    }

    
}
