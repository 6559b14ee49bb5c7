/*
 * Carries tree input for TreeBuilder, tagged field by field: the first constructor describes a
 * SiteItem node at a given position, the second a labelled node with start time and start site
 * fixed at position 0.
 */
package com.iss.yimi.view.tree;

import com.iss.yimi.model.SiteItem;

public class NodeSpec
{
	@PositionTag
	private int position = -1;
	@IdTag
	private int id;
	@ParentIdTag
	private int pId;
	@SiteItemTag
	private SiteItem siteItem;
	@LabelTag
	private String label;
	@StartTimeTag
	private String startTime;
	@StartSiteTag
	private String startSite;

	public NodeSpec(int id, int pId, SiteItem siteItem, int position)
	{
		this.id = id;
		this.pId = pId;
		this.siteItem = siteItem;
		this.position = position;
	}

	public NodeSpec(int id, int pId, String label, String startTime, String startSite)
	{
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.startTime = startTime;
		this.startSite = startSite;
		this.position = 0;
	}
}
