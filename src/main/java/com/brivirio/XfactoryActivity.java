/*
 * Runs the app in one full-screen landscape activity that shows a start view, then a game view
 * from a layout, and ends by killing its own process. onCreate stores the display size and scale
 * in static fields, builds an exit confirmation dialog and calls changeState, which moves iState
 * from Null to Start to Game one step per call. A Back key release that the current view does not
 * consume toggles the exit dialog. Static helpers reach the activity through self, so onCreate
 * must run before any of them is called.
 */
package com.brivirio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talletra.XChannelMgr;

import java.io.File;

public class XfactoryActivity extends Activity {
	
	public enum TActivityState 
	{
		EActivityState_Null,
		EActivityState_Start,
		EACtivityState_Res,
		EActivityState_Game,
		
		EActivityState_Count,
	}
	
    private static XfactoryActivity self;
    
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    
    private static ProgressDialog loadingDlg = null;
    public static float screenScale = 1.5f;
    private Dialog exitGameDialog;
    private XBaseView mainView = null;
    /**
     * Reference density: at 245 dpi the scale is exactly 1.5.
     */
    private int screenStandardDpi = 245;
    private float screenDpi = 0.0f;
    private Handler handler = new Handler();
    
    protected TActivityState iState = TActivityState.EActivityState_Null;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	self = this;
        super.onCreate(savedInstanceState);
        
        Resources res = getResources();
        
	  	final DisplayMetrics dm = new DisplayMetrics();
	  	getWindowManager().getDefaultDisplay().getMetrics(dm);
	  	screenWidth = dm.widthPixels;
	  	screenHeight = dm.heightPixels;
	  	screenDpi = dm.densityDpi;
	  	// Float division, e.g. 480 dpi gives 1.5 * 480 / 245 ≈ 2.94, while 160 dpi gives about
	  	// 0.98, which the next check raises to 1.0.
	  	screenScale = 1.5f * (screenDpi / screenStandardDpi);
	  	if (screenScale < 1.0f)
	  		screenScale = 1.0f;

        //force landscape 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Title and fullscreen requests are made here, before changeState calls setContentView,
        // because window features must be requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        exitGameDialog = new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.prompting))
		.setMessage(res.getString(R.string.exit_game))
		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ProgressDialog mPDialog = new ProgressDialog( XfactoryActivity.this );
	            mPDialog.setProgress(0);
	            mPDialog.setTitle( XfactoryActivity.this.getResources().getString(R.string.prompting) );
	            mPDialog.setMessage( XfactoryActivity.this.getResources().getString(R.string.is_closing_please_wait) );
	            mPDialog.setCancelable(false);
	            mPDialog.setIndeterminate(false);
	            mPDialog.show();
	            
	            // Posting lets the progress dialog appear first. The view is stopped on a worker
	            // thread so the UI thread stays free. The dialog is never dismissed because the
	            // process is killed right after.
	            handler.post(new Runnable() {
		  	    	@Override
		  	    	public void run() {
		  	    		new Thread(new Runnable() {
		  	    			@Override
		  	    			public void run() {
		  	    				mainView.onStop();
		  	    				terminateProcess();		
		  	    			}
		  	    		}).start();
		  	    	}
		  	    });

			}
		}).setNegativeButton(res.getString(R.string.cancel), null).create();      
        
        // iState is still Null here, so this first call installs the start view and moves to
        // Start.
        changeState();
    }
    
    /** 切换activity状态 */
    public void changeState() {
    	// EACtivityState_Res has no case, so a call in that state does nothing.
    	switch (iState) {
        	case EActivityState_Null:	{
        		XStartView mView = new XStartView(this.getApplication());
        		mView.setController(this);
        		mainView = mView;
        		setContentView(mView);
        		iState = TActivityState.EActivityState_Start;
        		break;
        	}
        	case EActivityState_Start:	{
        		setContentView(R.layout.main);
        		AndroidView mView = findViewById(R.id.android_view);
                mView.setTextField(findViewById(R.id.textField));
        		mView.setController(this);
        		mainView = mView;
        		// The state is set to Game before init, so if init fails, the recursive call lands
        		// in the Game case and terminates the process.
        		iState = TActivityState.EActivityState_Game;
        		XChannelMgr.setCurrentActivity(this);
        		if( !XChannelMgr.init() ){
        			changeState();
        		}
        		break;
        	}
        	case EActivityState_Game:
        		terminateProcess();
        		break;
        	default:
        		break;
        }
    }
    
    /**
     * Only Back key releases are handled here. All other keys, and the press of Back, go to the
     * default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent msg) {
    	if( msg.getAction() == KeyEvent.ACTION_UP ) {
    	    int keyCode = msg.getKeyCode();
            
            switch( keyCode ) {
                case KeyEvent.KEYCODE_BACK:
                    // The current view gets the key first. The event is consumed either way, so
                    // the system never finishes the activity on Back.
                    if( !mainView.dispatchKeyEvent( msg ) ){
	                    if (exitGameDialog.isShowing()) {
	                    	exitGameDialog.hide();
	                    } else {
	                    	exitGameDialog.show();
	                    }
                    }
                    return true;
                    
            }

        }
       return super.dispatchKeyEvent( msg );
    }
    
    public static void terminateProcess(){
    	// The channel manager is finished first because no code runs after killProcess.
    	XChannelMgr.finish();
    	Process.killProcess(Process.myPid());
    }
    
    /** get phone's IMEI */
    public void getPhoneIMEI() {
    	
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing ID is reported to native code as true with a null string. A found ID is
        // reported as false with the value.
        String imei = tm.getDeviceId();
        if (imei != null) {
        	AndroidJni.nativeOnGotPhoneIMEI(false, imei);
        } else {
        	AndroidJni.nativeOnGotPhoneIMEI(true, null);
        }
    	
    }

    /** get SD card Path */
    public static String getSDPath() {
    	
    	// Internal files dir is the fallback. It is replaced only when external storage reports
    	// MEDIA_MOUNTED.
    	File sdDir = self.getFilesDir();//没有sd卡时用应用自己的文件目录  
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在  
        if (sdCardExist) {   
           sdDir = Environment.getExternalStorageDirectory();//获取跟目录  
        }
        return sdDir.toString();  
    	
    }

    /** sleep */
    public static void sleep(long millisecond) {
    	
        try {
			Thread.sleep( millisecond );
		} catch (InterruptedException e) {
			// An interruption is printed and swallowed, so the method may return before the full
			// delay.
			e.printStackTrace();
		}
    	
    }

    /** install apk */
    public void install_apk(String path) {
    	
        Intent intent = new Intent();
        // NEW_TASK makes the start independent of this activity's task. The installer is reached
        // through ACTION_VIEW with the package MIME type.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType( Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);    
        finishActivity(-1);
        
    }

    /** install app */
    public static void install_app(String path) {
    	self.install_apk(path);
    }

    /**
     * Safe to call from a worker thread. The dialog is built at once, but show is deferred to the
     * UI thread.
     */
    public static void showLoadingDialog(){
    	if( loadingDlg != null ){
    		loadingDlg.dismiss();
    	}
		loadingDlg = new ProgressDialog(self);
		loadingDlg.setProgress(0);
		loadingDlg.setMessage( "" );
		loadingDlg.setCancelable(false);
		loadingDlg.setIndeterminate(false);
		// The local copy is compared with the field when the runnable runs. For example, show then
		// hide before the UI thread runs leaves loadingDlg null, so dlg is skipped.
		final ProgressDialog dlg = loadingDlg;
    	self.runOnUiThread(new Runnable() {
            public void run() {
            	//显示前已被隐藏或换掉的对话框不再显示
            	if (dlg == loadingDlg) {
		        	dlg.show();
            	}
            }
    	});
    }
    
    public static void hideLoadingDialog() {
    	// The field is cleared so a pending show from showLoadingDialog sees a mismatch and is
    	// skipped.
    	if (loadingDlg != null) {
    		loadingDlg.dismiss();
    		loadingDlg = null;
    	}
    }
    
    
}
