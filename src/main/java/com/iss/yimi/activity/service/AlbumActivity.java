/*
 * Shows the device's photo albums in a grid and opens AlbumImageActivity for the tapped album,
 * passing on that album's images, the selection limit and the direct-complete flag. When that
 * screen returns RESULT_OK, this activity forwards the same result and data to its own caller and
 * closes. Back or the title back button closes it with RESULT_CANCELED. initViews must run before
 * loadAlbums, because it creates the list and adapter that loadAlbums fills.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.service.adapter.AlbumListAdapter;
import com.iss.yimi.util.photoalbum.Album;
import com.iss.yimi.util.photoalbum.AlbumManager;
import com.iss.yimi.util.photoalbum.ImageItem;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys; they hold the same strings as AlbumImageActivity's keys, so one caller
     * bundle works for either screen.
     */
    public static final String MAX_SELECT_KEY = "MAX_SELECT";
    public static final String DIRECT_COMPLETE_KEY = "Direct_complete";
    public static final int DEFAULT_MAX_SELECT = 6;

    private final int REQUEST_IMAGE = 2000;
    private GridView albumGrid  = null;
    private ArrayList<Album> albums = null;
    private AlbumListAdapter albumAdapter = null;
    private int maxSelect = DEFAULT_MAX_SELECT;
    private boolean directComplete = false;

    @Override
    public void            onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_micun_album_activity);
        initTitleBar();
        initViews();
        loadAlbums();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(albums!=null){
            albums.clear();
        }

    }

    private void initTitleBar(){
        setBtnLeft(R.drawable.btn_back,this);
        setTitle("相册");
    }


    private void initViews(){
        // Bundle.getInt returns 0 when the key is absent, so a caller that omits MAX_SELECT_KEY
        // replaces the default of 6 with 0.
        maxSelect = getIntent().getExtras().getInt(MAX_SELECT_KEY);
        // The hasExtra check keeps directComplete false unless the caller set it.
        if(getIntent().hasExtra(DIRECT_COMPLETE_KEY)){
            directComplete = getIntent().getExtras().getBoolean(DIRECT_COMPLETE_KEY);
        }
       albumGrid = (GridView)findViewById(R.id.grid);
       // The adapter holds this same list instance, so loadAlbums only needs to add to it and
       // notify.
       albums = new ArrayList<Album>();
       albumAdapter = new AlbumListAdapter(getApplicationContext(),albums);
       albumGrid.setAdapter(albumAdapter);

       albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Album album = (Album) albumAdapter.getItem(position);
               // Cast to ArrayList because putParcelableArrayList accepts only an ArrayList.
               ArrayList<ImageItem> images = (ArrayList<ImageItem>)album.getImageList();
               Bundle bundle = new Bundle();
               bundle.putParcelableArrayList(AlbumImageActivity.BUNDLE_DATA_KEY,images);
               bundle.putInt(AlbumImageActivity.MAX_SELECT_KEY,maxSelect);
               bundle.putBoolean(AlbumImageActivity.DIRECT_COMPLETE_KEY,directComplete);
               startOtherActivity(AlbumImageActivity.class,bundle,REQUEST_IMAGE);
           }
       });

    }


    private void loadAlbums(){
        // The albums are appended to the list the adapter already holds, then notifyDataSetChanged
        // redraws the grid.
        albums.addAll(AlbumManager.getInstance().getAlbums(getApplicationContext(), false));
        albumAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.include_title_btn_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
           if(resultCode==RESULT_OK){
               setResult(resultCode,data);
               finish();
           }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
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
