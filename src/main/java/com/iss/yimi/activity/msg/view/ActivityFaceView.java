/*
 * Sets up the shared face picker for the "activity_yimi" image set as a 6 by 3 grid with 17 faces
 * per page and 80 faces in all, which makes five pages.
 */
package com.iss.yimi.activity.msg.view;

import android.content.Context;

public class ActivityFaceView extends FaceView {
    private final String prefixImgId = "activity_yimi";
    private final int columns = 6;
    private final int rows = 3;
    private final int total = 80;
    private final int reservedSlots = 1;


    public ActivityFaceView(Context context) {
        super(context);
        this.setPrefixImgId(this.prefixImgId);
        this.setColume(this.columns);
        this.setRow(this.rows);
        // Passes back the 17 that setColume and setRow already worked out, so the page size stays
        // unchanged.
        this.setOnePageSize(this.getPageSize());
        this.setTotal(this.total);
        this.initPages();
    }
}
