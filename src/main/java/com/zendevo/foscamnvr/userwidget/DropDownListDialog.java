/*
 * Shows a fixed-width modal list of string options, marks the currently selected index with a
 * check image, and reports a tap back through a Handler. The constructor inflates the layout,
 * fills the list through an inner adapter that reads the dialog's selected index, and sizes the
 * window. A tap posts a message carrying the tapped position and then closes the dialog.
 */
package com.zendevo.foscamnvr.userwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.foscamnvr.common.MessageCode;
import com.quatelio.xpyguardian.R;

public class DropDownListDialog extends Dialog{

	private View list_dialog;
	/**已经选择的对象*/
	private int already_select_data = 0;
	
	public DropDownListDialog(Context context, int selectData, String[] optionList, final Handler currHandler, int title_text) {
		super(context, R.style.wifi_dialog);
		list_dialog = View.inflate(getContext(), R.layout.drop_down_list, null);
		ListView list = (ListView)list_dialog.findViewById(R.id.drop_down_list);
		TextView tv_title = (TextView)list_dialog.findViewById(R.id.drop_down_title);
		// A title resource id of 0 hides the title row; any other value is used as a string
		// resource for it.
		if(title_text==0){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setText(title_text);
		}
		// Kept on the dialog so the inner adapter's getView can compare each row position against
		// it.
		already_select_data = selectData;
		DropDownListAdapter data_adapter = new DropDownListAdapter(context, optionList);
		list.setAdapter(data_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				// The receiver gets what = OTHER_DROP_DOWN_LIST_ITEMCLICK and arg1 = the
				// zero-based index into optionList; tapping the third option sends arg1 = 2.
				Message msg = new Message();
				msg.what = MessageCode.OTHER_DROP_DOWN_LIST_ITEMCLICK;
				msg.arg1 = location;
				currHandler.sendMessage(msg);
				// The dialog closes only after the message has been queued, so the choice is
				// reported even though the list disappears.
				dismiss();
			}
		});
		setContentView(list_dialog);
		Window window_dialog = getWindow();
        WindowManager.LayoutParams para = window_dialog.getAttributes();
        // Width is 300 dp converted to pixels, so density 2.0 gives 600 px; the height follows the
        // content.
        float density = getDensity(getContext());
        para.width = (int) (300 * density);
        para.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window_dialog.setAttributes(para);
	}
	
	/**
	 * Returns the display's density scale factor, i.e. pixels per dp.
	 */
	private float getDensity(Context context){
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.density;
	}
	
	/**
	 * Adapter over the option array; each item id is just its position.
	 */
	private class DropDownListAdapter extends BaseAdapter{
		private String[] data_option;
		private LayoutInflater inflater;
		
		public DropDownListAdapter(Context context, String[] list ){
			inflater = LayoutInflater.from(context);
			data_option = list;
		}
		
		public int getCount() {
			return data_option.length;
		}

		public Object getItem(int position) {
			return data_option[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder myHolder ;
			// A row is inflated only when no recycled view is offered, and its child views are
			// cached in a ViewHolder tag so reused rows skip findViewById.
			if(convertView == null){
				myHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.drop_down_item, null);
				myHolder.data_text = (TextView) convertView.findViewById(R.id.drop_down_text);
				myHolder.user_icon = (ImageView) convertView.findViewById(R.id.drop_down_checked_image);
				convertView.setTag(myHolder);
			}else{
				myHolder = (ViewHolder) convertView.getTag();
			}
			myHolder.data_text.setText(data_option[position]);
			// Visibility is set in both branches because a recycled row may still show the check
			// from the position it held before.
			if(already_select_data== position){
				myHolder.user_icon.setVisibility(View.VISIBLE);
			}else{
				myHolder.user_icon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView data_text;
			ImageView user_icon;
		}
		
	}
}
