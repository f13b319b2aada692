/*
 * Shows a swipeable viewer of the snapshot images that sit in the same device folder as the photo
 * passed in the "current_photo" extra. onCreate takes the path segment after "XpyGuardNVR" in that
 * photo's path and builds the snapshot directory from Constant.SDPath, that segment and
 * FileUtil.SNAPFILENAME. FileUtil.getFileList then collects files from every entry of that
 * directory into one list. That list goes to PhotoBrowserAdapter, and the pager jumps to the
 * passed photo. onDestroy releases the pager's PhotoView children before dropping the pager.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.util.FileUtil;
import com.quatelio.xpyguardian.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoBrowserActivity extends BaseActivity {

    private PhotoBrowserViewPager vp_photo_album;
    private PhotoBrowserAdapter browserAdapter;
    private LinearLayout ll_back_up;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_activity);
        File photo_file = (File) getIntent().getSerializableExtra("current_photo");
        initControl();
        ArrayList<File> pictureFileArr = new ArrayList<File>();
        // A missing extra gives a null array, so getMacString returns null, the directory block is
        // skipped and the pager gets an empty list. Example: ".../XpyGuardNVR/abc/x.jpg" splits
        // into segments ending "XpyGuardNVR", "abc", "x.jpg".
        String[] devicePathArray = photo_file == null ? null : photo_file.getPath().split(File.separator);
        String subDir = getMacString(devicePathArray);
        if (!TextUtils.isEmpty(subDir)) {
            String picturePath = Constant.SDPath + subDir + FileUtil.SNAPFILENAME;
            File picDir = new File(picturePath);
            if (picDir.exists()) {
                File[] tempFiles = picDir.listFiles();
                if (tempFiles != null && tempFiles.length > 0) {
                    for (int i = 0; i < tempFiles.length; i++) {
                        // Each directory entry goes to FileUtil.getFileList, which fills the
                        // shared pictureFileArr; the order of that list is the order of the pages.
                        FileUtil.getFileList(tempFiles[i], pictureFileArr);
                    }
                }
            }
        }
        browserAdapter = new PhotoBrowserAdapter(pictureFileArr);
        vp_photo_album.setAdapter(browserAdapter);
        //如果是从设备详情的快照进入，则获取跳转的图片的位置，进行定位显示
        if (photo_file != null) {
            // indexOf relies on File.equals, which compares path strings, so the extra must carry
            // the same path string as the listed file. On -1 the pager stays on its first page.
            int position = pictureFileArr.indexOf(photo_file);
            if (-1 != position) {
                vp_photo_album.setCurrentItem(position);
            }
        }
        ll_back_up = (LinearLayout) findViewById(R.id.ll_back_up);
        ll_back_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Returns the segment that follows "XpyGuardNVR", or null when the marker is absent.
     */
    private String  getMacString(String[] tempDir) {
        String mac = null;
        if (tempDir != null) {
            try {
                for (int i = 0; i < tempDir.length; i++) {
                    if (null == tempDir[i]) {
                        continue;
                    }
                    if (tempDir[i].equals("XpyGuardNVR")) {
                        // With no break, the last occurrence of the marker wins. If the marker is
                        // the final segment, i + 1 runs past the array; the exception is caught
                        // and the value from any earlier match, or null, is returned.
                        mac = tempDir[i + 1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    private void initControl(){
       vp_photo_album = (PhotoBrowserViewPager) findViewById(R.id.vp_photo_album);
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(vp_photo_album != null)
        {
            // Only child views the pager currently holds are visited; each PhotoView gets
            // destroyBitmap before removeAllViews detaches them.
            for (int i = 0; i < vp_photo_album.getChildCount(); i++)
            {
                if (vp_photo_album.getChildAt(i) instanceof PhotoView)
                {
                    ((PhotoView) vp_photo_album.getChildAt(i)).destroyBitmap();
                }
            }
            vp_photo_album.removeAllViews();
            vp_photo_album = null;
        }
    }
}
