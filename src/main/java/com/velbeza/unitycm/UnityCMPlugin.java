/*
 * Bridges a Unity game to the GameInterface billing library through a lazily created singleton.
 * init must run first: it records the Unity receiver name and the current activity, then
 * initializes the library on the UI thread. purchase looks a product up in a fixed table, starts
 * billing on the UI thread and reports cancel, success or failure back to Unity with
 * UnitySendMessage, while exitGame finishes the same activity on confirmation.
 */
package com.velbeza.unitycm;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class UnityCMPlugin {
    private static UnityCMPlugin _instance = null;
    private Activity _unityPlayerActivity;
    static final String _version = "1.0";
    private boolean _debugMode;
    private boolean _isInited;
    private String _msgManager;
    
    static final String APP_NAME = "机甲格斗2";//游戏名称
	static final String COMPANY_NAME = "Example Studio";//公司名称
	static final String COMPANY_TEL = "000-00000000";//公司联系电话
	static final String TAG = "UnityCMPlugin";//log打印Tag值

    /**
     * Flat table of four strings per product: identifier, display name, price and billing code;
     * purchase scans only the identifier slots and sends the slot three places later to the
     * billing call.
     */
    public String[] _productListInfo = new String[] {	"com.velbeza.armorslays2.chs.money150000", "金钱150000", "3.00", "000",
										            	"com.velbeza.armorslays2.chs.enegy10", "能源10", "3.00", "001"};

    
    public static String getVersion() {
        return _version;
    }
    
    /**
     * Double-checked creation: the first caller builds the single instance and later calls return
     * it without locking.
     */
    public static UnityCMPlugin instance() {
        if (_instance == null) {
            synchronized (UnityCMPlugin.class) {
                if (_instance == null)
                    _instance = new UnityCMPlugin();
            }
        }
        return _instance;
    }
    
    private UnityCMPlugin() {
    }
    
    public void init(final String messageManagerName, final int isDebugMode) {
   	 	// Only the first call has effect; later calls with another receiver name or debug flag are
   	 	// ignored.
   	 	if ( _isInited == false ) {
   		 _isInited = true;
   		 _msgManager = messageManagerName;
   		 _unityPlayerActivity = UnityPlayer.currentActivity;
	   	
		   	// Only the value 1 turns logging on; any other value, 2 included, leaves it off.
		   	_debugMode = (isDebugMode == 1);
		   	
	   	      
		   	_unityPlayerActivity.runOnUiThread(new Runnable(){
		   	 public void run(){
		   		 GameInterface.initializeApp(_unityPlayerActivity);
		   	 } //end of run.
		   }); //end of _unityPlayerActivity.runOnUiThread 
   	}
    	return;
    }
   
   public void enterGame() {
   	logMsg("enterGame");
   }
   

   public boolean isBackgroundMusicEnable(){
   	return GameInterface.isMusicEnabled();
   }
   
    
   public void exitGame() {
   	logMsg("exitGame");
   	// Cancelling leaves the game running; confirming finishes the activity captured by init.
   	GameInterface.exit(new GameInterface.GameExitCallback() {          
           public void onCancelExit() {               
           }
           public void onConfirmExit() {               
           	_unityPlayerActivity.finish();
           }
		});  
   }
   
    
	
   public void purchase (final String productIdentifier) {
       // Calls made before init return silently, with no message to Unity.
       if (_isInited == false) 
           return;
       logMsg("Purchasing: " + productIdentifier);
       int productIndex = -1;
       // Steps 0 and 4 visit the two identifier slots, compared case-insensitively; for example
       // "com.velbeza.armorslays2.chs.enegy10" matches at 4, so index + 3 picks slot 7, "001", as
       // the billing code.
       for(int i=0;i<8; i += 4)
       	if( _productListInfo[i].equalsIgnoreCase( productIdentifier ) ) {
       		productIndex = i;
       		break;
       	}
       if(productIndex == -1) {
       		logMsg("Product not found: " + productIdentifier);
       		return;
       }
         
       final int index = productIndex;
       _unityPlayerActivity.runOnUiThread(new Runnable()
       {
       	public void run() {
       		GameInterface.doBilling(true, true, _productListInfo[index + 3], new GameInterface.BillingCallback() {
       			public void onUserOperCancel() {  
        		Toast.makeText(_unityPlayerActivity, "支付取消", 1000).show();
        		UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseCancel", "");
       		}

       		public void onBillingSuccess() {  
        		Toast.makeText(_unityPlayerActivity, "支付成功", 1000).show();
				// Only success returns the requested identifier to Unity; cancel and failure send
				// an empty string.
				UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseOK", productIdentifier); 
       		}
      
      		public void onBillingFail() {  
        		Toast.makeText(_unityPlayerActivity, "支付失败", 1000).show();  
        		UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseFail", "");
       		}
      });
               
       	}
           });
       return;
   }
   
    public void logMsg(final String msgString) {
        if ( _debugMode )
            Log.i(TAG, msgString);
    }
    
}
