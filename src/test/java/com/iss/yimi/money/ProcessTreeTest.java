package com.iss.yimi.money;

import com.iss.mikejz.R;
import com.iss.yimi.view.tree.NodeSpec;
import com.iss.yimi.view.tree.TreeBuilder;
import com.iss.yimi.view.tree.TreeNode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The process trees (view.tree): nodes joined by their parent ids, flattened, opened to a depth. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTreeTest {

    private static List<NodeSpec> line() {
        // A child listed before its parent is joined all the same.
        return Arrays.asList(new NodeSpec(2, 1, "站点A", "07:30", "东门"), new NodeSpec(1, 0, "一号线", "07:00", "总站"),
                new NodeSpec(3, 1, "站点B", "07:45", "西门"), new NodeSpec(4, 0, "二号线", "08:00", "南站"));
    }

    @Test
    public void nodesAreJoinedByParentIdAndFlattenedParentFirst() throws Exception {
        List<TreeNode> flat = TreeBuilder.buildFlatTree(line(), 1);
        assertEquals(4, flat.size());
        assertEquals("一号线", flat.get(0).getName());
        assertSame(flat.get(0), flat.get(1).getParent());
        assertEquals(2, flat.get(0).getChildren().size());
        assertEquals("二号线", flat.get(3).getName());
        // Opened to depth 1: the roots are open, and every node shows.
        assertEquals(4, TreeBuilder.collectRoots(flat).size());
        assertEquals(R.drawable.v4_factory_car_down, flat.get(0).getIcon());
        assertEquals(-1, flat.get(3).getIcon());
    }

    @Test
    public void aClosedTreeShowsOnlyItsRoots() throws Exception {
        List<TreeNode> flat = TreeBuilder.buildFlatTree(line(), 0);
        List<TreeNode> shown = TreeBuilder.collectRoots(flat);
        assertEquals(2, shown.size());
        assertEquals(R.drawable.v4_factory_car_right, shown.get(0).getIcon());
        shown.get(0).setExpand(true);
        assertEquals(4, TreeBuilder.collectRoots(flat).size());
    }
}
