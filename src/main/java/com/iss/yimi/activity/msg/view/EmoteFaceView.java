/*
 * Builds the "emote_" face picker with 22 faces, 10 faces per page and a delete cell at the end of
 * every page, which gives three pages of 10, 10 and 2 faces. It overrides page creation so that
 * initPages builds these grids, and it sends a tap on the delete cell to a separate
 * ClearEmoteListener instead of the expression listener.
 */
package com.iss.yimi.activity.msg.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.iss.mikejz.R;

import java.util.HashMap;
import java.util.List;

public class EmoteFaceView extends FaceView {
    private final String prefixImgId = "emote_";
    private final int columns = 6;
    private final int rows = 2;
    private final int total = 22;
    private ClearEmoteListener clearListener = null;

    public EmoteFaceView(Context context) {
        super(context);
        this.setPrefixImgId(prefixImgId);
        this.setColume(columns);
        this.setRow(rows);
        // one more slot per page for the clear button
        this.setOnePageSize(getPageSize() - 1);
        this.setTotal(total);
        initPages();
    }

    @Override
    public View createPage(int page) {
        // initPages calls this for every page, so the grids built here take the place of the base
        // page layout and its own delete button.
        return createEmotePage(page);
    }

    public GridView createEmotePage(final int page) {
        List<HashMap<String, Object>> list = buildPageData(page);
        //add delete
        HashMap<String, Object> delData = new HashMap<>();
        delData.put("image", R.drawable.msg_btn_del);
        list.add(delData);
        // This matches the start index that buildPageData uses, for example page 2 starts at face
        // 20.
        final int startIndex = page * getPageSize();
        final SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.face_view_item, new String[]{"image"}, new int[]{R.id.image_expression});
        // The grid takes its column count from FaceView, which is 6, so each page's 11 cells fill
        // one full row of 6 and a second row of 5.
        GridView grid = createGrid();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is always the delete item added above, even on the short last
                // page.
                if (adapter.getCount() - 1 == position) {
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                } else {
                    String expressionId;
                    // Pads the global index to three digits, for example page 1 and position 3
                    // give 13 and so "emote_013".
                    if (startIndex + position < 10) {
                        expressionId = getPrefixImgId() + "00" + (startIndex + position);
                    } else if (startIndex + position < 100) {
                        expressionId = getPrefixImgId() + "0" + (startIndex + position);
                    } else {
                        expressionId = getPrefixImgId() + (startIndex + position);
                    }
                    // setCallBack must have been called before any face is tapped.
                    listener.update(expressionId);
                }
            }
        });
        return grid;
    }

    public void setClearEmoteListener(ClearEmoteListener listener) {
        this.clearListener = listener;
    }

    public interface ClearEmoteListener {
        void onClear();
    }
}
