/*
 * Stores and reads small values in the private preferences file zendevo_nvr. Every method opens
 * that same file by name, so the getters read the keys that save2preference and putInt write.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存一些小型数据的工具类
 */
public class SharedPreferenceUtils
{
    
    /**
     * 保存数据
     * @param context
     * @param keyArr 键数组
     * @param valueArr 数据值
     * @return
     */
    public static boolean save2preference(Context context,String[] keyArr,Object[] valueArr){
        boolean isSucc = false;
        try {
            if (context != null) {
                
                SharedPreferences sp = context.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);  
                SharedPreferences.Editor editor = sp.edit();  
                for(int i =0;i< valueArr.length;i++){
                    String cName = valueArr[i].getClass().getSimpleName();
                    if(cName.equals("String")){
                        editor.putString(keyArr[i], valueArr[i].toString());
                    }else if(cName.equals("Integer")){
                        editor.putInt(keyArr[i], Integer.parseInt(valueArr[i].toString()));
                    }else if(cName.equals("Float")){
                        editor.putFloat(keyArr[i], Float.parseFloat(valueArr[i].toString()));
                    }else if(cName.equals("Boolean")){
                        editor.putBoolean(keyArr[i], Boolean.parseBoolean(valueArr[i].toString()));
                    }else if(cName.equals("Long")){
                        editor.putLong(keyArr[i], Long.parseLong(valueArr[i].toString()));
                    }else{
                        return isSucc;
                    }
                }
                // commit's result is ignored, so true means the edits were handed over, not that
                // they reached disk.
                editor.commit(); 
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Unlike save2preference, the getters don't check context for null. Preferences throw
     * ClassCastException when the key holds another type.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
    
    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }
    
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }
    
    /**
     * The int default is widened to long.
     */
    public static long getLong(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }
    
    //commit()，Android系统会同步的将数据提交到磁盘上
    public static void putInt(Context context, String key, int keyValue) {
        
        SharedPreferences sp = context.getSharedPreferences("zendevo_nvr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, keyValue);
        editor.commit();
        
    }
}
