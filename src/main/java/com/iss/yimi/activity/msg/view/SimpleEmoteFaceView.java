package com.iss.yimi.activity.msg.view;

import android.content.Context;

/**
 * Sets up the plain "emote_" face picker with 22 faces on a 6 by 2 grid. It keeps the page size of
 * 11 and the base page layout with its delete button, which gives two pages.
 */
public class SimpleEmoteFaceView extends FaceView {
    private final String prefixImgId = "emote_";
    private final int columns = 6;
    private final int rows = 2;
    private final int total = 22;


    public SimpleEmoteFaceView(Context context) {
        super(context);
        this.setPrefixImgId(this.prefixImgId);
        this.setColume(this.columns);
        this.setRow(this.rows);
        this.setTotal(this.total);
        this.initPages();
    }
}
