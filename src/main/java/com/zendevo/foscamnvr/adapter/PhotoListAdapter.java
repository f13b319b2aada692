/*
 * Shows photo files in a ListView whose dataSource mixes String header items of the form
 * "name#count" with String[] rows of up to three file paths. getView binds either kind of item. It
 * tags each photo row and cell with "ll_", "fl_", "iv_" and "cb_" plus the path, and
 * findViewWithTag later uses these tags to reach attached views. Thumbnails are decoded off the UI
 * thread by BitmapWorkerTask only while scrolling is idle, or once on first display. They are
 * cropped to centred squares and kept in an LruCache of one eighth of the maximum heap. A long
 * press starts selection mode, which checkedFile tracks. In that mode a tap toggles selection;
 * otherwise a tap sends the file to the handler.
 */
package com.zendevo.foscamnvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.MessageCode;
import com.zendevo.foscamnvr.util.DisplayUtil;
import com.zendevo.foscamnvr.util.ImageUtil;
import com.quatelio.xpyguardian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,View.OnClickListener,View.OnLongClickListener
{
	/**
	 * Selection mode: when true, resetView shows the checkboxes of every bound row; onLongClick
	 * turns it on.
	 */
	public boolean isShowCheckBox=false;
	public boolean isCheckCheckBox=false;  //是否全选，仅用来控制新加载 View是否选中
	/**
	 * Holds checkbox tags, that is "cb_" plus the path, not bare paths.
	 */
	public ArrayList<String> checkedFile = null;
	private Context context = null;
	private Handler handler = null;
	
	private List<Object> dataSource = null;

	/**
	 * Scratch fields reused by every getView call; only ll_text and ll_photo are assigned in this
	 * class.
	 */
	LinearLayout ll_text=null;
	LinearLayout ll_photo=null;
	TextView tv_date=null;
	TextView tv_count=null;
	ImageView imgv1=null;
	ImageView imgv2=null;
	ImageView imgv3=null;
	
	private LruCache<String,Bitmap> mMemoryCache;
	public boolean isFirstEnter = true;
	/**
	 * Three cells per row, matching fl1, fl2 and fl3 in the row layout.
	 */
	final int countPerRow = 3;
	int sideMargin = 5;
    int marginPerImg = 5;
    int widthPerImg = 0;
    int heightPerImg = 0;

    /**
     * Height to width ratio of a cell; 1.0 gives square cells that match the square crops.
     */
    double rate = 1.0;
    
    /**
     * Last visible range reported by onScroll, used when scrolling stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    
    private ListView mListView;
    
    /**
     * Decode tasks still pending, so cancelAllTasks can reach them; each task removes itself in
     * onPostExecute or onCancelled.
     */
    private Set<BitmapWorkerTask> taskCollection;
    public PhotoListAdapter(Context context,Handler h,List<Object> arr,ListView list){
    	this.context = context;
    	this.handler = h;
    	this.dataSource = arr;
    	this.mListView = list;
        
        float density = context.getResources().getDisplayMetrics().density;
        sideMargin = (int)(sideMargin*density);
        marginPerImg = (int)(marginPerImg*density);
        // Example: a screen 1080 px wide at density 3 gives sideMargin 15 and marginPerImg 15, so
        // each cell is (1080 - 30 - 30) / 3 = 340 px wide and 340 px high.
        widthPerImg = (DisplayUtil.getScreenWidth(context)-sideMargin*2-marginPerImg*2)/countPerRow;
        heightPerImg = (int)(widthPerImg*rate);
        
        checkedFile = new ArrayList<>();
        checkedFile = new ArrayList<String>();
        taskCollection = new HashSet<PhotoListAdapter.BitmapWorkerTask>();
    	// 获取我们应用的最大内存
    	int maxMemory = (int) Runtime.getRuntime().maxMemory();
    	// Counted in bytes, because sizeOf returns byte sizes; for example a 256 MB heap limit
    	// gives a 32 MB cache.
    	int cacheSize = maxMemory / 8;
    	// 给LruCache分配缓存设置缓存大小
    	mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
    		
    		@Override
    		protected int sizeOf(String key, Bitmap bitmap){
    			// 重写此方法来衡量每张图片的大小，默认返回图片数量
    			return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1?bitmap.getByteCount():bitmap.getRowBytes()*bitmap.getHeight();
    		}
    		@Override
    		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    			super.entryRemoved(evicted, key, oldValue, newValue);
    		}
    	};
        mListView.setOnScrollListener(this);
    }

    public int getCount(){
    	return dataSource!=null?dataSource.size():0;
    }

    public Object getItem(int position){
    	Object temObject = null;
    	if(dataSource!=null){
    		temObject = dataSource.get(position);
    	}
    	return temObject;
    }

    public long getItemId(int arg0){
    	return 0;
    }

	@Override
	public View getView(int position, View view, ViewGroup arg2){
		// Items must be either String or String[]; any other type fails the cast in the photo
		// branch.
		Object object = dataSource.get(position);

		if(view==null)
		    view = LayoutInflater.from(context).inflate(R.layout.photo_list_adapter, null);
		
		ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
	    ll_photo= (LinearLayout) view.findViewById(R.id.ll_photo);
	    // Clears the tags left by a recycled row, so findViewWithTag cannot match a stale cell,
	    // and hides all three cells so a row with fewer than three paths leaves blanks.
	    resetView(view);
	    
		if(object.getClass().equals(String.class)){
			ll_text.setVisibility(View.VISIBLE);
			ll_photo.setVisibility(View.GONE);
			ll_photo.setTag(null);
			String title = object.toString();
			try {
				String startStr=null,endStr=null;
				// Splits at the last '#', so "Trip#A#7" shows "Trip#A" and "7"; with no '#',
				// neither text is set and a recycled row keeps its old texts.
				for(int i = title.length()-1;i>=0;i--){
					if(title.charAt(i)=='#'){
						startStr = title.substring(0,i);
						endStr = title.substring(i+1,title.length());
						break;
					}
				}
				if(startStr!=null)
					((TextView)view.findViewById(R.id.tv_name)).setText(startStr);
				if(endStr!=null)
					((TextView)view.findViewById(R.id.tv_count)).setText(endStr);

				// If parsing throws, control falls through to the final return with the header
				// still shown.
				return view;
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		else
		{
			ll_text.setVisibility(View.GONE);
			ll_photo.setVisibility(View.VISIBLE);
			String[] tag = (String[]) object;

			// The row is tagged by its first path; loadBitmaps finds the row again through this
			// tag.
			ll_photo.setTag("ll_"+tag[0]);
			
			LinearLayout.LayoutParams lpPic = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lpPic.setMargins(sideMargin, 0, sideMargin, sideMargin);
            ll_photo.setLayoutParams(lpPic);

            LinearLayout.LayoutParams lpFL = new LinearLayout.LayoutParams(widthPerImg,heightPerImg);
            LinearLayout.LayoutParams lpFL2 = new LinearLayout.LayoutParams(widthPerImg,heightPerImg);

            lpFL.setMargins(0, 0, 0, 0);
            lpFL2.setMargins(marginPerImg, 0, marginPerImg, 0);
            
            view.findViewById(R.id.fl1).setLayoutParams(lpFL);
            view.findViewById(R.id.fl2).setLayoutParams(lpFL2);
            view.findViewById(R.id.fl3).setLayoutParams(lpFL);
            setImageView(ll_photo,tag);
		}
		return view;
	}
	
	/**
	 * Binds path i to cell i, so imageArr must hold at most three paths; a cached bitmap is shown
	 * at once, otherwise a placeholder stays until loadBitmaps runs.
	 */
	private void setImageView(LinearLayout ll_photo,String[] imageArr){
		for(int i=0;i<imageArr.length;i++)
		{
			Bitmap bmp = getBitmapFromMemoryCache(imageArr[i]);
			FrameLayout fl = (FrameLayout) ll_photo.getChildAt(i);
			fl.setVisibility(View.VISIBLE);
			fl.setTag("fl_"+imageArr[i]);
			ImageView iv = (ImageView) fl.getChildAt(0);
			iv.setTag("iv_"+imageArr[i]);
			CheckBox cb = (CheckBox) fl.getChildAt(1); 
			cb.setTag("cb_"+imageArr[i]);
			// Only ever checks the box; an unlisted path keeps the state resetView gave it.
			if(checkedFile.contains(cb.getTag()))
				cb.setChecked(true);
			if(bmp != null)
				iv.setImageBitmap(bmp);
			else
	    		iv.setImageResource(R.drawable.default_photo);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Idle loads the visible rows; touch scrolling or a fling cancels the pending decodes
		 // instead, so fast scrolling does not queue work.
		 if(scrollState == SCROLL_STATE_IDLE){
	            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
	        }else{
	            cancelAllTasks();
	        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// Scroll state does not change on first display, so the first onScroll with visible items
		// triggers a single load.
		if(isFirstEnter && visibleItemCount > 0){
			loadBitmaps(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}
	
	private void loadBitmaps(int firstVisibleItem,int visibleItemCount){
		
        try {
            // The visible range includes header rows, which are skipped; an index past the list
            // end throws and is caught below.
            for(int i = firstVisibleItem;i<firstVisibleItem+visibleItemCount;i++){
            	Object o = dataSource.get(i);
            	if(!o.getClass().equals(String.class)){
            		String[] tag = (String[]) o;
            		// Finds the row only while it is attached to the ListView; rows off screen are
            		// skipped.
            		LinearLayout ll = (LinearLayout) mListView.findViewWithTag("ll_"+tag[0]);
            		if(ll!=null){
        				for(int j=0;j<countPerRow;j++){
        					FrameLayout fl = (FrameLayout) ll.getChildAt(j);
        					// A null tag marks a cell that resetView cleared and setImageView did
        					// not use.
        					if(fl.getTag()!=null){
        						// Limiting split to 2 parts keeps underscores in the path:
        						// "iv_/photos/a_b.jpg" gives "/photos/a_b.jpg".
        						String imagePath = ((String)fl.getChildAt(0).getTag()).split("_",2)[1];
        						Bitmap bmp = getBitmapFromMemoryCache(imagePath);
                                if(bmp==null){
                                    BitmapWorkerTask task = new BitmapWorkerTask();
                                    taskCollection.add(task);
                                    task.execute(imagePath);
                                }else{
                                	 ImageView imageView = (ImageView) mListView.findViewWithTag("iv_"+imagePath);
                                     if(imageView!=null && bmp!=null){
                                         imageView.setImageBitmap(bmp);
                                     }
                                }
        					}
        				}
            		}
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/** Decodes the picture a thumbnail is cut from; VideoListAdapter takes a frame of the recording. */
	protected Bitmap decodeThumbnail(String imagePath){
		return ImageUtil.compressBySize(imagePath,5);
	}
	/**
	 * Also called by onScrollStateChanged whenever scrolling leaves the idle state.
	 */
	public void cancelAllTasks(){
        if(taskCollection!=null){
            for(BitmapWorkerTask task : taskCollection){
                // cancel(false) lets a running decode finish; onCancelled then runs instead of
                // onPostExecute, so the view is not updated, but a bitmap already cached in
                // doInBackground stays cached; either one drops the task from taskCollection.
                task.cancel(false);
            }
        }
    }
	
	public Bitmap getBitmapFromMemoryCache(String key){
		// Returns null once recycleBitmap has dropped the cache.
		return mMemoryCache!=null?mMemoryCache.get(key):null;
	}
	public void addBitmapToMemoryCache(String key, Bitmap bitmap){
		try {
            // The first bitmap stored for a key is kept, and a later duplicate is not cached;
            // after recycleBitmap, the null cache throws here and the catch swallows it.
            if(getBitmapFromMemoryCache(key)==null){
            	mMemoryCache.put(key,bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void resetView(View view){
		
		view.findViewById(R.id.fl1).setTag(null);
		view.findViewById(R.id.imgv1).setTag(null);
		view.findViewById(R.id.chk1).setTag(null);
		view.findViewById(R.id.fl2).setTag(null);
		view.findViewById(R.id.imgv2).setTag(null);
		view.findViewById(R.id.chk2).setTag(null);
		view.findViewById(R.id.fl3).setTag(null);
		view.findViewById(R.id.imgv3).setTag(null);
		view.findViewById(R.id.chk3).setTag(null);
		
		view.findViewById(R.id.fl1).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.fl2).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.fl3).setVisibility(View.INVISIBLE);
		
		// In selection mode, every reused row's checkboxes start at isCheckCheckBox, the
		// select-all state, before setImageView checks the listed ones.
		if(isShowCheckBox){
			view.findViewById(R.id.chk1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.chk2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.chk3).setVisibility(View.VISIBLE);
			((CheckBox) view.findViewById(R.id.chk1)).setChecked(isCheckCheckBox);
			((CheckBox) view.findViewById(R.id.chk2)).setChecked(isCheckCheckBox);
			((CheckBox) view.findViewById(R.id.chk3)).setChecked(isCheckCheckBox);
		}else{
			view.findViewById(R.id.chk1).setVisibility(View.GONE);
			view.findViewById(R.id.chk2).setVisibility(View.GONE);
			view.findViewById(R.id.chk3).setVisibility(View.GONE);
		}
		view.findViewById(R.id.chk1).setOnClickListener(this);
		view.findViewById(R.id.chk2).setOnClickListener(this);
		view.findViewById(R.id.chk3).setOnClickListener(this);
		
		view.findViewById(R.id.imgv1).setOnClickListener(this);
		view.findViewById(R.id.imgv2).setOnClickListener(this);
		view.findViewById(R.id.imgv3).setOnClickListener(this);
		
		view.findViewById(R.id.imgv1).setOnLongClickListener(this);
		view.findViewById(R.id.imgv2).setOnLongClickListener(this);
		view.findViewById(R.id.imgv3).setOnLongClickListener(this);
	}

	
	/**
	 * Decodes and crops one path in the background, caches the result, and sets it on the view
	 * tagged "iv_" plus that path if the view is still attached.
	 */
	class BitmapWorkerTask extends AsyncTask<String,Void,Bitmap>{
		private String imagePath;
	    @Override
	    protected Bitmap doInBackground(String... params){
	    	// Kept for onPostExecute, which runs on the UI thread after doInBackground.
	    	imagePath=params[0];
	        Bitmap bitmap=downloadBitmap(params[0]);
	        if(bitmap!=null){
	        	addBitmapToMemoryCache(params[0], bitmap);
	        }
	        return bitmap;
	    }
	    @Override
	    protected void onPostExecute(Bitmap bitmap){
	        super.onPostExecute(bitmap);
	        // The image view is looked up by tag rather than held, so a view recycled for another
	        // path is not overwritten with this bitmap.
	        ImageView imageView = (ImageView) mListView.findViewWithTag("iv_"+imagePath);
	        if(imageView!=null && bitmap!=null){
	            imageView.setImageBitmap(bitmap);
	        }
	        taskCollection.remove(this);
	    }
	    @Override
	    protected void onCancelled(Bitmap bitmap){
	        taskCollection.remove(this);
	    }
	    private Bitmap downloadBitmap(String imagePath){
	    	Bitmap bmpCompress = decodeThumbnail(imagePath);
	    	return cropBitmap(bmpCompress);
	    }
	    
	    private Bitmap cropBitmap(Bitmap bitmap){
	        Bitmap bmp = null;
	        if(bitmap!=null){
	            // Example: a 400x300 bitmap gives wh 300, retX 50 and retY 0, so the centred
	            // 300x300 square is kept.
	            int w = bitmap.getWidth();
	            int h = bitmap.getHeight();
	            int wh = w>h?h:w;
	            int retX = w>h?(w-h)/2:0;
	            int retY = w>h?0:(h-w)/2;
	            // A square source may come back as the same bitmap, which must then stay usable.
	            bmp = Bitmap.createBitmap(bitmap,retX,retY,wh,wh,null,false);
	            if(bmp!=bitmap && !bitmap.isRecycled())
	                bitmap.recycle();
	        }
	        return bmp;
	    }
	}

	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.imgv1:
		case R.id.imgv2:
		case R.id.imgv3:
			// The handler hears OTHER_DELETE_PHOTO before any checkbox is shown.
			if(handler!=null)
				handler.sendEmptyMessage(MessageCode.OTHER_DELETE_PHOTO);
			String flTag = v.getTag().toString().split("_",2)[1];
			boolean isFound = false;
			isShowCheckBox=true;
			// Reveals the checkboxes of attached rows and checks only the first cell whose path
			// matches the pressed image; rows bound later show checkboxes through resetView.
			for(int i=0;i<dataSource.size();i++){
				Object o = dataSource.get(i);
				if(!o.getClass().equals(String.class)){
					String[] filePath = (String[]) o;
					for(int j=0;j<filePath.length;j++){
						String tag = "cb_"+filePath[j].toString();
						CheckBox cb = (CheckBox) mListView.findViewWithTag(tag);
						if(cb!=null){
							cb.setVisibility(View.VISIBLE);
							if(!isFound&&flTag.equals(filePath[j].toString())){
								isFound=true;
								cb.setChecked(true);
								if(!checkedFile.contains(tag))
									checkedFile.add(tag);
							}
						}
					}
				}
			}
			break;
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgv1:
		case R.id.imgv2:
		case R.id.imgv3:
			// A cell that resetView cleared has no tag and ignores taps.
			if(v.getTag()!=null){
				if(isShowCheckBox){
					// "iv_path" becomes "cb_path"; replaceFirst changes the leading prefix,
					// because it comes before any later "iv" in the path.
					CheckBox cb = (CheckBox)mListView.findViewWithTag(v.getTag().toString().replaceFirst("iv", "cb"));
					cb.setChecked(cb.isChecked()?false:true);
					if(cb.isChecked()){
						if(!checkedFile.contains(cb.getTag().toString()))
							checkedFile.add(cb.getTag().toString());
					}else{
						if(checkedFile.contains(cb.getTag().toString()))
							checkedFile.remove(cb.getTag().toString());
					}
				}else{
					// Outside selection mode, a tap sends the file to the handler under
					// OTHER_GOTO_PHOTO_BROWSER.
					File f = new File(v.getTag().toString().split("_",2)[1]);
					Message msg = Message.obtain();
					msg.what = MessageCode.OTHER_GOTO_PHOTO_BROWSER;
					msg.obj = f;
					if(handler!=null)
						handler.sendMessage(msg);
				}
			}
			break;
		case R.id.chk1:
		case R.id.chk2:
		case R.id.chk3:
			// The framework has already toggled the box before onClick runs, so isChecked gives
			// the new state.
			CheckBox cb = (CheckBox)v;
			if(cb.isChecked()){
				if(!checkedFile.contains(cb.getTag().toString()))
					checkedFile.add(cb.getTag().toString());
			}else{
				if(checkedFile.contains(cb.getTag().toString()))
					checkedFile.remove(cb.getTag().toString());
			}
			break;
		}
	}
	
	/**
	 * Clears the bitmaps from attached image views, then empties the cache and sets it to null;
	 * after this, thumbnails are neither looked up nor stored.
	 */
	public void recycleBitmap(){

		for(int i=0;i<dataSource.size();i++){
			Object object = dataSource.get(i);
			if(!object.getClass().equals(String.class)){
				String[] filePath = (String[]) object;
				for(int j=0;j<filePath.length;j++){
					ImageView v = (ImageView) mListView.findViewWithTag("iv_"+filePath[j].toString());
					recycleImageView(v);
				}

			}
		}
		
		if(mMemoryCache!=null){
			if(mMemoryCache.size()>0){
				Logs.i("CacheUtils","mMemoryCache.size() " + mMemoryCache.size());  
				mMemoryCache.evictAll();
				Logs.i("CacheUtils","mMemoryCache.size()" + mMemoryCache.size());  
			}
			mMemoryCache=null;
		}
	}
	
	/**
	 * Detaches the bitmap from the view by setting null; the bitmap itself is not recycled here.
	 */
	public void recycleImageView(View view){
		if(view!=null){
			if(view instanceof ImageView){
				Drawable drawable = ((ImageView)view).getDrawable();
				if(drawable instanceof BitmapDrawable){
					((BitmapDrawable)drawable).getBitmap();
					((ImageView)view).setImageBitmap(null);
				}
			}
		}
	}
}
