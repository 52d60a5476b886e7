/*
 * Wraps the Play Billing client for a native game layer. Products registered with addProduct live
 * in one list, and asynchronous store queries fill in their details and purchase times; results go
 * back through native callbacks. startConnection opens the connection lazily on the UI thread, and
 * requests made before it is ready set pending flags that onBillingSetupFinished replays. Every
 * purchase, whether from a flow, a purchase query or a restore, passes through handlePurchase,
 * which records its time, checks its RSA signature, filters out repeats by a hashed token kept in
 * shared preferences, then consumes or acknowledges it. Native purchase, failure and restore
 * reports are only made once setNativeInit has run.
 */
package com.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class InappPurchase
{
    /**
     * init joins the four parts in order to form the base64 key used for signature checks, so they
     * must be assigned before init is called.
     */
    public static String CODE_1="";
    public static String CODE_2="";
    public static String CODE_3="";
    public static String CODE_4="";


    /**
     * Being final and false, this makes _log do nothing; every log line in the class goes through
     * it.
     */
    private final boolean mDebugMode = false;
	
    private String BASE_64_ENCODED_PUBLIC_KEY = "";// Google play public key
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * Signature scheme that verify applies to the purchase's original JSON, paired with the RSA
     * X.509 key built by generatePublicKey.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    /**
     * One registered product. mType holds one of the ProductType_ values. mSkuDetails stays null
     * until a price query returns this id, and startPurchase refuses a product without it.
     * mPurchaseTime is in seconds, with 0 meaning not owned.
     */
    private class ProductInfo
    {
    	public String mID;  
    	public int mType; 
    	public SkuDetails mSkuDetails;
    	public long mPurchaseTime;
    	public ProductInfo(String id, int type)
    	{
    		mID = id;
    		mType = type;
    	}
    }
    
    /**
     * Most accessors synchronize on this list itself. Lookups scan it by id and return the first
     * match, so if an id is added twice, lookup never reaches the later entry.
     */
    private ArrayList<ProductInfo> mProductInfos = new ArrayList<ProductInfo>();
    
    /**
     * Static, so it is shared by every instance. It gates the native callback wrappers and decides
     * whether init connects at once or waits for setNativeInit.
     */
    private static volatile boolean sNativeInitialized = false;
    /**
     * Null whenever there is no usable connection. A disconnect or a failed setup resets it, which
     * lets startConnection build a fresh client.
     */
    volatile BillingClient mBillingClient;
    PurchasesUpdatedListener mUpdatedListener;
    
    private Activity mActivity = null;

    private static InappPurchase _instance = null;    
    private volatile boolean isIAPSupported = false;
    /**
     * Last setup response code, or 100 after a disconnect. startPurchase adds it to 2000 or 3000
     * to form its failure code; for example, a main-thread purchase after a disconnect reports
     * 2100.
     */
    private volatile int lastStartConnectionResult = 0;
    
    volatile boolean mPendingRequestProductPrices = false;
    /**
     * Starts true, so the first successful connection always runs a purchase query and fills in
     * purchase times even if nobody asked for them.
     */
    volatile boolean mPendingRequestProductPurchases = true;    
    /**
     * Combined with |= while the connection is pending, so if any postponed caller asked for the
     * completion callback, it is delivered when the query finally runs.
     */
    volatile boolean mNeedCallbackProductPurchases = false;    
    
    boolean mUserHandledDuplicateNonConsumableCallbacks = false;
        
    /**
     * Marks the native side ready for callbacks and opens the connection. startConnection needs
     * mActivity, so whichever of this and init runs last triggers the first connection.
     */
    public void setNativeInit()
    {
    	sNativeInitialized = true;
    	_log("setNativeInit");
    	
    	startConnection();
    }
    
    public boolean isGoogleIAPEnabled()
	{
    	return isIAPSupported;
	}
    
    public static InappPurchase getInstance()
    {
    	if(_instance == null)
    		_instance = new InappPurchase();
        return _instance; 
    }    
    
    /**
     * Builds the public key, stores the activity and wraps handleOnPurchasesUpdated as the
     * listener for purchase flow results. The listener must exist before startConnection runs,
     * because it is passed to the client builder.
     */
    public void init(Activity activity, boolean userHandledDuplicateNonConsumableCallbacks)
    {
    	BASE_64_ENCODED_PUBLIC_KEY = CODE_1+CODE_2+CODE_3+CODE_4;
    	
    	mActivity = activity;
		mUserHandledDuplicateNonConsumableCallbacks = userHandledDuplicateNonConsumableCallbacks;
    	
    	_log("init IAPBilling...");
    	mUpdatedListener =  new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                handleOnPurchasesUpdated(billingResult, list);
            }
        };    
        
    	if(sNativeInitialized)
    	{        	
    		startConnection();
    	}
    }
        
    
    /**
     * Checks for a missing client twice: on the caller's thread to skip needless work, and again
     * on the UI thread so that two queued runnables cannot build two clients. Without an activity
     * it does nothing. The billing library calls onBillingSetupFinished asynchronously, and that
     * is where postponed purchase and price requests are replayed.
     */
    void startConnection()
    {
    	if((mBillingClient == null) && (mActivity != null))
    	{
    		_log("startConnection");
    		mActivity.runOnUiThread(new Runnable() {
                public void run() {        
        			if(mBillingClient == null)
           			{
			    		mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(mUpdatedListener).build();
			            	            
			            mBillingClient.startConnection(new BillingClientStateListener() {
	
			                @Override	 			                
			    			public void onBillingServiceDisconnected() {
			    			    // A later request starts a new connection.
			    			    mBillingClient = null;
	        					// Clearing the flag sends every public request down its
	        					// not-connected branch, which calls startConnection again.
	        					isIAPSupported = false;
	        					lastStartConnectionResult = 100;
	        					
	        					_log("billing service disconnected");
			    				}

							@Override
							public void onBillingSetupFinished(BillingResult result) {
								lastStartConnectionResult = result.getResponseCode();
								if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
				                	// The BillingClient is ready. Run the postponed requests.
				                	isIAPSupported = true;				                	
				                	_log("IAPBilling is supported  pendingPurchases:" + mPendingRequestProductPurchases + " pendingPrices: "+mPendingRequestProductPrices);
				                	// The flags are cleared right after the replayed call returns.
				                	// requestProductPurchases only hands the work to a thread, so
				                	// the callback flag is reset before the query completes.
				                	if(mPendingRequestProductPurchases)
				                	{
				                		requestProductPurchases(mNeedCallbackProductPurchases);
				                		mNeedCallbackProductPurchases = false;
				                		mPendingRequestProductPurchases = false;
				                	}	
				                	
				                	if(mPendingRequestProductPrices)
				                	{
				                		requestProductPrices();
				                		mPendingRequestProductPrices = false;
				                	}	
				                		
				                    } else {			                	
				                    	// On any non-OK setup result the client is dropped so that
				                    	// a later request retries. The pending flags stay set and
				                    	// are replayed on the next successful setup.
				                    	mBillingClient = null;
				                    	isIAPSupported = false;			                    	
				                    }								
							}});                       
			            
			    		}		
                }});
    	}
    }
        
    /**
     * Appends without checking for an existing id. Call it before requestProductPrices so the new
     * id is part of the next price query.
     */
    public void addProduct(String id, int type)
	{
    	
    	synchronized(mProductInfos)
    	{
    		ProductInfo product = new ProductInfo(id, type);
			 mProductInfos.add(product);
    	}
	}
    
    /**
     * Resets every product to not owned. requestProductPurchases calls this before re-applying the
     * current purchases, so an item no longer returned by the store drops to 0.
     */
    public void clearPurchaseTimes()
    {    	
    	synchronized(mProductInfos)
    	{
    		for(int i=0; i < mProductInfos.size(); i++)
			{
				ProductInfo product = mProductInfos.get(i);
				product.mPurchaseTime = 0;
			}
    	}
    }
    
    public String getProductPrice(String id)
    {    	
    	synchronized(mProductInfos)
    	{
	    	for(int i=0; i < mProductInfos.size(); i++)
			{
				ProductInfo info = mProductInfos.get(i);
				if(info.mID.equals(id))
				{
					// Returns the store's formatted price string. Both this case and an unknown id
					// give an empty string, so callers cannot tell them apart.
					return (info.mSkuDetails != null) ? info.mSkuDetails.getPrice() : "";
				}
			}
    	}
    	
    	_log("getProductPrice: product not found" + id);
    	return "";
    }
    
    public long getProductPurchaseTime(String id)
    {
    	synchronized(mProductInfos)
    	{
    		for(int i=0; i < mProductInfos.size(); i++)
    		{
    			ProductInfo info = mProductInfos.get(i);
    			if(info.mID.equals(id))
    			{
    				return info.mPurchaseTime;
    			}
    		}
    	}
    		
    	return 0;
    }
       
    //========================================================================================================
    // NATIVE CALLBACKS
    //========================================================================================================
    
    // init product prices
    public native void requestProductPricesCompleteCallback();
    /**
     * These are implemented on the native side. purchaseComplete, purchaseFailed and
     * restoreComplete are only reached once sNativeInitialized is set. The price and
     * purchase-query completion callbacks are called directly, without that check.
     */
    public native void purchaseCompleteCallback(String skuId);
    /**
     * errorType is PURCHASE_CANCELLED_BY_USER or PURCHASE_FAILED. responseCode is a billing
     * response code or one of this class's own codes: 1002 to 1005, or 2000 or 3000 plus the last
     * setup result.
     */
    public native void purchaseFailedCallback(int errorType, int responseCode);    
    public native void restoreCompleteCallback();

    // Fetch purchased products.
    public native void requestProductPurchasesCompleteCallback(boolean success);
    
    //========================================================================================================
    // 
    //========================================================================================================
    
    public ProductInfo getProductInfo(String id)
    {    
    	synchronized(mProductInfos)
    	{
	    	for(int i=0; i < mProductInfos.size(); i++)
			{
				ProductInfo info = mProductInfos.get(i);
				if(info.mID.equals(id))
				{
					return info;
				}
			}        
    	}
    	return null;
    }
    
    //========================================================================================================
    // 
    //========================================================================================================
    
    // Logs the purchase history and handles the active subscriptions again.
    public void restorePurchases()
    {
    	 // When not connected, it tells native that the restore is complete, with nothing
    	 // restored, and starts a connection. The restore itself is not postponed.
    	 if(!isIAPSupported || mBillingClient == null)
         {	 
    		 _log("restorePurchases. IAP is not initalized.");	        
			restoreCompleteJavaCB ();
	        
	        startConnection();
         }
    	 else
    	 {    
    		 mActivity.runOnUiThread(new Runnable() {
                 public void run() {
                	 try{
	                	_log("queryPurchaseHistoryAsync");	                
	                	// Both history queries only log. They change no product state, and
	                	// completion is reported without waiting for them.
	                	mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
	                		
	                		@Override
	    					public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {						
	                			 if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null)
	                			 {	                			 
		                             for (PurchaseHistoryRecord purchase : list) {
		                            	 _log("RestorePurchase sku:" + purchase.getSkus() + " time: " + purchase.getPurchaseTime()/1000);
		                             }
	                			}
	    					}});
	                	
	                	mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
	                		
	                		@Override
	    					public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {						
	                			 if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null)
	                			 {	                			 
	                				 for (PurchaseHistoryRecord purchase : list) {
			                            	 _log("RestorePurchase sku:" + purchase.getSkus() + " time: " + purchase.getPurchaseTime()/1000);
		                             }
	                			}
	    					}});	                	
	                	                 	
	                	
	                	//retrieve the user's subscriptions
	                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {

							@Override
							public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
								if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null ) {
									// Process the result.
									for (Purchase purchase : list) {
										// Only subscriptions are handled again here, with
										// isRestore true; in-app items are left to
										// requestProductPurchases.
										handlePurchase(purchase, true);
					                }
								}								
								
								//call native the restore is complete.
								restoreCompleteJavaCB();
							}}); 
	                	
                	 }
	    			 catch(Exception e)
		    		{		    			
		    			_log("restore - excp: " + e.toString());
		    			//call native the restore is complete.
						restoreCompleteJavaCB ();
		    		}	                	
                }});
    	 }
    	
    }    
    
    /**
     * Needs a connection and cached SkuDetails for the id. On the main thread it cannot block, so
     * it fails at once with 2000 plus the last setup result. On any other thread it polls once a
     * second for up to ten seconds, then fails with 3000 plus that result if still not connected.
     * The flow's outcome arrives later through handleOnPurchasesUpdated.
     */
    public void startPurchase(final String skuId)
	{
    	_log("startPurchase: "+skuId);

    	if(!isIAPSupported || mBillingClient == null)
        {        	
        	_log("startPurchase no active billingclient");
        	
        	if(Looper.myLooper() == Looper.getMainLooper())
        	{
        		// If we are on main thread
        		purchaseFailedJavaCB(2000 + lastStartConnectionResult);
        		startConnection();
        		return;
        	}
        	else
        	{
        		try{

                	_log("startPurchase starting connection");
                	startConnection();
                	
                	// wait for 10 sec max
                	for(int i=0; i<10;i++)
                	{
                		// Sleeping on a worker thread leaves the UI thread free to run the setup
                		// runnable that startConnection posted.
                		Thread.sleep(1000);
                		if(isIAPSupported && mBillingClient != null)
                		{
                			break;
                		}
                	}
                } catch(Exception e) {
                	_log("startPurchase wait for connection - excp: " + e.toString());
                }
        		
        		_log("recheck after waiting");
        		if(!isIAPSupported || mBillingClient == null)
        		{
        			purchaseFailedJavaCB(3000 + lastStartConnectionResult);
        			return;
        		}
        	}        	
        }
		
		
		// look up the product
		ProductInfo productInfo = getProductInfo(skuId);
		if(productInfo == null)
		{
			_log("Product not found sku:" + skuId);
			// 1002 means the id was never registered with addProduct.
			purchaseFailedJavaCB(1002);
			return;
		}
		
		final SkuDetails skuDetails = productInfo.mSkuDetails;
		if(skuDetails == null)
		{
			_log("Product has no details, requesting now: " + skuId);
			// Missing details trigger a new price query, but this purchase still fails with 1003,
			// so the caller must retry once prices have arrived.
			requestProductPrices();
			purchaseFailedJavaCB(1003);
			return;
		}
		
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                	
                	try
                	{                                                          	
                		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                				.setSkuDetails(skuDetails)
        						.build();        				
        				// Only an exception maps to 1004. A non-OK result returned here is only
        				// logged.
        				BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);	                			
                		
                		_log("launchBillingFlow response code:"+responseCode);
                	}
                	catch (Exception e)
					{
						_log("startPurchase - excep: " + e.toString());
						purchaseFailedJavaCB(1004);
					}
                	
                }});
        
	}
       
    /**
     * Decodes the base64 text into an X.509 SubjectPublicKeyInfo and builds an RSA key from it.
     * Any decoding or key error is logged and gives null.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            PublicKey k = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            
            return k;
        }
        catch (Exception e) {
        	Log.i("Game", "generatePublicKey - excep: " + e.toString());
        }
        return null;
    }
    
    /**
     * Checks the base64 signature over the platform-default bytes of signedData. Any exception,
     * such as malformed base64 or an unusable key, is logged and reported as false.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {

    	boolean success = false;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
            	success = true;
            }           
        } catch (Exception e) {
        	InappPurchase.getInstance()._log("verify - excep: " + e.toString());
        }
        if(!success)
        {
        	return false;
        }
        return true;
    }
    
    
    
    /**
     * Queries the store details (prices) of all added products, in-app products
     * and subscriptions separately, and stores them in the product list.
     * If billing is not connected yet, the request is postponed until it is.
     */
    public void requestProductPrices() {
    	
    	 if(!isIAPSupported || mBillingClient == null)
         {
        	 _log("requestProductPrices. IAP is not initalized. Postponing to onConnected");    	 
        	 // onBillingSetupFinished clears this flag after it replays this method.
        	 mPendingRequestProductPrices = true;
        	 
        	 startConnection();
         }
        else
        {            
        	_log("requestProductPrices java for " + mProductInfos.size()  + " products...");        	
        	// Snapshot taken on the calling thread, so the UI runnable walks a fixed array even if
        	// addProduct later appends to the live list.
        	final ProductInfo products[] = mProductInfos.toArray(new ProductInfo[mProductInfos.size()]);
        	
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                	try
                    {                        
                        
                		ArrayList<String> ListSkuforProductInApp = new ArrayList<String>();
                	    ArrayList<String> ListSkuforProductSub = new ArrayList<String>();
                	    
                	    for(int i=0; i < products.length; i++)
                        {             
                        	_log("product id:" + products[i].mID + " type: " + products[i].mType);                        	
                        	// Consumables and non-consumables are both queried as INAPP; only
                        	// subscription products go into the SUBS list.
                        	if(products[i].mType == ProductType_Subscription)
                        		ListSkuforProductSub.add(products[i].mID);
                        	else
                        		ListSkuforProductInApp.add(products[i].mID);
                        }               	                	    
                	    
                	    // SPLIT INAPPS AND SUBSCRIPTIONS ITEMS - SET TYPE
                	    // THEN FIRE QUERY FOR BOTH 

                	    for (int index=0; index < 2; index++)
                	    {
	                	    // index 0 == INAPP
	                	    // index 1 == SUBS	                	    
		                	ArrayList<String> skuList = index == 0 ? ListSkuforProductInApp : ListSkuforProductSub;
							
                	    	SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			                params.setSkusList(skuList).setType(index == 0 ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);

			                //request the skudetails
			                final int capturedIndex = index;
											                
			                // Two independent queries are sent. Each successful reply stores its
			                // details and calls requestProductPricesCompleteCallback, so native
			                // can get that callback once per product type. A failed reply returns
			                // early and skips the callback.
			                mBillingClient.querySkuDetailsAsync(params.build(),
			                        new SkuDetailsResponseListener() {
			                            @Override
			                            public void onSkuDetailsResponse(BillingResult billingResult,
			                                                             List<SkuDetails> skuDetailsList) {
			                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
			                                        || skuDetailsList == null) {			                                	
			                                    _log("onSkuDetailsResponse failed:"+billingResult.getDebugMessage());
			                                    return;
			                                }

			                                _log("onSkuDetailsResponse received info for " + skuDetailsList.size() + " items" + (capturedIndex == 0 ? "(INAPP)" : "(SUBS)"));
			                                
			            	        		 for (SkuDetails details : skuDetailsList) {
			            	        			 String skuId = details.getSku();
			            	        			 String price = details.getPrice();
			            	        			 
			            	        			 _log("sku: "+ skuId + " " + price);
			            	        			 
							                	 // store the details in the known product
							         			ProductInfo product = getProductInfo(skuId);						         			
							         			// Details for ids that were never added are dropped.
							         			if(product != null)
							         				product.mSkuDetails = details;
			            	        		 }	
			                                				                                							                               	                        							                            	        		 
					                        requestProductPricesCompleteCallback();			                            
			                            }}); 			                                               
                	    }
                        
                    }
                    catch (Exception e)
                    {
                        _log("getSkuDetails exception:"+e);	                                       
                    }
                }});
        }	            
    }
    
    /**
     * The SUBS query is only issued from the INAPP reply, so both lists are merged into
     * purchaseList before the listener runs on the UI thread. The INAPP result code is not passed
     * on, so even when that query fails the listener only sees the subscription result.
     */
    void queryPurchases(final PurchasesUpdatedListener listener) {    	    	
    	new Thread() {
			public void run() {
				try{
					// Shared by both replies, which run one after the other because the second
					// query starts inside the first reply.
					final List<Purchase> purchaseList = new ArrayList<Purchase>();
					
					//retrieve users purchases for inapp
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {

						@Override
						public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
						
						if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null ) {
							_log("queryPurchasesAsync INAPP purchaseList.size() = " + list.size());
							
							// Process the result.
							for (Purchase purchase : list) {
							// Process the purchase.
								purchaseList.add(purchase);							
							}						
						}				
						
						 //retrieve users purchases for subs
	                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {

							@Override
							public void onQueryPurchasesResponse(final BillingResult result, List<Purchase> list) {
						
								if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null ) {
									_log("queryPurchasesAsync SUBS purchaseList.size() = " + list.size());
									
									// Process the result.
									for (Purchase purchase : list) {
									// Process the purchase.
										purchaseList.add(purchase);							
									}						
								}				
								
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										listener.onPurchasesUpdated(result, purchaseList);							
									}});
							}}); 
						
                   }});
				}
    			 catch(Exception e)
	    		{		    			
	    			_log("queryPurchases exception:"+e);
	    		}	        	        	                		
			}
		}.start();		
	}   
    
    /**
     * Rebuilds purchase times from what the store reports as owned: all times are cleared, then
     * each purchase goes through handlePurchase. If execCallback is true, native is told success
     * unless the result passed on by queryPurchases was not OK.
     */
    public void requestProductPurchases(final boolean execCallback) {
        _log("requestProductPurchases java...");
    	
    	 if(!isIAPSupported || mBillingClient == null)
         {
        	 _log("requestProductPurchases: IAP is not yet initalized.");    	 
        	 mPendingRequestProductPurchases = true;
        	 // Already handled by the pending branch: onBillingSetupFinished replays this method
        	 // with the combined flag.
        	 mNeedCallbackProductPurchases |= execCallback;
        	 
        	 startConnection();
         }
        else
        {        	        	
            {
            	
            	    queryPurchases(new PurchasesUpdatedListener() {
			            @Override
			            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            	try
                {                	                	                
                	boolean error = false;
        			// The list lock is held across the clear and the refill, so
        			// getProductPurchaseTime never sees the cleared state partway through. The
        			// lock is reentrant, so the getProductInfo calls nested inside handlePurchase
        			// still succeed.
        			synchronized(mProductInfos)
        			{
        				// clear old info
        				clearPurchaseTimes();				
        				
        				_log("PurchasesUpdatedListener threadID:"+Thread.currentThread().getId());
        				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
        					if (list != null) {
								_log("requestProductPurchases purchaseList.size() = " + list.size());
								
								// Process the result.
								for (Purchase purchase : list) {
								// Process the purchase.
								handlePurchase(purchase, false);
								}						
        					}
						}else
						{							
        					error = true;
						}					       				
        			}
        			
        			// An exception above skips this callback, so a caller waiting for it gets no
        			// notice in that case.
        			if(execCallback)
        				requestProductPurchasesCompleteCallback(!error);
                }
                catch (Exception e)
                {
                    _log("requestProductPurchases exception:"+e);	                    	                    
                }
		
	}});                
            }
        }	            
    }
    
	/**
	 * Receives the results of launched purchase flows from the client's listener. An OK result
	 * with purchases handles each one, and a user cancellation is reported as
	 * PURCHASE_CANCELLED_BY_USER. Any other result, including OK with a null list, is reported as
	 * failed with the raw response code.
	 */
	public void handleOnPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		
		//retrieve purchase changes 		
		_log("handleOnPurchasesUpdated: "+billingResult.getDebugMessage());
		
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null)	    {
			for (Purchase purchase : list) {
				handlePurchase(purchase, false);
	        }
		}else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
		{
			//call native about the purchase canceled
			purchaseCanceledJavaCB();
		}
		else
		{
			//call native purchase failed
			purchaseFailedJavaCB(billingResult.getResponseCode());
		}	
	}
    

    private static final int PURCHASE_CANCELLED_BY_USER = 1;
    private static final int PURCHASE_FAILED = 2;
    
    
    /**
     * Only the first sku of a purchase is used. A PURCHASED purchase is first recorded and
     * reported by the String overload. Then, if the product is known and the signature verifies, a
     * consumable is consumed and any other type is acknowledged unless it already is. Pending and
     * other states are only logged.
     */
    private void handlePurchase(Purchase purchase, boolean isRestore ) {
    	
    	if(purchase == null)
    		return;
        
        String purchaseProductID = purchase.getSkus().get(0);
        if(purchase.getSkus().size() != 1)
        	Log.i("xgame", "purchase has more than one sku");
        
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
           	String token = purchase.getPurchaseToken(); 
           	handlePurchase(purchaseProductID, token, purchase.getPurchaseTime(), purchase.getOriginalJson(), purchase.getSignature(), isRestore);

           	try
            {
            	// consume or acknowledge this item once its signature is verified
            	ProductInfo product = getProductInfo(purchaseProductID);
            	if(token != null && product != null
            			&& verify(generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY), purchase.getOriginalJson(), purchase.getSignature()))
				{
					// Consuming lets a consumable be bought again. The consume result is only
					// logged; if the store returns the same token later, the token history stops
					// it from being reported a second time.
					if(product.mType == ProductType_Consumable)
					{
						// Consume the purchase with its purchase token.
						final String token2 = token;
						final ConsumeResponseListener listener = new ConsumeResponseListener() {
									
							@Override
							public void onConsumeResponse(BillingResult billingResult, String token) {
								_log("onConsumeResponse "+billingResult.getDebugMessage());
											
							}};
							_log("Consume sku:" + purchaseProductID);
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									// The client may have been dropped by a disconnect before this
									// runnable runs, and then the consume is skipped.
									if(mBillingClient != null)
									{
										ConsumeParams consumeParams = ConsumeParams.newBuilder()
								                .setPurchaseToken(token2)
								                .build();

										mBillingClient.consumeAsync(consumeParams, listener);
									}
							}}); 
					}
					else if(!purchase.isAcknowledged())
					{
						// Acknowledge the purchase if it hasn't already been acknowledged.
						final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
						    @Override
						    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						    	_log("onAcknowledgePurchaseResponse "+billingResult.getDebugMessage());
						    }
						};
						final String token2 = token;
						_log("Acknowledge sku:" + purchaseProductID);
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								if(mBillingClient != null)
								{
									AcknowledgePurchaseParams acknowledgePurchaseParams =
						            AcknowledgePurchaseParams.newBuilder()
						                .setPurchaseToken(token2)
						                .build();
									
									mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
								}
						}}); 
					}
				}					
                
            } catch (Exception e)
            {
                _log("getSkuDetails exception:"+e);	                                       
            }
        }
        else
        {
        	_log("Purchase sku:"+purchaseProductID + " state:"+purchase.getPurchaseState() + " (NOT PURCHASED)");
        }
        
    }

    /**
     * Hex-encodes the MD5 digest as two lowercase digits per byte. Or-ing with 0x100 forces three
     * hex digits so substring(1,3) keeps a leading zero; for example, byte 0x0A becomes 10a and
     * then 0a. If MD5 is unavailable, the input is returned unchanged.
     */
    public String MD5(String md5) {
    	   try {
    	        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
    	        byte[] array = md.digest(md5.getBytes());
    	        StringBuffer sb = new StringBuffer();
    	        for (int i = 0; i < array.length; ++i) {
    	          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
    	       }
    	        return sb.toString();
    	    } catch (java.security.NoSuchAlgorithmException e) {
    	    }  
    	    return md5;
    }
    
    /**
     * A cancellation is reported with responseCode 0.
     */
    private void purchaseCanceledJavaCB ()
	{
    	if(sNativeInitialized)
    			purchaseFailedCallback(PURCHASE_CANCELLED_BY_USER, 0);
	}
    
    private void purchaseFailedJavaCB (int code)
	{
    	if(sNativeInitialized)
    		purchaseFailedCallback(PURCHASE_FAILED, code);
	}
    
    private void restoreCompleteJavaCB ()
	{
    	if(sNativeInitialized) 
    		restoreCompleteCallback ();
	}
    
    /**
     * Records the purchase time, then decides whether native hears about the purchase. A verified
     * token counts as new unless its MD5 already appears in the preference history, and
     * non-consumables skip that check when the caller handles repeats itself. A verified purchase
     * is reported as complete only when it is new or a kept restore. A failed verification reports
     * VERIFICATION_FAILED. A null token records the time but reports failure only if isRestore is
     * still set.
     */
    private void handlePurchase(String skuId, final String token, long time, final String original_data, String signature, boolean isRestore)
	{    	
			ProductInfo info = getProductInfo(skuId);
			boolean process = false;
			if(info != null)
			{
				// Converts milliseconds to seconds; for example, 999 ms becomes 0 and is then
				// raised to 1, so the product still reads as owned.
				time = (time/1000);
				if(time == 0) time=1; // 0 means not purchased, so a purchase is stored as at least 1
				info.mPurchaseTime = time;
				
				if(info.mType == ProductType_Subscription)
            		_log(skuId+" purchase time: "+info.mPurchaseTime+" token: "+token);
            	
				// Only non-consumable products keep the restore flag, so only they are reported
				// again when their token is already in the history. Consumables and subscriptions
				// are reported once per token.
				if(info.mType != 0) isRestore = false; 
			}
			else
			{
				_log("Invalid product sku"+skuId);
				isRestore = false;
			}
			
			boolean ret = false;
			if(token != null)
			{
		    	// store this purchase
		    	try
		    	{
		    		// check if we should process it
		    		ret = verify(generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY), original_data, signature);
		    		
		    		if(ret)
		    		{
			    		// the caller handles repeated callbacks of non-consumables itself
		    			if(mUserHandledDuplicateNonConsumableCallbacks && info.mType == ProductType_NonConsumable)
		    			{
		    				process = true;
		    			}
		    			else
		    			{
			    			// check if we have processed this purchase
		    				SharedPreferences settings = mActivity.getPreferences(0);
				    	    // The history is one string of MD5 hex tokens, each prefixed with '|',
				    	    // and indexOf searches it as plain text.
				    	    String purchaseHistory = settings.getString("DogbytePurchases", null);
				    	    
				    	    String token_md5 = MD5(token);
				    	    
				    	    process = (purchaseHistory == null || (purchaseHistory.indexOf(token_md5) < 0));
					    	    
					    	    
				    	    _log(skuId+" verified  isNewPurchase: "+process);
	
				    	   	if(process)
				    		{
				    	   		_log("'DogbytePurchases' length: "+(purchaseHistory != null? purchaseHistory.length():0));
				    	   		
				    	   		if(purchaseHistory == null) purchaseHistory = "";
				    	   		
				    	   		// only store last 4k of data
				    	   		final int max_history_len = 4096;
				    	   		// Keeps only the newest 4096 characters before the append, so
				    	   		// older tokens fall off: at 33 characters per entry, about 124 are
				    	   		// kept. A cut can leave a partial token at the start, but a
				    	   		// partial token is shorter than 32 characters and cannot match a
				    	   		// full hash.
				    	   		if(purchaseHistory.length() > max_history_len)
				    	   		{
				    	   			int start = purchaseHistory.length() - max_history_len;
				    	   			purchaseHistory = purchaseHistory.substring(start);
				    	   		}
				    	   		
				    	   		purchaseHistory += "|" + token_md5;
				    	   		_log("'DogbytePurchases' length after adding new token: "+purchaseHistory.length());
				    	   		SharedPreferences.Editor ed = settings.edit();
				    	        ed.putString("DogbytePurchases", purchaseHistory);
				    	        // commit writes synchronously, so the token is saved before the
				    	        // callback below runs.
				    	        ed.commit();
				    	   	}
			    		}
		    		}
		    		else
		    		{
		    			_log("handlePurchase "+skuId+" verification error.");
		    			// Setting process sends an unverified purchase to the VERIFICATION_FAILED
		    			// report below instead of dropping it without notice.
		    			process = true;
		    		}
		    	}
		    	catch (Exception e)
				{
		    		_log("handlePurchase: handle local purchase list exception:" + e);
				}
			}
			
	    	if(process || isRestore)
	    	{
		    	if(ret)
		    	{		    		
		    		if(sNativeInitialized)
		    		{
		    			_log("purchaseCompleteCallback:"+skuId);
		    			purchaseCompleteCallback(skuId);
		    		}
		    	}
		    	else
		    	{
		    		//call native purchase failed
		    		purchaseFailedJavaCB(VERIFICATION_FAILED);
		    	}
	    	}    		
	}
    
    
    
    /**
     * The values stored in ProductInfo.mType. handlePurchase compares mType with the literal 0 as
     * well as with these names.
     */
    public final int ProductType_NonConsumable = 0;
    public final int ProductType_Consumable = 1;
    public final int ProductType_Subscription = 2;
    
    //=====================
    private final int VERIFICATION_FAILED = 1005;

    private void _log(String log)
    {
    	if(mDebugMode)
    	{    		
    		Log.i("xgame", log);
    	}
    }    
}
