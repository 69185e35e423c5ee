/*
 * Holds a static list of Activity instances that is shared across the whole process.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理Activity
 */
public class ActivityStack {
    public static List<Activity> activities = new ArrayList<>();
}
