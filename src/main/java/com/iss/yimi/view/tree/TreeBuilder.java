/*
 * Turns a list of arbitrary objects into a depth-first flat list of TreeNodes for display.
 * buildFlatTree has createNodes read each object's tagged fields by reflection, link nodes whose
 * id matches another's parent id and set arrow icons, then walks every root with flattenNodes,
 * expanding nodes down to a chosen depth. collectRoots is then run over such a list to pick the
 * rows visible under the current expansion state and refresh their icons.
 */
package com.iss.yimi.view.tree;

import com.iss.mikejz.R;
import com.iss.yimi.model.SiteItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TreeBuilder
{

	public TreeBuilder()
	{
	}

	public static <T> List<TreeNode> buildFlatTree(List<T> objectList,
			int lowestExpandDepth) throws IllegalArgumentException,
			IllegalAccessException
	{
		List<TreeNode> nodes = createNodes(objectList);
		List<TreeNode> flatList = new ArrayList<TreeNode>();
		List<TreeNode> rootList = filterRoots(nodes);

		for (TreeNode root : rootList)
		{
			// Every node reachable from a root is listed, expanded or not; icons were set before
			// expansion, so they show the collapsed arrow until collectRoots refreshes them.
			flattenNodes(flatList, root, lowestExpandDepth, 1);
		}

		return flatList;

	}

	public static List<TreeNode> collectRoots(List<TreeNode> nodes)
	{
		List<TreeNode> rootList = new ArrayList<TreeNode>();

		for (TreeNode node : nodes)
		{
			// Checking only the direct parent works because setExpand(false) collapses every
			// descendant, so a node under a collapsed ancestor does not keep an expanded parent.
			if (node.isRoot() || node.hasExpandedParent())
			{
				updateIcon(node);
				rootList.add(node);
			}
		}

		return rootList;
	}

	private static <T> List<TreeNode> createNodes(List<T> objectList)
			throws IllegalArgumentException, IllegalAccessException
	{
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (T obj : objectList)
		{
			// -1 and null mark values not yet found; a tag missing from the object leaves its
			// default in the node.
			int id = -1;
			int pId = -1;
			String name = null;
			String startTime = null;
			String startSite = null;
			SiteItem siteItem = null;
			int position = -1;

			// getDeclaredFields returns only this class's own fields, so tagged fields inherited
			// from a superclass are not read.
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields)
			{
				if (field.getAnnotation(IdTag.class) != null)
				{
					field.setAccessible(true);
					id = field.getInt(obj);
				}
				if (field.getAnnotation(ParentIdTag.class) != null)
				{
					field.setAccessible(true);
					pId = field.getInt(obj);
				}
				if (field.getAnnotation(LabelTag.class) != null)
				{
					field.setAccessible(true);
					name = (String) field.get(obj);
				}
				if (field.getAnnotation(StartTimeTag.class) != null)
				{
					field.setAccessible(true);
					startTime = (String) field.get(obj);
				}
				if (field.getAnnotation(StartSiteTag.class) != null)
				{
					field.setAccessible(true);
					startSite = (String) field.get(obj);
				}

				if (field.getAnnotation(SiteItemTag.class) != null)
				{
					field.setAccessible(true);
					siteItem = (SiteItem) field.get(obj);
				}

				if (field.getAnnotation(PositionTag.class) != null)
				{
					field.setAccessible(true);
					// The cast unboxes the value, so the tagged field must hold an int.
					position = (int) field.get(obj);
				}
				
				// Scanning stops once id, parent id and position are set and either all three
				// strings or a site item are present; an actual id or parent id of -1 just makes
				// the scan run through every field.
				boolean isTestPlace = (name != null && startTime != null && startSite != null) || siteItem != null;

				if (id != -1 && pId != -1 && isTestPlace && position!=-1)
				{
					break;
				}
			}
			nodes.add(new TreeNode(id, pId, name, startTime, startSite,
					siteItem, position));
		}

		// Each pair is tested once, in both directions. Example: for [B(id 2, pId 1), A(id 1, pId
		// 0)], i=0 and j=1 find A.id equal to B.pId, so B is added under A. A node matching
		// several same-id parents joins each of their child lists but keeps the last as its
		// parent.
		for (int i = 0; i < nodes.size(); i++)
		{
			TreeNode n = nodes.get(i);

			for (int j = i + 1; j < nodes.size(); j++)
			{
				TreeNode m = nodes.get(j);

				if (m.getPId() == n.getId())
				{
					n.getChildren().add(m);
					m.setParent(n);

				} else if (m.getId() == n.getPId())
				{
					m.getChildren().add(n);
					n.setParent(m);
				}
			}
		}

		// set the icon for each element
		for (TreeNode n : nodes)
		{
			// Icons depend on child counts, so they are set only after all links exist.
			updateIcon(n);
		}

		return nodes;
	}

	private static void updateIcon(TreeNode n)
	{
		// Nodes with children get a down arrow when expanded and a right arrow when collapsed;
		// leaves get -1.
		if (n.getChildren().size() > 0 && n.isExpanded())
		{
			n.setIcon(R.drawable.v4_factory_car_down);
		} else if (n.getChildren().size() > 0 && !n.isExpanded())
		{
			n.setIcon(R.drawable.v4_factory_car_right);

		} else
		{
			n.setIcon(-1);
		}
	}

	private static List<TreeNode> filterRoots(List<TreeNode> nodes)
	{
		List<TreeNode> rootList = new ArrayList<TreeNode>();

		for (TreeNode n : nodes)
		{
			// Roots are nodes left without a parent link, including those whose parent id, such as
			// 0, matches no node.
			if (n.isRoot())
			{
				rootList.add(n);
			}
		}

		return rootList;
	}

	private static void flattenNodes(List<TreeNode> flatList, TreeNode n,
			int lowestExpandDepth, int depth)
	{
		// Preorder: a node is listed before its subtree, giving the top-to-bottom display order.
		flatList.add(n);

		// Roots enter at depth 1. With lowestExpandDepth 2, roots and their children are expanded
		// and grandchildren, at depth 3, stay collapsed; 0 expands nothing.
		if (lowestExpandDepth >= depth)
		{
			n.setExpand(true);
		}

		if (!n.isLeaf())
		{
			for (int i = 0; i < n.getChildren().size(); i++)
			{
				flattenNodes(flatList, n.getChildren().get(i),
						lowestExpandDepth, depth + 1);
			}
		}
	}
}
