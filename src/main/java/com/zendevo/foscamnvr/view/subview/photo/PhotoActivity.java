/*
 * Lists the snapshots and recordings stored on the device, grouped by the device folders under
 * Constant.SDPath, with one tab for photos and one for videos and an edit mode for deleting
 * several files at once. onResume calls initFileArray to rebuild arrPhoto and arrVideo, then
 * showPhotoView and showVideoView bind those lists to their adapters. In each list a device
 * contributes a "label#count" header string, followed by String[] rows of up to three absolute
 * paths. Selection lives in each adapter's checkedFile collection as "cb_"+path tags, and the
 * checkbox helpers keep it in step with the CheckBox views that carry those same tags.
 * currOperType picks which tab the buttons act on, and a weakly held Handler takes adapter
 * messages to enter edit mode or open the photo browser.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.adapter.PhotoListAdapter;
import com.zendevo.foscamnvr.adapter.VideoListAdapter;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.FileUtil;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.quatelio.xpyguardian.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable control reports to this activity's onClick, which dispatches on the view id.
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backBtn = null;// 普通模式
	private RelativeLayout editLayout = null;
	private TextView editBtn = null;
	private TextView cancelBtn = null;
	private ImageButton imageBtn = null;
	private ImageButton videoBtn = null;
	private LinearLayout imgbtn_line_left = null;
	private LinearLayout imgbtn_line_right = null;

	private View videoBtnLine = null;

	private String imageDir = null;
	private String videoDir = null;
	private File[] subMacDir = null;
	private String subMac = null;
	private File[] subSnapDir = null;
	private File[] subVideoDir = null;
	/**
	 * Scratch list that initFileArray refills for each device folder and each kind of file before
	 * the files are cut into rows.
	 */
	ArrayList<File> arrFile = new ArrayList<File>();
	/**
	 * Mixed rows: a String header per device, then String[] groups of paths; the checkbox helpers
	 * tell them apart by class.
	 */
	List<Object> arrPhoto = new ArrayList<Object>();
	List<Object> arrVideo = new ArrayList<Object>();
	private RelativeLayout operfileLayout = null;// 操作界面栏
	private int currOperType = 0;// 当前操作类型,0为图片,1为录像
	private PhotoListAdapter photoAdapter = null;// 图片显示适配器
	private VideoListAdapter videoAdapter = null;// 视频显示适配器

	private TextView allSelectBtn = null;
	private TextView calSelectBtn = null;
	private Button delBtn = null;

	private LinearLayout ll_photo = null;
	private ListView lv_photo = null;
	private TextView tv_photo = null;
	private LinearLayout ll_video = null;
	private ListView lv_video = null;
	private TextView tv_video = null;

	/**
	 * Passed to both adapters so that list rows can post edit and browse messages back to this
	 * activity.
	 */
	PhotoActivityHandler currHandler = null;

	private TipDialog deletePhotoDialog = null;// 删除照片对话框
	private TipDialog deleteDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		initControl();
		// Created after initControl but before onResume, so the handler is never null when
		// onResume first builds an adapter.
		currHandler = new PhotoActivityHandler(this);
	}

	private void initControl() {
		this.backBtn = (RelativeLayout) this.findViewById(R.id.navigate_left);
		TextView titleText = (TextView) this.findViewById(R.id.navigate_title);
		titleText.setText(R.string.local_record_picture);

		editLayout = (RelativeLayout) this.findViewById(R.id.navigate_right_text);
		this.editLayout.setVisibility(View.VISIBLE);
		this.editBtn = (TextView) this.findViewById(R.id.navigate_right_edittext);
		editBtn.setVisibility(View.VISIBLE);
		this.cancelBtn = (TextView) this.findViewById(R.id.navigate_right_canceltext);
		// Edit and cancel share the clickable editLayout, and whether editBtn is visible decides
		// which way a click toggles.
		this.cancelBtn.setVisibility(View.GONE);
		imageBtn = (ImageButton) this.findViewById(R.id.imgbtn_picture);
		videoBtn = (ImageButton) this.findViewById(R.id.imgbtn_video);
		imgbtn_line_left = (LinearLayout) this.findViewById(R.id.imgbtn_line_left);
		imgbtn_line_left.setVisibility(View.VISIBLE);
		imgbtn_line_right = (LinearLayout) this.findViewById(R.id.imgbtn_line_right);
		videoBtnLine = this.findViewById(R.id.imgbtn_line_right);
		this.operfileLayout = (RelativeLayout) this.findViewById(R.id.image_operfile);
		this.allSelectBtn = (TextView) this.findViewById(R.id.btn_allchoose);
		this.calSelectBtn = (TextView) this.findViewById(R.id.btn_cancel);
		this.delBtn = (Button) this.findViewById(R.id.btn_delete);

		this.ll_photo = (LinearLayout) this.findViewById(R.id.ll_photo);
		this.lv_photo = (ListView) this.findViewById(R.id.lv_photo);
		this.tv_photo = (TextView) this.findViewById(R.id.tv_photo);

		this.ll_video = (LinearLayout) this.findViewById(R.id.ll_video);
		this.lv_video = (ListView) this.findViewById(R.id.lv_video);
		this.tv_video = (TextView) this.findViewById(R.id.tv_video);

		this.backBtn.setOnClickListener(this);
		// Clicks on the edit or cancel text reach onClick under editLayout's id,
		// navigate_right_text.
		this.editLayout.setOnClickListener(this);
		this.imageBtn.setOnClickListener(this);
		this.videoBtn.setOnClickListener(this);
		this.allSelectBtn.setOnClickListener(this);
		this.calSelectBtn.setOnClickListener(this);
		this.delBtn.setOnClickListener(this);
	}

	/**
	 * Does nothing unless the photo tab is active. The first call creates the adapter; later calls
	 * clear the selection and refresh. This works because initFileArray refills the same arrPhoto
	 * instance in place.
	 */
	private void showPhotoView() {
		if (currOperType == 0) {
			if (null == photoAdapter) {
				photoAdapter = new PhotoListAdapter(this, currHandler, arrPhoto, this.lv_photo);
				lv_photo.setAdapter(photoAdapter);
			} else {
				this.hidePhotoChkBox();
				photoAdapter.notifyDataSetChanged();

			}
			// When there are no rows, the list is hidden and the empty-state text is shown
			// instead.
			if (arrPhoto == null || arrPhoto.size() == 0) {
				lv_photo.setVisibility(View.GONE);
				tv_photo.setVisibility(View.VISIBLE);
			} else {
				tv_photo.setVisibility(View.GONE);
				lv_photo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirrors showPhotoView for the video tab. The video adapter is built lazily, the first time
	 * this runs while currOperType is 1.
	 */
	private void showVideoView() {
		if (1 == currOperType) {
			if (null == videoAdapter) {
				videoAdapter = new VideoListAdapter(this, currHandler, arrVideo, this.lv_video);
				lv_video.setAdapter(videoAdapter);
			} else {
				this.hideVideoChkBox();
				videoAdapter.notifyDataSetChanged();
			}
			if (arrVideo == null || arrVideo.size() == 0) {
				lv_video.setVisibility(View.GONE);
				tv_video.setVisibility(View.VISIBLE);
			} else {
				tv_video.setVisibility(View.GONE);
				lv_video.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume so files added or removed elsewhere show up. Both views are then
		// asked to refresh, but only the active tab's method acts.
		initFileArray();
		showPhotoView();
		showVideoView();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		arrFile = null;
		arrPhoto = null;
		lv_photo = null;
		lv_video = null;
		subMacDir = null;
		subSnapDir = null;
		subVideoDir = null;
		if(null!=photoAdapter){
			// Bitmaps held by the adapters are released before the references are dropped.
			photoAdapter.recycleBitmap();
			photoAdapter = null;
			arrPhoto = null;
		}
		if(null!=videoAdapter){
			videoAdapter.recycleBitmap();
			videoAdapter = null;
			arrVideo = null;
		}
		super.onDestroy();
	}

	/**
	 * 显示所有图片对勾选择框
	 * 
	 * @param haschk
	 */
	private void showPhotoChkBox(boolean haschk) {
		// Turns on the adapter flags so rows inflated later also show their boxes. Only rows
		// currently on screen are found by tag. When haschk is true, every path's tag is added to
		// checkedFile, so select-all also covers off-screen rows. With false, existing selections
		// stay as they are. Example: the row {a,b,c} yields the tags cb_a, cb_b and cb_c.
		if (null != photoAdapter) {
			photoAdapter.isShowCheckBox = true;
			photoAdapter.isCheckCheckBox = haschk;

			for (int i = 0; i < arrPhoto.size(); i++) {
				Object o = photoAdapter.getItem(i);
				// Header rows are plain Strings and have no checkboxes, so only String[] rows are
				// walked.
				if (!(o.getClass() == String.class)) {
					String[] filePath = (String[]) o;
					for (int j = 0; j < filePath.length; j++) {

						String tag = "cb_" + filePath[j].toString();
						// findViewWithTag returns null for rows not currently inflated. Those rows
						// rely on the adapter flags set above.
						CheckBox cb = (CheckBox) lv_photo.findViewWithTag(tag);
						if (null != cb) {
							cb.setVisibility(View.VISIBLE);
							cb.setChecked(haschk);
						}
						if (haschk && !photoAdapter.checkedFile.contains(("cb_" + filePath[j]))) {
							photoAdapter.checkedFile.add(("cb_" + filePath[j]));
						}
					}
				}
			}

		}
	}

	/**
	 * 显示所视频对勾选择框
	 * 
	 * @param haschk
	 */
	private void showVideoChkBox(boolean haschk) {
		// Same procedure as showPhotoChkBox, applied to the video adapter and lv_video.
		if (null != videoAdapter) {
			videoAdapter.isCheckCheckBox = haschk;
			videoAdapter.isShowCheckBox = true;
			for (int i = 0; i < arrVideo.size(); i++) {
				Object o = videoAdapter.getItem(i);
				if (!(o.getClass() == String.class)) {
					String[] filePath = (String[]) o;
					for (int j = 0; j < filePath.length; j++) {

						String tag = "cb_" + filePath[j].toString();
						CheckBox cb = (CheckBox) lv_video.findViewWithTag(tag);
						if (null != cb) {
							cb.setVisibility(View.VISIBLE);
							cb.setChecked(haschk);
						}
						if (haschk && !videoAdapter.checkedFile.contains(("cb_" + filePath[j]))) {
							videoAdapter.checkedFile.add(("cb_" + filePath[j]));
						}
					}
				}
			}

		}
	}

	/**
	 * 隐藏所有图片对勾选择框
	 */
	private void hidePhotoChkBox() {
		// Clears the flags and the whole selection, then hides every checkbox currently on screen.
		if (null != photoAdapter) {
			photoAdapter.isCheckCheckBox = false;
			photoAdapter.isShowCheckBox = false;
			photoAdapter.checkedFile.clear();
			for (int i = 0; i < arrPhoto.size(); i++) {
				Object object = photoAdapter.getItem(i);
				if (!(object.getClass() == String.class)) {
					String[] filePath = (String[]) object;
					for (int j = 0; j < filePath.length; j++) {
						String tag = "cb_" + filePath[j].toString();
						CheckBox cb = (CheckBox) lv_photo.findViewWithTag(tag);
						if (null != cb) {
							cb.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * 隐藏所有视频对勾选择框
	 */
	private void hideVideoChkBox() {
		if (null != videoAdapter) {
			videoAdapter.isCheckCheckBox = false;
			videoAdapter.checkedFile.clear();
			videoAdapter.isShowCheckBox = false;
			for (int i = 0; i < arrVideo.size(); i++) {
				// Reads arrVideo directly, which is the same list instance the video adapter was
				// built with.
				Object o = arrVideo.get(i);
				if (!(o.getClass() == String.class)) {
					String[] filePath = (String[]) o;
					for (int j = 0; j < filePath.length; j++) {

						String tag = "cb_" + filePath[j].toString();
						CheckBox cb = (CheckBox) lv_video.findViewWithTag(tag);
						if (null != cb) {
							cb.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds both row lists from disk. Example: a device folder with 7 snapshots gives the
	 * header "label#7", the rows [0,1,2] and [3,4,5], and since 7%3 is 1 a final row [6]. The
	 * index 7-1+0 is 6.
	 */
	private void initFileArray() {
		File macFile = new File(Constant.SDPath);
		if (macFile.exists()) {
			subMacDir = macFile.listFiles();
		}
		// The lists are cleared in place rather than replaced, so the adapters' references to them
		// stay valid.
		this.arrFile.clear();
		this.arrPhoto.clear();
		this.arrVideo.clear();
		if (subMacDir != null && subMacDir.length > 0) {
			for (File file : subMacDir) {
				subMac = file.getName();
				// Each entry under SDPath is treated as a device folder whose name is matched
				// against NVRInfo.mac below.
				imageDir = Constant.SDPath + subMac + FileUtil.SNAPFILENAME;
				videoDir = Constant.SDPath + subMac + FileUtil.RECODEFILENAME;

				File snapFile = new File(imageDir);
				File recordFile = new File(videoDir);

				if (snapFile.exists()) {
					subSnapDir = snapFile.listFiles();
				}
				if (recordFile.exists()) {
					subVideoDir = recordFile.listFiles();
				}

				if (null != subSnapDir && subSnapDir.length > 0) {
					// arrFile is shared between snapshots and recordings, so it is emptied before
					// each fill.
					arrFile.clear();

					for (File f : subSnapDir) {
						// Each entry of the snapshot folder is handed to FileUtil.getFileList,
						// which adds to arrFile.
						FileUtil.getFileList(f, arrFile);
					}
					if (arrFile.size() > 0) {
						String temString = subMac;
						for (NVRInfo tempNvrInfo : Global.mNVRInfoList) {
							if (tempNvrInfo != null) {
								if (tempNvrInfo.mac.equals(temString)) {
									if (!tempNvrInfo.ip.equals("")) {
										temString = tempNvrInfo.devName + "(" + tempNvrInfo.ip + ")";
									} else {
										temString = tempNvrInfo.devName;
									}
									break;
								}
							}
						}
						// The count after "#" is the number of files, not the number of rows.
						this.arrPhoto.add(temString + "#" + arrFile.size());
						int i;
						for (i = 0; i < arrFile.size() / 3; i++) {
							String[] f = { arrFile.get(i * 3).getAbsolutePath(), arrFile.get(i * 3 + 1).getAbsolutePath(),
									arrFile.get(i * 3 + 2).getAbsolutePath() };
							arrPhoto.add(f);
						}
						if (arrFile.size() % 3 > 0) {
							String[] f = new String[arrFile.size() % 3];
							for (i = 0; i < arrFile.size() % 3; i++) {
								f[i] = arrFile.get(arrFile.size() - arrFile.size() % 3 + i).getAbsolutePath();
							}
							arrPhoto.add(f);
						}
					}
				}
				// Reset so that a later folder without a snapshot directory does not reuse this
				// folder's listing, because the exists check above only assigns.
				subSnapDir = null;
				if (null != subVideoDir && subVideoDir.length > 0) {
					arrFile.clear();

					for (File f : subVideoDir) {
						FileUtil.getFileList(f, arrFile);
					}
					int i;
					// remove and delete recordings of 1 KB or less
					for (i = arrFile.size() - 1; i >= 0; i--) {
						if (null != arrFile.get(i)) {
							if (arrFile.get(i).length() <= 1024) {
								arrFile.get(i).delete();
								arrFile.remove(i);
							}
						}
					}
					if (arrFile.size() > 0) {
						String temString = subMac;
						// Same label lookup as for snapshots, but without a break: if several
						// NVRInfo entries share the mac, the last one decides the label.
						for (NVRInfo tempNvrInfo : Global.mNVRInfoList) {
							if (tempNvrInfo != null) {
								if (tempNvrInfo.mac.equals(temString)) {
									if (!tempNvrInfo.ip.equals("")) {
										temString = tempNvrInfo.devName + "(" + tempNvrInfo.ip + ")";
									} else {
										temString = tempNvrInfo.devName;
									}
								}
							}
						}
						// The header count is taken after the small recordings were removed.
						this.arrVideo.add(temString + "#" + arrFile.size());

						for (i = 0; i < arrFile.size() / 3; i++) {
							String[] f = { arrFile.get(i * 3).getAbsolutePath(), arrFile.get(i * 3 + 1).getAbsolutePath(),
									arrFile.get(i * 3 + 2).getAbsolutePath() };
							arrVideo.add(f);
						}
						if (arrFile.size() % 3 > 0) {
							String[] f = new String[arrFile.size() % 3];
							for (i = 0; i < arrFile.size() % 3; i++) {
								f[i] = arrFile.get(arrFile.size() - arrFile.size() % 3 + i).getAbsolutePath();
							}
							arrVideo.add(f);
						}
					}
				}
				// Reset for the same reason as subSnapDir above.
				subVideoDir = null;
			}
		}
	}

	/**
	 * Static and weakly referencing the activity, so queued messages do not keep a finished
	 * activity alive. Messages that arrive after it is collected are ignored.
	 */
	private static class PhotoActivityHandler extends Handler {
		private WeakReference<PhotoActivity> weak_photo_activity;

		PhotoActivityHandler(PhotoActivity photo_activity) {
			weak_photo_activity = new WeakReference<PhotoActivity>(photo_activity);
		}

		public void handleMessage(Message msg) {
			PhotoActivity photo_activity = weak_photo_activity.get();
			if (null != photo_activity) {
				switch (msg.what) {
				// switch to edit mode
				case MessageCode.OTHER_DELETE_PHOTO:
				case MessageCode.OTHER_DELETE_VIDEO:
					// Puts the bar and buttons into the same state as the edit toggle in onClick,
					// without changing the adapters' checkbox flags.
					photo_activity.editBtn.setVisibility(View.GONE);
					photo_activity.cancelBtn.setVisibility(View.VISIBLE);
					photo_activity.operfileLayout.setVisibility(View.VISIBLE);
					break;
				// open the photo browser
				case MessageCode.OTHER_GOTO_PHOTO_BROWSER:
					Map<String, Serializable> extra = new HashMap<String, Serializable>();
					// msg.obj must be a File, or this cast throws. The browser receives it under
					// the key "current_photo".
					extra.put("current_photo", (File) msg.obj);
					SystemUtil.gotoActivity(photo_activity, PhotoBrowserActivity.class, false, extra);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			doBack();
			break;
		// 编辑,取消时切换按钮
		case R.id.navigate_right_text:
			// isShown is also false while any ancestor is hidden, and here that also sends the
			// click to the leave-edit branch.
			if (editBtn.isShown()) {
				editBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.VISIBLE);
				operfileLayout.setVisibility(View.VISIBLE);
				if (currOperType == 0) {
					this.showPhotoChkBox(false);
				} else {
					this.showVideoChkBox(false);
				}
			} else {
				editBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.GONE);
				operfileLayout.setVisibility(View.GONE);
				if (currOperType == 0) {
					// showPhotoChkBox(false) unchecks the visible boxes, then hidePhotoChkBox
					// clears the selection and hides them.
					this.showPhotoChkBox(false);
					this.hidePhotoChkBox();
				} else {
					this.showVideoChkBox(false);
					this.hideVideoChkBox();
				}
			}
			break;
		case R.id.navigate_right_canceltext:
		case R.id.btn_cancel:
			// The bar's cancel button and the title cancel share this path, and the bar's cancel
			// ends edit mode the same way.
			operfileLayout.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			if (currOperType == 0) {
				this.showPhotoChkBox(false);
				{
					this.hidePhotoChkBox();
				}
			} else {
				this.showVideoChkBox(false);
				{
					this.hideVideoChkBox();
				}
			}
			break;
		case R.id.imgbtn_picture:
			// A click on the tab that is already active is ignored.
			if (1 == currOperType) {
				{
					currOperType = 0;
					imageBtn.setImageResource(R.drawable.ic_tab_photo_selected);
					videoBtn.setImageResource(R.drawable.a_sel_btn_video);
					imgbtn_line_left.setVisibility(View.VISIBLE);
					imgbtn_line_right.setVisibility(View.GONE);
					ll_photo.setVisibility(View.VISIBLE);
					// Leaves the video tab's edit state cleared, so returning to it later starts
					// with no selection.
					this.showVideoChkBox(false);
					this.hideVideoChkBox();
					showPhotoView();
					ll_video.setVisibility(View.GONE);
					operfileLayout.setVisibility(View.GONE);
					editBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.imgbtn_video:
			if (currOperType == 0) {
				{
					currOperType = 1;
					imageBtn.setImageResource(R.drawable.a_sel_btn_picture);
					videoBtn.setImageResource(R.drawable.ic_tab_video_selected);
					imgbtn_line_left.setVisibility(View.GONE);
					imgbtn_line_right.setVisibility(View.VISIBLE);
					ll_video.setVisibility(View.VISIBLE);
					// Clears the photo selection before switching, for the same reason as the
					// photo tab branch.
					this.showPhotoChkBox(false);
					this.hidePhotoChkBox();
					showVideoView();
					ll_photo.setVisibility(View.GONE);
					operfileLayout.setVisibility(View.GONE);
					editBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_allchoose:
			if (currOperType == 0) {
				// Select-all leaves the edit bar as it is and only checks every path of the active
				// tab.
				this.showPhotoChkBox(true);
			} else {
				this.showVideoChkBox(true);
			}
			break;
		case R.id.btn_delete:
			if (currOperType == 0) {
				// With nothing selected, a tip is shown instead of the confirmation dialog.
				if (null == photoAdapter.checkedFile || photoAdapter.checkedFile.size() <= 0) {
					Tip.show(this, R.string.photo_no_selected);
				} else {
					this.showDeletePhotoDialog();
				}
			} else {
				if (null == videoAdapter.checkedFile || videoAdapter.checkedFile.size() <= 0) {
					Tip.show(this, R.string.video_no_selected);
				} else {
					this.showDeleteVideoDialog();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示删除确认对话框
	 */
	private void showDeletePhotoDialog() {
		// The dialog is reused if it still exists, and its listeners are reattached each time.
		// Both buttons null it, so the next delete builds a fresh one.
		if (null == deletePhotoDialog) {
			deletePhotoDialog = new TipDialog(this, R.string.photo_confirm_delete_item, true, true);
		}

		deletePhotoDialog.setOkBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes first, then restores the non-edit buttons and bar.
				deletePhoto();
				operfileLayout.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.GONE);
				if (deletePhotoDialog != null) {
					deletePhotoDialog.dismiss();
				}
				deletePhotoDialog = null;
			}
		});

		deletePhotoDialog.setCancelBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deletePhotoDialog != null) {
					deletePhotoDialog.dismiss();
				}
				deletePhotoDialog = null;
			}
		});
		deletePhotoDialog.show();
	}

	/**
	 * Same flow as showDeletePhotoDialog, using its own dialog field and deleteVideo.
	 */
	private void showDeleteVideoDialog() {
		if (null == deleteDialog) {
			deleteDialog = new TipDialog(this, R.string.photo_confirm_delete_item, true, true);
		}

		deleteDialog.setOkBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteVideo();
				operfileLayout.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.GONE);
				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}
				deleteDialog = null;
			}
		});

		deleteDialog.setCancelBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}
				deleteDialog = null;
			}
		});

		deleteDialog.show();
	}

	protected void deleteVideo() {
		// Each selected tag is turned back into a path and its file is deleted.
		for (String s : videoAdapter.checkedFile) {
			// strip the "cb_" tag prefix, keeping underscores in the path
			s = s.split("_", 2)[1];
			// Example: the tag "cb_/x/a_b.mp4" split with limit 2 gives "cb" and "/x/a_b.mp4", so
			// the underscore in the file name survives.
			File file = new File(s);
			file.delete();
		}
		// The selection is cleared before the rescan, so no tags remain for files that were just
		// deleted.
		this.showVideoChkBox(false);
		this.hideVideoChkBox();
		// The rescan rebuilds both lists, but only the video view is refreshed here.
		this.initFileArray();
		showVideoView();
	}

	protected void deletePhoto() {
		// Same tag-to-path conversion and deletion as deleteVideo, over the photo selection.
		for (String s : photoAdapter.checkedFile) {
			// strip the "cb_" tag prefix, keeping underscores in the path
			s = s.split("_", 2)[1];
			File file = new File(s);
			file.delete();
		}
		this.showPhotoChkBox(false);
		this.hidePhotoChkBox();

		// The rescan drops the deleted photos, and showPhotoView then redraws the list or the
		// empty text.
		this.initFileArray();
		showPhotoView();
	}

}
