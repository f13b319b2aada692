/*
 * A fixed-size dialog for choosing a country from a list. The constructor inflates a list layout,
 * fills its ListView from a DropDownListAdapter over the given RegisterCountry list, marks and
 * scrolls to the entry at selectData, and sizes the window in density-independent units. Tapping
 * an entry posts a message carrying its position to the caller's Handler and closes the dialog, so
 * the caller learns the choice only through that Handler.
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
import com.zendevo.foscamnvr.model.RegisterCountry;
import com.quatelio.xpyguardian.R;

import java.util.List;

public class RegisterCountryListDialog extends Dialog {

    /**
     * Position of the entry drawn with a check mark; the adapter compares each row's position
     * against it.
     */
    private int already_select_data = 0;

    /**
     * Field initializers run after the Dialog super constructor, so getContext already returns the
     * themed context when this layout is inflated.
     */
    private View list_dialog =  View.inflate(getContext(),R.layout.drop_down_list,null);

    public RegisterCountryListDialog(Context context, int selectData, List<RegisterCountry> optinos, final Handler currHandler, int title) {
        super(context, R.style.wifi_dialog);

        ListView listView = (ListView)list_dialog.findViewById(R.id.drop_down_list);
        TextView textTitle = (TextView) list_dialog.findViewById(R.id.drop_down_title);

        // A title of 0 means no string resource, so the title view is hidden instead of given
        // text.
        if(title == 0){
            textTitle.setVisibility(View.GONE);
        }else{
            textTitle.setText(title);
        }
        already_select_data = selectData;
        DropDownListAdapter optionsAdapter = new DropDownListAdapter(context,optinos);
        listView.setAdapter(optionsAdapter);
        listView.setSelection(already_select_data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
                Message msg = new Message();
                // message code for a selected country
                msg.what = MessageCode.OTHER_DROP_DOWN_LIST_ITEMCLICK;
                // arg1 carries the list position, which is also the index into the options list,
                // since the adapter's getItem and getItemId work directly from the position.
                msg.arg1 = location;
                currHandler.sendMessage(msg);
                dismiss();
            }
        });

        setContentView(list_dialog);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();

        // Size is dp times screen density, truncated to whole pixels; at density 2.0 the 300 by
        // 240 dp window becomes 600 by 480 pixels.
        float density = getDensity(getContext());
        int w  = 300;
        int h = 240;
        params.width = (int)(w * density);
        params.height = (int)(h * density);
        win.setAttributes(params);
    }

    private float getDensity(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        return dm.density;
    }

    /**
     * Adapter over the caller's list as passed, so that list's size and order define the rows and
     * their positions.
     */
    private class DropDownListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<RegisterCountry> data_option;

        public DropDownListAdapter(Context context, List<RegisterCountry> list) {

            inflater = LayoutInflater.from(context);
            data_option = list;
        }

        @Override
        public int getCount() {
            return data_option.size();
        }

        @Override
        public Object getItem(int position) {
            return  data_option.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder myHolder;

            // Rows are recycled: a new row is inflated and its two views are cached in a
            // ViewHolder tag only when ListView offers no convertView; otherwise the cached views
            // are reused.
            if(convertView == null){
                myHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.drop_down_item,null);
                myHolder.data_text = (TextView)convertView.findViewById(R.id.drop_down_text);
                myHolder.user_icon = (ImageView)convertView.findViewById(R.id.drop_down_checked_image);
                convertView.setTag(myHolder);
            } else {
                myHolder = (ViewHolder)convertView.getTag();
            }
            myHolder.data_text.setText(data_option.get(position).getCountryName());
            // Recycled rows keep their earlier state, so visibility is set in both branches and
            // only the selected position shows the check mark.
            if(already_select_data == position){
                myHolder.user_icon.setVisibility(View.VISIBLE);
            } else {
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
