/*
 * Searches the local network for NVR devices and lists them. SearchDev shows a progress dialog and
 * runs discovery on the shared executor, filling a 20-slot node array and a count, then posts
 * SEARCH_FINISH to currHandler. The handler then shows either the empty view or a list backed by a
 * new SearchDevicesAdapter. The right navigation button runs the search again.
 */
package com.zendevo.foscamnvr.view.subview.add;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.NVR_Node;
import com.zendevo.foscamnvr.adapter.SearchDevicesAdapter;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.quatelio.xpyguardian.R;

public class SearchDevicesActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SearchDevicesActivity";

    /** 搜索结束 */
    private final static int SEARCH_FINISH = 20;

    /** 局域网中设备列表 */
    private ListView lv_dev_list;
    /** 记录局域网中搜索到设备节点 */
    private NVR_Node[] searchNodeArray;
    /** 变量，用于接收SDK返回搜索到的设备个数 */
    private Integer searchNum;
    private SearchDevicesAdapter searchDevicesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_devices_activity);
        initControl();
    }

    private void initControl() {
        findViewById(R.id.navigate_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.navigate_title)).setText(R.string.search_devices);
        
        lv_dev_list = (ListView) findViewById(R.id.lv_dev_list);
        findViewById(R.id.navigate_right).setOnClickListener(this);
        // 开始搜索
        SearchDev();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navigate_left:
            finish();
            break;
        case R.id.navigate_right:
            SearchDev();
            break;
        default:
            break;
        }
    }

    /**
     * 搜索安防设备
     * 
     */
    private void SearchDev() {
        showProgress(R.string.search_devices_is_searching, false);
        Global.es.submit(new Runnable() {
            @Override
            public void run() {
                // Each search gets a fresh 20-slot array and a count of -1, so if discovery leaves
                // the count at -1 the handler shows no devices.
                searchNodeArray = new NVR_Node[20];
                // 初始化为-1，返回大于0说明搜索到了设备；
                searchNum = new Integer(-1);
                // FosNVRJNI.Discovery 局域网搜索设备
                FosNVRJNI.Discovery(searchNodeArray, 20, searchNum, 500);
                // Results are read back on the main thread only after this message, not inside the
                // worker.
                currHandler.sendEmptyMessage(SEARCH_FINISH);
            }
        });
    }

    /**
     * Created during activity construction without a Looper argument, so it handles messages on
     * the main thread and can touch views.
     */
    private Handler currHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEARCH_FINISH:
                // The refresh button is revealed once any search finishes, whatever the outcome.
                findViewById(R.id.navigate_right).setVisibility(View.VISIBLE);
                // Zero devices, or -1 when the search failed, shows the empty view instead of the list.
                if (searchNum <= 0) {
                    findViewById(R.id.ll_no_device).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_devices_in_lan).setVisibility(View.GONE);
                    lv_dev_list.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_no_device).setVisibility(View.GONE);
                    findViewById(R.id.ll_devices_in_lan).setVisibility(View.VISIBLE);
                    lv_dev_list.setVisibility(View.VISIBLE);
                    // The adapter receives the count along with the full 20-slot array, and a new
                    // adapter replaces the old one after each search.
                    searchDevicesAdapter = new SearchDevicesAdapter(SearchDevicesActivity.this, searchNodeArray, searchNum);
                    lv_dev_list.setAdapter(searchDevicesAdapter);
                }
                hideProgress();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

}
