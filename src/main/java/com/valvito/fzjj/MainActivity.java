/*
 * Hosts the cocos2d-x game and links its in-app purchases to the GameInterface billing SDK. Native
 * game code calls the inAppBilling_* methods and exitGame, which post message codes to a
 * main-thread Handler. The Handler then shows one of four purchase dialogs, an already-purchased
 * toast, or the SDK exit prompt. Each dialog choice maps to a pay code from "001" to "013" passed
 * to doBilling, and the shared pay callback turns a successful result back into a native
 * buy*Success call with a fixed item count. The static fields select and builderIsShowing hold
 * dialog state shared by all four dialogs, and onCreate must run before any billing call because
 * it creates the Handler and the builders.
 */
package com.valvito.fzjj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.api.GameInterface.GameExitCallback;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity{	
	
	/**
	 * Set in onCreate and handed to native code through cppCall, so it holds the most recently
	 * created activity.
	 */
	public static Object activity;
	/**
	 * Records the count passed by the latest Magnetic, Shadow or Skip request; the dialog shown
	 * does not depend on it.
	 */
	public static int itemNum;
	public static int buyIndex;
	public static native void setStartSoundOn();
	public static native void setStartSoundOff();
	// 购买完成后调用cocos2dx的回调函数
	public static native void buyMagneticSuccess(int num);
	public static native void buyShadowSuccess(int num);
	public static native void buySkipSuccess(int num);
	public static native void buyChapterSuccess();
	/**
	 * Created in onCreate, so any inAppBilling call made before onCreate has no Handler to post
	 * to.
	 */
	static Handler mHandler;
	SharedPreferences sp;
	static{
		// Runs when the class is initialized, so the native methods declared above are bound
		// before onCreate calls setStartSoundOn.
		System.loadLibrary("game");
	}
	/**
	 * Index of the checked row in whichever purchase dialog is open. It is reset to 0 before each
	 * show because every dialog preselects row 0, and the click listener only updates it when the
	 * user taps a row.
	 */
	private static int select ;
	/**
	 * Keeps purchase dialogs from stacking: it is set before show and cleared only by each
	 * dialog's dismiss listener.
	 */
	private static boolean builderIsShowing;
	/**
	 * The builders are kept and reused; each show() call builds a fresh dialog from the same
	 * settings.
	 */
	private static AlertDialog.Builder magneticBuilder;
	private static AlertDialog.Builder shadowBuilder;
	private static AlertDialog.Builder skipBuilder;
	private static AlertDialog.Builder unlockAllBuilder;
	
	// 供原生代码获取当前activity实例
	public static Object cppCall(){
		return activity;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activity = this;
		
		// A Handler built with no Looper binds to the calling thread, here the UI thread, so
		// requests coming from native code run dialog and toast work on the UI thread.
		mHandler = new Handler() {
			
			
			@Override
			public void handleMessage(Message msg) {
				// Code 0 shows the already-purchased toast, 1 to 4 open a purchase dialog, 5 opens
				// the exit prompt, and any other code is ignored.
				switch(msg.what){
				case 0:
					Toast.makeText(MainActivity.this, "您已经购买过此商品", Toast.LENGTH_LONG).show();
					break;
				case 1:
					// If two requests arrive before the first dialog is dismissed, the second
					// finds the flag set and is dropped.
					if(!builderIsShowing){
						builderIsShowing = true;
						select  = 0;
						magneticBuilder.show();
					}
					break;
				case 2:
					if(!builderIsShowing){
						builderIsShowing = true;
						select = 0;
						shadowBuilder.show();
					}
					break;
				case 3:
					if(!builderIsShowing){
						builderIsShowing = true;
						select = 0;
						skipBuilder.show();
					}
					break;
				case 4:
					if(!builderIsShowing){
						builderIsShowing = true;
						select = 0;
						unlockAllBuilder.show();
					}
					break;
					
				case 5:
					//是否退出游戏
					GameInterface.exit(MainActivity.this, new GameExitCallback() {
						@Override
						public void onConfirmExit() {
							
							// finish() alone would leave the process and the native game state
							// alive; System.exit(0) ends the process.
							MainActivity.this.finish();
							System.exit(0);
						}
						@Override
						public void onCancelExit() {
						}
					});
					break;
				}
			}

			
		};
				
		// Maps each pay code to the item label used in the result toast; a code missing from the
		// map shows as "null" in the concatenated text.
		final Map<String, String> buyItem = new HashMap<String, String>();
		buyItem.put("001", "1个磁铁");
		buyItem.put("002", "3个磁铁");
		buyItem.put("003", "5个磁铁");
		buyItem.put("004", "7个磁铁");
		buyItem.put("005", "2个影子");
		buyItem.put("006", "4个影子");
		buyItem.put("007", "6个影子");
		buyItem.put("008", "8个影子");
		buyItem.put("009", "2个电池");
		buyItem.put("010", "3个电池");
		buyItem.put("011", "4个电池");
		buyItem.put("012", "6个电池");
		buyItem.put("013", "购买钥匙");
		// The SDK is initialized here, before any dialog can call doBilling with payCallback.
		GameInterface.initializeApp(this);
		GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback(){ 
			
			// resultCode 1 grants the item, 2 reports failure, and any other value is reported as
			// a cancel; every branch ends with a short toast.
			public void onResult(int resultCode, String billingIndex, Object obj) {
				String result = "购买道具：[" + buyItem.get(billingIndex) + "] ";
				switch (resultCode) {
				case 1:
					// Even with resultCode 1, an obj of "10" is reported as an SMS billing timeout
					// and nothing is granted.
					if("10".equals(obj.toString())){
						result = "短信计费超时";
					} else {
						result += "成功！";
						// Pay codes map to fixed counts. For example, "006" falls through to
						// buyShadowSuccess(4), and "010" to buySkipSuccess(3).
						if(billingIndex.equals("001")){
							buyMagneticSuccess(1);
						}
						else if (billingIndex.equals("002")){
							buyMagneticSuccess(3);
						}
						else if (billingIndex.equals("003")){
							buyMagneticSuccess(5);
						}
						else if (billingIndex.equals("004")){
							buyMagneticSuccess(7);
						}
						else if (billingIndex.equals("005")){
							buyShadowSuccess(2);
						}
						else if (billingIndex.equals("006")){
							buyShadowSuccess(4);
						}
						else if (billingIndex.equals("007")){
							buyShadowSuccess(6);
						}
						else if (billingIndex.equals("008")){
							buyShadowSuccess(8);
						}
						else if (billingIndex.equals("009")){
							buySkipSuccess(2);
						}
						else if (billingIndex.equals("010")){
							buySkipSuccess(3);
						}
						else if (billingIndex.equals("011")){
							buySkipSuccess(4);
						}
						else if (billingIndex.equals("012")){
							buySkipSuccess(6);
						}
						else if (billingIndex.equals("013")){
							buyChapterSuccess();
							// Saves the pay code under key "key" in prefs "update". From then on
							// inAppBilling_UnlockAll finds it non-empty and posts code 0 instead
							// of opening the unlock dialog.
							getSharedPreferences("update", 0).edit().putString("key", billingIndex).commit();
						}
					}
					break;
				case 2:
					result += "失败！";
					break;
				default:
					result += "取消！";
					break;
				}
				Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		};
		setStartSoundOn();
		magneticBuilder = new AlertDialog.Builder(this);
		
		magneticBuilder.setIcon(R.drawable.gc_start_game);
		magneticBuilder.setTitle("请您选择购买的套餐");
		// Row order must match the pay codes in the buy listener: row i maps to "00(i+1)".
		final String[] magneticSet = new String[]{"2元    增加1个磁铁", "4元    增加3个磁铁","6元    增加5个磁铁", "8元    增加7个磁铁"};
		
		magneticBuilder.setSingleChoiceItems(magneticSet, 0, new OnClickListener(){  
		    public void onClick(DialogInterface dialog, int which) { 
		    	select = which;
		    }  
		});
		magneticBuilder.setPositiveButton("购  买", new OnClickListener(){   
		    public void onClick(DialogInterface dialog, int which) { 
		    	
		    	String payCode = "";
		    	// Example: with select 2, the code is "003", and a successful payment calls
		    	// buyMagneticSuccess(5).
		    	if(select==0){
		    		payCode = "001";
		    	}else if(select ==1){
		    		payCode = "002";
		    	}
		    	else if(select ==2){
		    		payCode = "003";
		    	}
		    	else if(select ==3){
		    		payCode = "004";
		    	}
		    	
		    	// payCode stays empty only if select is outside 0 to 3, and then no billing
		    	// starts.
		    	if(!payCode.equals("")){
		    		try {
		    			// The outcome reaches the user only through payCallback; an exception
		    			// thrown here is printed and no toast appears.
		    			GameInterface.doBilling(MainActivity.this, true, true, payCode, null, payCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    }   
		});   	    
		// Cancel just dismisses the dialog, and the dismiss listener below then clears
		// builderIsShowing.
		magneticBuilder.setNegativeButton("取  消", null);  		
		// The dismiss listener runs after buy, cancel or back alike, so the next request can open
		// a dialog again.
		magneticBuilder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
		});
		
		shadowBuilder = new AlertDialog.Builder(this);
		
		shadowBuilder.setIcon(R.drawable.gc_start_game);
		shadowBuilder.setTitle("请您选择购买的套餐");
		// Rows 0 to 3 correspond to pay codes "005" to "008" and to shadow counts 2, 4, 6 and 8.
		final String[] shadowSet = new String[]{"4元      增加2个影子", "6元      增加4个影子", "8元      增加6个影子", "10元    增加8个影子"};
		
		shadowBuilder.setSingleChoiceItems(shadowSet, 0, new OnClickListener(){  
		    public void onClick(DialogInterface dialog, int which) { 
		    	select = which;
		    }  
		});
		shadowBuilder.setPositiveButton("购  买", new OnClickListener(){   
		    public void onClick(DialogInterface dialog, int which) { 
		    	
		    	String payCode = "";
		    	if(select==0){
		    		payCode = "005";
		    	}else if(select ==1){
		    		payCode = "006";
		    	}
		    	else if(select ==2){
		    		payCode = "007";
		    	}
		    	else if(select ==3){
		    		payCode = "008";
		    	}
		    	
		    	if(!payCode.equals("")){
					try {
		    			GameInterface.doBilling(MainActivity.this, true, true, payCode, null, payCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    }   
		});   	    
		shadowBuilder.setNegativeButton("取  消", null);  		
		shadowBuilder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
		});
		
		
		skipBuilder = new AlertDialog.Builder(this);
		
		skipBuilder.setIcon(R.drawable.gc_start_game);
		skipBuilder.setTitle("请您选择购买的套餐");
		// Rows 0 to 3 correspond to pay codes "009" to "012" and to skip counts 2, 3, 4 and 6.
		final String[] skipSet = new String[]{"6元      增加2个电池", "8元      增加3个电池", "10元    增加4个电池", "15元    增加6个电池"};
		
		skipBuilder.setSingleChoiceItems(skipSet, 0, new OnClickListener(){  
		    public void onClick(DialogInterface dialog, int which) { 
		    	select = which;
		    }  
		});
		skipBuilder.setPositiveButton("购  买", new OnClickListener(){   
		    public void onClick(DialogInterface dialog, int which) { 
		    	
		    	String payCode = "";
		    	if(select==0){
		    		payCode = "009";
		    	}else if(select ==1){
		    		payCode = "010";
		    	}
		    	else if(select ==2){
		    		payCode = "011";
		    	}
		    	else if(select ==3){
		    		payCode = "012";
		    	}
		    	
		    	if(!payCode.equals("")){
					try {
		    			GameInterface.doBilling(MainActivity.this, true, true, payCode, null, payCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    }   
		});   	    
		skipBuilder.setNegativeButton("取  消", null);  		
		skipBuilder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
		});
		
		unlockAllBuilder = new AlertDialog.Builder(this);
		//Dialog对话框
		//dialog窗口的图标
		unlockAllBuilder.setIcon(R.drawable.gc_alipay_icon);
		//dialog窗口的内容
		unlockAllBuilder.setMessage("是否确认支付0.01元购买钥匙开启所有锁定章节?");
		//为对话框添加取消按钮
		unlockAllBuilder.setNegativeButton("取消", null);
		//为对话框添加确定按钮
		unlockAllBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				try {
	    			// There is no choice list here; the pay code is always "013", whose success
	    			// unlocks the chapters and saves the purchase.
	    			GameInterface.doBilling(MainActivity.this, true, true, "013", null, payCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		unlockAllBuilder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
		});
		
	}
	
	/**
	 * Called from native code. It posts code 1 instead of showing the dialog directly so that the
	 * dialog is built on the Handler's thread.
	 */
	public void inAppBilling_Magnetic(int iItemNum){
		itemNum = iItemNum;
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
	
	public void inAppBilling_Shadow(int iItemNum){
		itemNum = iItemNum;
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
	public void inAppBilling_Skip(int iItemNum){
		itemNum = iItemNum;
		Message msg = mHandler.obtainMessage();
		msg.what = 3;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Reads the purchase saved by the "013" success branch: an empty value posts 4 to open the
	 * unlock dialog, and any stored value posts 0 to show the toast.
	 */
	public void inAppBilling_UnlockAll(){
		
		Message msg = mHandler.obtainMessage();
		sp = getSharedPreferences("update", 0);
		if(sp.getString("key","").equals("")){
			msg.what = 4;
			mHandler.sendMessage(msg);
		}
		else{
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Posts code 5 so the SDK exit prompt, and a possible finish, run on the Handler's thread.
	 */
	private static void exitGame(){
		Message msg = mHandler.obtainMessage();
		msg.what = 5;
		mHandler.sendMessage(msg);	
		
	}
}
