/*
 * Holds an id, parent id and label, each tagged so TreeBuilder can read them reflectively; with no
 * position field, nodes built from it keep position -1.
 */
package com.iss.yimi.view.tree;

public class NodeInfo
{
	@IdTag
	private int id;
	@ParentIdTag
	private int pId;
	@LabelTag
	private String label;

	public NodeInfo()
	{
	}

	public NodeInfo(int id, int pId, String label)
	{
		this.id = id;
		this.pId = pId;
		this.label = label;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getPId()
	{
		return pId;
	}

	public void setpId(int pId)
	{
		this.pId = pId;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}
}
