/*
 * Bridges a Unity game to the Plasma in-app billing library through a lazily created singleton
 * that is also the library's listener. init must run first: it stores the settings, creates both
 * cached lists and builds the Plasma object for the item group. isPlasmaExist and
 * retrievePurchasedItem post list requests on the UI thread, and the callbacks refill the catalog
 * and purchased lists, set two readiness flags and report to the Unity object named at init.
 * purchaseItem works from those caches and starts a store purchase only once the catalog is
 * non-empty and the purchased list has been checked.
 */
package com.velbeza.unityplasma;

import android.app.Activity;
import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class UnityPlasma implements PlasmaListener {
    private static UnityPlasma _instance = null;
    private boolean _isDebug = false;
    private static final String _version = "1.0";
    
    private static final String TAG = "UnityPlasma";
    
    private Activity _unityPlayerActivity;
    private boolean _isInited;
    
    private String _msgManager;

    private int _debugDevFlag = 0;
    private Plasma _plasma = null;
    
    private String _itemGroup = "000000000000";
    private int _itemCount = 0;

    /**
     * Request counter shared by every Plasma call: each request takes the current value and then
     * increments it, so isPlasmaExist on a fresh instance uses 0 and 1; the callbacks ignore the
     * id.
     */
    private int _transactionId = 0;
    private static final int MAX_RETRIEVE_ITEM_COUNT = 9999;
    
    /**
     * Set by onPurchasedItemInformationListReceived on success and on failure; purchaseItem
     * refuses to buy until it is true.
     */
    private boolean _isCheckedPurchasedItemList;
    /**
     * Set only when the item list arrives with result 0; together with the flag above it decides
     * which callback sends isPlasmaExist.
     */
    private boolean _isReceivedItemList;

    /**
     * Filled only by onItemInformationListReceived and matched by reserved1 in purchaseItem; the
     * purchased list below is replaced by a full list reply and appended to by each successful
     * purchase.
     */
    private ArrayList<ItemInformation> _itemInfoList;
    private ArrayList<PurchasedItemInformation> _purchasedItemInfoList;
    
    public static String getVersion() {
        return _version;
    }
    
    public static UnityPlasma instance() {
        if (_instance == null) {
            synchronized (UnityPlasma.class) {
                if (_instance == null)
                    _instance = new UnityPlasma();
            }
        }
        return _instance;
    }
    
    private UnityPlasma() {
    }
    
    /**
     * Only the first call has effect; a debugMode above zero turns logging on, and devFlag goes
     * straight to the Plasma developer flag.
     */
    public void init(String productGroup, int itemCount, int devFlag, int debugMode, final String messageManagerName) {
        if ( _isInited == false ) {
            _isInited = true;
            _unityPlayerActivity = UnityPlayer.currentActivity;
            
            _itemGroup = productGroup;
            _itemCount = itemCount;
            _debugDevFlag = devFlag;
            _isDebug = (debugMode>0);
            _msgManager = messageManagerName;
            
            _itemInfoList = new ArrayList<ItemInformation>();
            _purchasedItemInfoList = new ArrayList<PurchasedItemInformation>();
            
            _plasma = new Plasma(_itemGroup, _unityPlayerActivity);
            // Every result of the requests made later reaches this class only through these
            // PlasmaListener callbacks.
            _plasma.setPlasmaListener(this);
            _plasma.setShowProgressDialog(false);
            _plasma.setDeveloperFlag(_debugDevFlag);
        }
        return;
    }

    /**
     * Returns true as soon as the two requests are posted, not whether the store is present; the
     * answer arrives later as the isPlasmaExist message carrying the item count, or "0" if the
     * item list request fails.
     */
    public boolean isPlasmaExist() {
    	if(_isInited == false)
    		return false;
        _unityPlayerActivity.runOnUiThread(new Runnable(){
            public void run(){
                // Both requests run on the UI thread, so the counter increments happen there too;
                // the purchased list uses bounds 1 and MAX_RETRIEVE_ITEM_COUNT, the item list 1
                // and _itemCount.
                _plasma.requestPurchasedItemInformationList(_transactionId++, 1, MAX_RETRIEVE_ITEM_COUNT);
                _plasma.requestItemInformationList(_transactionId++, 1, _itemCount);
            }
        });  
        return true;
    }
    
    public boolean retrievePurchasedItem() {
    	if(_isInited == false)
    		return false;
        _unityPlayerActivity.runOnUiThread(new Runnable(){
            public void run(){
                _plasma.requestPurchasedItemInformationList(_transactionId++, 1, MAX_RETRIEVE_ITEM_COUNT);
            }
        }); 
        return true;
    }
    
    /**
     * True means a purchase was posted or an owned non-consumable was reported successful; false
     * covers no init, an empty catalog, an unchecked purchased list or no matching identifier.
     */
    public boolean purchaseItem(final String productIdentifier) {
        if (_isInited == false)
            return false;
        
        if (_itemInfoList.size() == 0) {
            log("no purchase product added in samsung apps");
            return false;
        }
        
        // A purchase attempted before the purchased list has arrived requests that list and tells
        // Unity the purchase was cancelled, so the game has to retry afterwards.
        if(_isCheckedPurchasedItemList == false ) {
        	retrievePurchasedItem();
            //已购买信息尚未取得，先请求该信息并直接发送cancel消息
            UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseCancelled", null);
            return false;
        }
        //进行购买请求
        for (int i = 0;i < _itemInfoList.size(); i++) {
            final ItemInformation itemInformation = _itemInfoList.get(i);
            if (productIdentifier.equalsIgnoreCase(itemInformation.getReserved1())) {
            	//检查此前是否已走发货流程
            	if( "consumable".equalsIgnoreCase(itemInformation.getReserved2()) == false ){
            		for(int n=0; n<_purchasedItemInfoList.size(); n++) {
	                	PurchasedItemInformation purchasedItemInformation = _purchasedItemInfoList.get(n);
	                	if ( productIdentifier.equalsIgnoreCase(purchasedItemInformation.getReserved1()) ) {
	                		//已购买过此产品，而且为不可用消耗
	                		log("[" + purchasedItemInformation.getItemName() + "] already purchased ");
	                		UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseSuccessful", purchasedItemInformation.getReserved1());
	                		return true;
	                    }
            		}
            	}
                _unityPlayerActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        log("Request purchase item name: " + itemInformation.getItemName());
                        log("Request purchase item identifier: " + itemInformation.getReserved1());
                        log("Request purchase item consumable: " + itemInformation.getReserved2());
                        // The store is addressed by item id, while Unity only ever sees the
                        // reserved1 identifier.
                        _plasma.requestPurchaseItem(_transactionId++, itemInformation.getItemId());
                    }
                }); 
                return true;
            }
        }
        log("purchase product not found: " + productIdentifier);
        return false;
    }

    /* (non-Javadoc)
     * @see com.samsungapps.plasma.PlasmaListener#onItemInformationListReceived(int, int, java.util.ArrayList)
     */
    @Override
    public void onItemInformationListReceived(int transactionId, int resultCode,
            ArrayList<ItemInformation> itemInformationList)
    {
        switch(resultCode)
        {
            case 0:
                // A successful reply replaces the whole cached catalog.
                _itemInfoList.clear();
                for (int i = 0; i < itemInformationList.size(); i++) {
                    ItemInformation itemInformation = itemInformationList.get(i);
                    String itemName = itemInformation.getItemName();
                    String itemIdentifier = itemInformation.getReserved1();
                    String itemConsumable = "" + itemInformation.getReserved2();
                    log(itemName + ";" + itemIdentifier + ";" + itemConsumable + ";" + getPriceStringWithCurrencyUnit(itemInformation));
                    _itemInfoList.add(itemInformation);
                }
                // isPlasmaExist goes out here only if the purchased list has already arrived;
                // otherwise onPurchasedItemInformationListReceived sends it.
                if( _isCheckedPurchasedItemList == true )
                	UnityPlayer.UnitySendMessage(_msgManager, "isPlasmaExist", "" + _itemInfoList.size());               
                _isReceivedItemList = true;
            break;

            default:
            	// A failed reply reports "0" items and leaves _isReceivedItemList unchanged, so
            	// purchaseItem keeps refusing while the catalog is empty.
            	log("Failed to retrieve the item list: " + resultCode);
            	UnityPlayer.UnitySendMessage(_msgManager, "isPlasmaExist", "0");     
            break;
        }
    }

    /* (non-Javadoc)
     * @see com.samsungapps.plasma.PlasmaListener#onPurchaseItemFinished(int, int, com.samsungapps.plasma.PurchasedItemInformation)
     */
    @Override
    public void onPurchaseItemFinished(int transactionId, int resultCode,
            PurchasedItemInformation purchasedItemInformation)
    {
        switch(resultCode)
        {
            case 0:
                String itemName = purchasedItemInformation.getItemName();
                String itemId = purchasedItemInformation.getItemId();
                String itemIdentifier = purchasedItemInformation.getReserved1();
                String itemPurchaseId = purchasedItemInformation.getPaymentId();
                String itemPurchaseTime = String.valueOf(purchasedItemInformation.getPurchaseDate());
                String itemPrice = getPriceStringWithCurrencyUnit(purchasedItemInformation);
                
                // Recording the purchase lets purchaseItem recognise a non-consumable bought in
                // this session without fetching the list again; the other locals here only feed
                // the log line.
                _purchasedItemInfoList.add(purchasedItemInformation);//add it into the purchase list
                
                log(itemName + ";" + itemId + ";" + itemIdentifier
                    + ";" + itemPurchaseId + ";" + itemPurchaseTime + ";" + itemPrice);
                //call game side function
                UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseSuccessful", purchasedItemInformation.getReserved1());
            break;
            
            // Code 100 maps to the cancel message with a null argument, matching purchaseItem's
            // early cancel; any other nonzero code is sent to Unity as text.
            case 100:
            	UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseCancelled", null);
            break;

            default:
            	UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseFailed", "" + resultCode);
            	log("Failed to purchase the item: " + resultCode);
            break;
        }
    }

    /* (non-Javadoc)
     * @see com.samsungapps.plasma.PlasmaListener#onPurchaseItemInitialized(int, int, com.samsungapps.plasma.PurchaseTicket)
     */
    @Override
    public void onPurchaseItemInitialized(int transactionId, int resultCode,
            PurchaseTicket purchaseTicket)
    {
        // Result 0 is only logged, since success reaches Unity later through
        // onPurchaseItemFinished; a nonzero result fails the purchase here.
        if (resultCode == 0) {
            String purchaseID = purchaseTicket.getPurchaseId();
            log("successful to initialize the purchase item: " + purchaseID);
        } else {
            log("Failed to initialize the purchase item: " + resultCode);
            //call failed message
            UnityPlayer.UnitySendMessage(_msgManager, "OnPurchaseFailed", "" + resultCode);
        }
    }

    /* (non-Javadoc)
     * @see com.samsungapps.plasma.PlasmaListener#onPurchasedItemInformationListReceived(int, int, java.util.ArrayList)
     */
    @Override
    public void onPurchasedItemInformationListReceived(int transactionId, int resultCode,
            ArrayList<PurchasedItemInformation> purchasedItemInformationList)
    {
        log("onPurchasedItemInformationListReceived called: " + resultCode);
        switch(resultCode)
        {
            case 0:
            	_purchasedItemInfoList.clear();
                for (int i = 0; i < purchasedItemInformationList.size(); i++) {
                    PurchasedItemInformation purchasedItemInformation = purchasedItemInformationList.get(i);
                    _purchasedItemInfoList.add(purchasedItemInformation);
                    //call game side function
                    UnityPlayer.UnitySendMessage(_msgManager, "OnPurchasedItemListSuccessful", "" + _purchasedItemInfoList.size());
                    log("Purchased Item List: " + i + " " + purchasedItemInformation.getItemName());
                }
                _isCheckedPurchasedItemList = true;
            break;

            default:
            	// The flag is set on failure too, so purchaseItem then proceeds with the purchased
            	// list left as it was.
            	_isCheckedPurchasedItemList = true;
            	log("Failed to retrieve the purchase list: " + resultCode);
            break;
        }
        // Every purchased-list reply, including ones from retrievePurchasedItem, sends
        // isPlasmaExist again once the catalog has arrived.
        if( _isReceivedItemList == true )
            UnityPlayer.UnitySendMessage(_msgManager, "isPlasmaExist", "" + _itemInfoList.size());     
    }
    
    /**
     * Formats with two decimals when the currency has minor units, otherwise none, using the
     * default locale, then places the unit before or after; a price of 3.0 with a preceding unit
     * "$" gives "$3.00". PurchasedItemInformation is passed here too, so it is a subtype of
     * ItemInformation.
     */
    private String getPriceStringWithCurrencyUnit(ItemInformation itemInfo)
    {
        String priceString = "";
        
        if (itemInfo.getCurrencyUnitHasPenny()) {
            priceString = String.format("%.2f", itemInfo.getItemPrice());
        } else {
            priceString = String.format("%.0f", itemInfo.getItemPrice());
        }
        
        StringBuffer priceStringWithUnit = new StringBuffer();
        if (itemInfo.getCurrencyUnitPrecedes()) {
            priceStringWithUnit.append(itemInfo.getCurrencyUnit());
            priceStringWithUnit.append(priceString);
        } else {
            priceStringWithUnit.append(priceString);
            priceStringWithUnit.append(itemInfo.getCurrencyUnit());
        }
        return priceStringWithUnit.toString();
    }

    private void log(String msg)
    {
        // Logging depends only on the debugMode given to the first init call.
        if (_isDebug) {
            Log.i(TAG, msg);
        }
    }
    
}
