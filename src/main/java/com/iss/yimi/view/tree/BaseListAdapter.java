package com.iss.yimi.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Adapter for the expandable tree list. The tagged objects are turned into TreeNodes by
 * TreeBuilder; only roots and children of expanded nodes are shown. A row click toggles that
 * node's expansion and then notifies the OnTreeNodeClickListener. Subclasses build the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected LayoutInflater inflater;
	/**
	 * Every node, depth-first, each parent before its children.
	 */
	protected List<TreeNode> mAllNodes;
	/**
	 * The rows currently shown.
	 */
	protected List<TreeNode> mNodes;

	private int clickPosition = -1;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener
	{
		void onClick(TreeNode node, int position);
	}

	public BaseListAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		mAllNodes = TreeBuilder.buildFlatTree(datas, defaultExpandLevel);
		mNodes = TreeBuilder.collectRoots(mAllNodes);

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				clickPosition = position;
				expandOrCollapse(position);

				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * The row position of the last click, or -1 before any click.
	 */
	public int getClickPosition()
	{
		return clickPosition;
	}

	/**
	 * Toggles the node shown at this row; a leaf does not change the rows.
	 */
	public void expandOrCollapse(int position)
	{
		TreeNode n = mNodes.get(position);
		if (!n.isLeaf())
		{
			n.setExpand(!n.isExpanded());
			mNodes = TreeBuilder.collectRoots(mAllNodes);
			notifyDataSetChanged();
		}
	}

	/**
	 * Collapses the node shown at this row, with all its descendants.
	 */
	public void Collapse(int position)
	{
		TreeNode n = mNodes.get(position);
		n.setExpand(false);
		mNodes = TreeBuilder.collectRoots(mAllNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeNode node = mNodes.get(position);
		return getConvertView(node, position, convertView, parent);
	}

	public abstract View getConvertView(TreeNode node, int position,
			View convertView, ViewGroup parent);
}
