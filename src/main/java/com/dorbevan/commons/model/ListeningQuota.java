/*
 * Stores hours allowed, hours used and a reached flag; the flag is stored as given, not derived
 * from the two numbers here.
 */
package com.dorbevan.commons.model;

public class ListeningQuota extends BaseModelObject {

	public double weekly_hours_quota;

    public double weekly_hours_quota_used;

    public boolean weekly_quota_reached;
}
