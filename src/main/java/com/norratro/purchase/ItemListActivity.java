/*
 * Shows a list of purchasable items with the current balance, a cancel button and a terms link,
 * and opens an item-info screen for a tapped row. onCreate checks the launch and the caller, then
 * shows a wait layout. parseIntent reads the caller's extras and starts either a remote or a local
 * item-list task, depending on whether itemListJson is present. setupViews builds the real layout
 * from items and balance, so items must be set before it runs. A balance listener is registered in
 * onCreate and cleared in onDestroy, and every click disables the controls for 1.5 seconds.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.billing.ItemListEntry;
import com.norratro.utils.android.Logger;

import java.util.ArrayList;

public class ItemListActivity extends PurchaseActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Static flag set true before super.onCreate and false at the end of onDestroy.
	 */
	static boolean active = false;

	/**
	 * The update is posted to uiHandler so that both the field write and the TextView change
	 * happen on the handler's thread, not on whichever thread calls the listener.
	 */
	private BalanceListener balanceListener = new BalanceListener(){
		@Override
		public void onBalanceChanged(final String balance) {
			uiHandler.post(new Runnable(){
				@Override
				public void run() {
					ItemListActivity.this.balance = balance;
					TextView balanceView = (TextView)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance"));
					balanceView.setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")), ItemListActivity.this.balance));
				}
			});
		}
	};
	
	/**
	 * Raw list whose elements are cast to ItemListEntry in setupViews.
	 */
	ArrayList items;
	String balance;
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity.
	 */
	Handler uiHandler = new Handler();
	
	private TextView termsView;
	private Button cancelButton;

	@Override
	public String getPageName() {
		return "purchase/itemlist";
	}
	
	/**
	 * Image paths are built in the same order as items, so the adapter can pair row and image by
	 * index.
	 */
	protected void setupViews(){
		// Orientation View setting.
		if(isPortrait()){
			setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_list"));
		}else{
			setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_list_land"));
		}
		
		// リスト表示.
		ArrayList imagePaths = new ArrayList();
		// items must be non-null here, or the loop throws.
		for(ItemListEntry item: (ArrayList<ItemListEntry>) items){
			imagePaths.add(resolveImagePath(item.getItemCode()));
		}
		ListView listView = (ListView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_list_view"));
		listView.setAdapter(new ItemListAdapter(this, items, imagePaths));
		listView.setOnItemClickListener(this);
		// Note:先に見た目設定.
		TextView balanceView = (TextView)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance"));
		// The balance string is substituted into the format resource, and a still-null balance
		// prints as "null" until the listener supplies a value.
		balanceView.setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")), balance));
		
		// Cancel.
		cancelButton = (Button)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_cancel_button"));
		cancelButton.setOnClickListener(this);
		
		// Terms.
		termsView = (TextView)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_terms"));
		termsView.setOnClickListener(this);
	}

	/**
	 * RESULT_OK and RESULT_FIRST_USER both close this screen, and code 2 shows dialog 1206. Any
	 * other code, such as RESULT_CANCELED from back, fades the root view in again after
	 * showItemInfo or the terms link faded it out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	
		switch(resultCode){
		case RESULT_OK:
			finish();
			break;
		case RESULT_FIRST_USER:
			finish();
			break;
		case 2:
			showDialog(1206);
			break;
		default:
			fadeIn(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
			break;
		}
	}
	
	// クリック可能なViewのEnabled変更.
	private void clickableViewsSetEnabled(boolean enabled) {
		Logger.logDebug("clickableViewsSetEnabled() enabled:" + enabled);

		if (cancelButton != null) {
			cancelButton.setEnabled(enabled);
		}
		if (termsView != null) {
			termsView.setEnabled(enabled);
		}
	}
	
	@Override
	public void onClick(View view){

		// Disable clickable. Timer for Activating clickable.
		clickableViewsSetEnabled(false);
		
		// Any view other than these two only gets the disable and re-enable cycle.
		if(view == cancelButton){
			finish();
		}else if(view == termsView){
			// DetailInfo.
			fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
			startTermsActivity(false);
		}
			
		// The extra thread only schedules the work; postDelayed queues the re-enable on uiHandler,
		// so it runs on that handler's thread 1500 ms later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickableViewsSetEnabled(true);
					}
				}, 1500);
			}
		}).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		active = true;
		
		super.onCreate(savedInstanceState);
		
		if(!isValidateLaunch(savedInstanceState)){
			Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
		}else{
			// Check calling activity.
			ComponentName componentName = getCallingActivity();
			Logger.logDebug("onCreate() getCallingActivity():" + componentName);
			// The screen must be started with startActivityForResult, because getCallingActivity
			// returns null otherwise.
			if(componentName == null){
				Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
				finish();
			}else{
				// The wait layout stays until setupViews replaces it with the list layout.
				setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_wait"));
				
				// Reset error code.
				ErrorCodes.resetErrorCode();
				
				// Parse parameters.
				if(!parseIntent(getIntent())){
					ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeArgument(ArgumentError.ARGUMENT_ERROR));
					finish();
				}
					
				// The listener is registered even when parseIntent failed and finish was
				// requested; onDestroy clears it again.
				BalanceManager.getInstance().setPurchaseListener(balanceListener);
			}
		}
	}
	
	@Override
	public void onDestroy(){
		Logger.logDebug("onDestroy()");
		super.onDestroy();
		
		// Passing null replaces the listener registered in onCreate.
		BalanceManager.getInstance().setPurchaseListener(null);	
		active = false;
	}
	
	/**
	 * The list is disabled as well as the buttons, so that a second row cannot be tapped while the
	 * item screen is opening; all of them are re-enabled together after 1500 ms.
	 */
	@Override
	public void onItemClick(final AdapterView adapterView, View view, int position, long id){
		
		// Disable clickable. Timer for Activating clickable.
		final ListView listView = (ListView) adapterView;
		clickableViewsSetEnabled(false);
		listView.setEnabled(false);
		
		ItemListEntry item = (ItemListEntry)listView.getItemAtPosition(position);
		showItemInfo(item.getItemCode());
		
		new Thread(new Runnable(){
			public void run(){
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						clickableViewsSetEnabled(true);
						listView.setEnabled(true);
					}
				}, 1500);
			}
		}).start();
	}
	
	/**
	 * Show item info. screen.
	 */
	private void showItemInfo(String itemId) {
		
		// The faded-out root is restored in the default branch of onActivityResult when the item
		// screen returns an unhandled code.
		fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
		
		Intent intent = new Intent(getApplicationContext(), ItemInfoActivity.class);
		// The item code, the screen name as appId, and the current orientation are passed on;
		// request code 0 routes the result back to onActivityResult.
		intent.putExtra("itemCode", itemId);
		intent.putExtra("appId", getScreenName());
		intent.putExtra("isOrientationPortrait", isPortrait());
		
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Parse extras from Intent.
	 */
	private boolean parseIntent(Intent intent){
		
		// Returns true only when accessToken, iconDir and appId are non-empty, serviceId is not
		// -1, and any supplied itemListJson is non-empty.
		boolean isResultOk = false;
		
		// Extract information from Intent sent from the caller.
		if(intent == null){
			Logger.logErrorMessage("getIntent() is null");
		}else{
			setPurchaseTitle(intent.getStringExtra("accessToken"));
			setImageBasePath(intent.getStringExtra("iconDir"));
			setDialogMode(intent.getIntExtra("serviceId", -1));
			setScreenName(intent.getStringExtra("appId"));
			
			if(getPurchaseTitle()==null || getPurchaseTitle().length()==0 ||
					getImageBasePath()==null || getImageBasePath().length()==0 ||
					getDialogMode()==-1 ||
					getScreenName()==null || getScreenName().length()==0){
				
				Logger.logErrorMessage("Some extracted data is empty.");
			}else{
				
				isResultOk = true;
				// With no itemListJson extra the list is fetched by GetItemListTask; otherwise the
				// given JSON is handed to GetItemListLocalTask.
				if(!intent.hasExtra("itemListJson")){
					// No item list json exist.
					new GetItemListTask(this).execute(new Void[]{});
				}else{
					// Extract item list json and compose item list data.
					String itemListJson = intent.getStringExtra("itemListJson");
					// A present but empty JSON extra fails the parse even though the other extras
					// passed, and onCreate then records an argument error.
					if(itemListJson == null || itemListJson.length() == 0){
						Logger.logErrorMessage("Extracted itemListJson is empty.");
						isResultOk = false;
					}else{
						new GetItemListLocalTask(this).execute(new String[]{itemListJson});
					}
				}
			}
		}
		
		return isResultOk;
	}
	
}
