/*
 * Keeps a list of Activity instances and finishes every one whose class matches any class in a
 * given list; callers add to and read the list through getActivities.
 */
package cn.obsaren.fosun.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CacheActivity
{
    private List<Activity> activities = new ArrayList<Activity>();

    public List<Activity> getActivities()
    {
	return activities;
    }

    public void finishActivitys(ArrayList<Class> clazzs)
    {
	for (int i = 0; i < activities.size(); i++)
	{
	    if (isContainActivity(activities.get(i).getClass(), clazzs))
	    {
		activities.get(i).finish();
	    }
	}
    }

    private boolean isContainActivity(Class clazz, ArrayList<Class> clazzs)
    {
	boolean result = false;
	for (int i = 0; i < clazzs.size(); i++)
	{
	    // Matching compares canonical names, not Class identity, and finished activities are not
	    // removed from the list.
	    if (clazzs.get(i).getCanonicalName().equals(clazz.getCanonicalName()))
	    {
		result = true;
		break;
	    }
	}
	return result;
    }
}
