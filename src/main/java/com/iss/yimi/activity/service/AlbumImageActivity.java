/*
 * Shows one album's images in a grid and lets the user pick them, returning the picks to the
 * caller under RESULT_DATA_KEY with RESULT_OK. Selection state is kept twice: as a 0/1 flag on
 * each ImageItem, which the adapter draws, and in selectedImages, which is what gets returned; the
 * tap handler updates both together. In direct-complete mode the first tap returns that single
 * image at once and the submit button is hidden. The scroll listener switches the adapter's image
 * loading off while the grid is dragged or flung, and on idle asks it to load only the visible
 * positions.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.service.adapter.AlbumImageAdapter;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.CircularButton;

import java.util.ArrayList;

public class AlbumImageActivity extends BaseActivity implements View.OnClickListener{

    public static final String MAX_SELECT_KEY = "MAX_SELECT";
    public static final String DIRECT_COMPLETE_KEY = "Direct_complete";
    public static final String BUNDLE_DATA_KEY = "BUNDLE_DATA";
    public static final String RESULT_DATA_KEY = "RESULT_DATA";

    private GridView imageGrid = null;
    private ArrayList<ImageItem> images = null;
    private AlbumImageAdapter imageAdapter = null;
    private CircularButton submitButton = null;
    /**
     * Created at construction so the tap handler can add to it without a null check.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private int maxSelect = AlbumActivity.DEFAULT_MAX_SELECT;
    private boolean directComplete = false;

    @Override
    public void            onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_micun_image_activity);
        initTitleBar();
        initViews();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(images != null){
            images.clear();
        }
        if(selectedImages!=null){
            selectedImages.clear();
        }
    }

    private void initTitleBar(){
        setBtnLeft(R.drawable.btn_back,this);
        setTitle("相册");
    }

    private void initViews(){
      imageGrid = (GridView)findViewById(R.id.grid);
      // Falls back to an empty list below when the caller passed no images, so the adapter always
      // gets a non-null list.
      images = getIntent().getExtras().getParcelableArrayList(BUNDLE_DATA_KEY);
        // Absent key gives 0, which makes the limit check below reject the first multi-select tap.
        maxSelect = getIntent().getExtras().getInt(MAX_SELECT_KEY);
        if(getIntent().hasExtra(DIRECT_COMPLETE_KEY)){
            directComplete = getIntent().getExtras().getBoolean(DIRECT_COMPLETE_KEY);
        }

      if(images==null)images = new ArrayList<ImageItem>();
      imageAdapter = new AlbumImageAdapter(getApplicationContext(),images);
      imageGrid.setAdapter(imageAdapter);
      imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              ImageItem imageItem = (ImageItem) imageAdapter.getItem(position);
              // Direct mode skips both the selected flag and the maxSelect limit: the tapped image
              // is appended and returned immediately.
              if(directComplete){
                  selectedImages.add(imageItem);
                  Intent intent = new Intent();
                  intent.putParcelableArrayListExtra(RESULT_DATA_KEY,selectedImages);
                  setResult(RESULT_OK,intent);
                  finish();
              }else if(imageItem.getSelected() == 0){
                  // The limit is checked before adding. With maxSelect 6 and six already picked,
                  // the toast shows and the method returns, so the label and grid stay unchanged.
                  if(selectedImages.size()==maxSelect) {
                      DialogUtils.showToast(AlbumImageActivity.this,"最多只能选择 "+maxSelect+" 张图片");
                      return;
                  }
                  imageItem.setSelected(1);
                  selectedImages.add(imageItem);
              }else{
                  imageItem.setSelected(0);
                  // Removes the matching entry so the returned list and the items' flags stay in
                  // step.
                  selectedImages.remove(imageItem);
              }
              // The label counts the picks, e.g. three picks show "完成(3)" and none shows plain
              // "完成".
              submitButton.setText(selectedImages.size()>0?"完成("+selectedImages.size()+")":"完成");
              imageAdapter.notifyDataSetChanged();
          }
      });
      imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
              switch (scrollState) {
                  case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                      // 开启惯性滚动不加载图片
                      imageAdapter.disableImageLoading();
                      break;
                  case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                      // 停止滚动开始加载, 加载可见范围的图片
                      int firstPosition = imageGrid.getFirstVisiblePosition();
                      int lastPosition  = imageGrid.getLastVisiblePosition();
                      // Clamps the last index to count minus one so loadVisibleImages is given
                      // only positions that exist in the adapter.
                      if (lastPosition >= imageGrid.getCount()) {
                          lastPosition = imageGrid.getCount() - 1;
                      }
                      imageAdapter.enableImageLoading();
                      imageAdapter.loadVisibleImages(firstPosition, lastPosition);
                      break;
                  case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                      // 开启触摸滚动不加载图片
                      imageAdapter.disableImageLoading();
                      break;
                  default:
                      break;
              }
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

          }
      });

      // This is assigned during onCreate, before any tap can reach the handler that updates its
      // text.
      submitButton = (CircularButton)findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Hidden in direct mode because a tap already returns the result.
        if(directComplete)submitButton.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.include_title_btn_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.submit:
                Intent intent = new Intent();
                // Returns RESULT_OK with the current list even when nothing is selected, so the
                // caller may receive an empty list.
                intent.putParcelableArrayListExtra(RESULT_DATA_KEY,selectedImages);
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed after setting RESULT_CANCELED, so no selection is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_CANCELED);
            finish();
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }
}
