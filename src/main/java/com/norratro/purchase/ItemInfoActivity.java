/*
 * Shows one purchasable item and drives its purchase screens. onCreate checks how the activity was
 * launched, reads the item and caller data from the intent, shows a wait layout and starts
 * GetItemInfoTask. The info, under-process and success layouts each read the shared item, itemCode
 * and coinBalance fields; they rebuild the content view, load the item image and append its view
 * to imageViews, which onDestroy walks to recycle bitmaps. The Buy button runs a PurchaseTask, and
 * openChargeCoin hands off to ChargeCoinActivity, whose result code onActivityResult maps to the
 * success view, the info view, a dialog or finishing. A balance listener registered in onCreate
 * and cleared in onDestroy keeps coinBalance and the balance text current.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.billing.ItemDetail;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ByteResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ItemInfoActivity extends PurchaseActivityBase implements View.OnClickListener {

    // Item code -> item name, filled in when an item is shown.
    private static HashMap translations = new HashMap();

    /**
     * Returns the item name recorded for a code, or the key itself when there is no entry or the
     * lookup throws; for example, before any item has been shown, translate("A1") returns "A1".
     */
    public final static String translate(String key) {
        String value = null;

        try {
            if (null != translations) value = (String)translations.get(key);
        } catch (Throwable t) {
            Logger.logException(t);
        }

        return (null != value) ? value : key;
    }

    /**
     * A later name for the same code overwrites the earlier one; exceptions are logged, not
     * thrown.
     */
    private final static void putTranslation(String key, String value) {
        try {
            if (null != translations) translations.put(key, value);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Balance text taken from ChargeCoinActivity's result or from the balance listener, and
     * inserted into the ggee_balance format string.
     */
    String coinBalance;
    String itemCode;
    ItemDetail item;
    /**
     * When true, a RESULT_CANCELED result finishes this activity and resets the flag to false.
     */
    boolean directCharge;

    private Button buyButton;
    private Button returnButton;
    private Button succeededButton;
    private TextView termsView;

    /**
     * Kept so dispatchKeyEvent can swallow Back while a purchase is running.
     */
    PurchaseTask buyItemTask;

    /**
     * Created with the activity, so posted runnables run on the UI thread; used for listener
     * updates and for re-enabling views after a click.
     */
    Handler handler = new Handler();

    /**
     * Each show*View call with a non-empty image path appends that layout's image view here, so
     * the same id can be listed several times; onDestroy recycles their bitmaps.
     */
    private LinkedList imageViews = new LinkedList();

    private BalanceListener balanceListener = new BalanceListener() {
        // The update is posted through the handler so the view is touched on the UI thread;
        // coinBalance is updated even when the current layout has no balance view.
        @Override public void onBalanceChanged(final String newBalance) {
            handler.post(new Runnable() {
                @Override public void run() {
                    coinBalance = newBalance;
                        TextView balanceView = (TextView)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance"));
                        if (balanceView != null && coinBalance != null) {
                            balanceView.setText(String.format(
                                    getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")),
                                    coinBalance
                            ));
                        }
                }
            });
        }
    };

    /**
     * Returns true only when itemCode and appId are non-empty. When back is enabled it also
     * requires accessToken, iconDir and serviceId; serviceId defaults to -1, so an intent without
     * it returns false at the early check. When back is disabled those three extras are not read
     * at all.
     */
    private boolean readIntent(Intent intent) {
        boolean result = false; 

        if (null != intent) {
            if (isBackEnabled()) {
                setPurchaseTitle(intent.getStringExtra("accessToken"));
                setImageBasePath(intent.getStringExtra("iconDir"));
                setDialogMode(intent.getIntExtra("serviceId", -1));
                if ((null == getPurchaseTitle() || 0 == getPurchaseTitle().length()) 
                        || (null == getImageBasePath() || 0 == getImageBasePath().length()) 
                        || -1 == getDialogMode()) {
                    Logger.logErrorMessage("Some extracted data is empty.");
                    return result;
                }
            }
            // itemCode is assigned even when the appId check below fails.
            itemCode = intent.getStringExtra("itemCode");
            if (null != itemCode && 0 != itemCode.length()) {
                setScreenName(intent.getStringExtra("appId"));
                if (null == getScreenName() || 0 == getScreenName().length()) {
                    Logger.logErrorMessage("Extracted app id is empty.");
                } else {
                    result = true;
                }
            } else {
                Logger.logErrorMessage("Extracted item code is empty.");
            }
        }

        return result;
    }

    /**
     * Builds the under-process layout for the current orientation and fills in image, name and
     * price; it wires no buttons. item must already be set, since it is dereferenced without a
     * check.
     */
    final void showUnderProcessView() {
        if (isPortrait()) {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_info_under_process"));
        } else {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_info_under_process_land"));
        }

        // A null or empty path shows the dummy image and skips decoding and tracking.
        String itemImagePath = resolveImagePath(itemCode);

        if (null == itemImagePath || 0 == itemImagePath.length()) {
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")).setVisibility(View.GONE);
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
        } else {
            // The view is tracked before decoding, so it stays in the list whether or not a bitmap
            // is found.
            imageViews.add((ImageView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")));
            Bitmap bitmap = null;
            // Up to three sources are tried in order, each only if the previous one gave no
            // bitmap: the asset path from AssetPathResolver, the bytes from ByteResources, then
            // the path as a file. An IOException from the asset is printed and falls through to
            // the next source.
            String resolved = AssetPathResolver.getAssetPath(itemImagePath);
            if (null != resolved) {
                AssetManager assets = getResources().getAssets();
                try {
                    InputStream is = assets.open(resolved);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null == bitmap) {
                byte img[];
                img = ByteResources.loadBytes(itemImagePath);
                if (null != img) {
                    bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                }
            }
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(itemImagePath);
            }
            // Exactly one of the real image and the dummy ends up visible.
            if(null != bitmap){
                ((ImageView)imageViews.getLast()).setImageBitmap(bitmap);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.GONE);
            }else{
                ((ImageView)imageViews.getLast()).setVisibility(View.GONE);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
            }
        }

        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_name")))
            .setText(item.getItemName());
        // Records the name so translate(itemCode) returns it afterwards.
        putTranslation(item.getItemCode(), item.getItemName());
        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_coin_quantity")))
                .setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_item_price")),
                        item.getCoinQuantity()));
    }

    /**
     * Set from ChargeCoinActivity's result; showSuccessView compares it with "8".
     */
    private String settlementType;

    /**
     * Shown after ChargeCoinActivity returns RESULT_OK. It assigns succeededButton, which
     * dispatchKeyEvent then uses to decide that Back should finish with RESULT_OK.
     */
    final void showSuccessView() {
        if (isPortrait()) {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_info_success"));
        } else {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_info_success_land"));
        }

        String itemImagePath = resolveImagePath(itemCode);

        if (null == itemImagePath || 0 == itemImagePath.length()) {
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")).setVisibility(View.GONE);
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
        } else {
            imageViews.add((ImageView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")));
            Bitmap bitmap = null;
            String resolved = AssetPathResolver.getAssetPath(itemImagePath);
            if (null != resolved) {
                AssetManager assets = getResources().getAssets();
                try {
                    InputStream is = assets.open(resolved);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null == bitmap) {
                byte img[];
                img = ByteResources.loadBytes(itemImagePath);
                if (null != img) {
                    bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                }
            }
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(itemImagePath);
            }
            if (null != bitmap) {
                ((ImageView)imageViews.getLast()).setImageBitmap(bitmap);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.GONE);
            }else{
                ((ImageView)imageViews.getLast()).setVisibility(View.GONE);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
            }
        }

        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_name"))).setText(item.getItemName());

        succeededButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_succeeded"));
        succeededButton.setOnClickListener(this);

        {
            TextView balanceView = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance"));
            // Unlike showInfoView, the balance line is hidden when coinBalance is null or empty.
            if (null != coinBalance && 0 != coinBalance.length()) {
                balanceView.setText(String.format(
                        getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")),
                        coinBalance));
            } else {
                balanceView.setVisibility(View.GONE);
            }
        }
        
		// Calling equals on the literal keeps this safe when settlementType is null; only the
		// value "8" shows the notice.
		if("8".equals(settlementType)) {
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_notice_in_app_billing")).setVisibility(View.VISIBLE);
		}
    }

    /**
     * Each view is checked for null because the return, buy and terms views exist only after
     * showInfoView, and the succeeded button only after showSuccessView.
     */
    private void setClickableViewsEnabled(boolean enabled) {
        Logger.logDebug("clickableViewsSetEnabled() enabled:"+enabled);
        if (null != returnButton) returnButton.setEnabled(enabled);
        if (null != buyButton) buyButton.setEnabled(enabled);
        if (null != succeededButton) succeededButton.setEnabled(enabled);
        if (null != termsView) termsView.setEnabled(enabled);
    }

    /**
     * Fades out the root view and passes the item data and current balance to ChargeCoinActivity
     * with request code 0. onActivityResult branches only on the result code.
     */
    final void openChargeCoin() {
        fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));

        Intent intent = new Intent(getApplicationContext(), ChargeCoinActivity.class);
        intent.putExtra("itemCode", item.getItemCode());
        intent.putExtra("itemName", item.getItemName());
        intent.putExtra("appId", getScreenName());
        intent.putExtra("itemCoinQuantity", item.getCoinQuantity());
        intent.putExtra("isOrientationPortrait", isPortrait());
        intent.putExtra("itemId", item.getItemId());
        intent.putExtra("itemDetail", item.getItemDetail());
        intent.putExtra("coinBalance", coinBalance);
        startActivityForResult(intent, 0);
 
        // Zero animations turn off the activity transition, so the fade is the only visible
        // change.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getPageName() {
        return "purchase/iteminfo";
    }
    
    /**
     * Builds the main info layout, then assigns and wires the return, buy and terms views used by
     * onClick. coinBalance is formatted even when null.
     */
    protected void showInfoView() {
        if (isPortrait()) {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_info"));
        } else {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_info_land"));
        }

        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_name"))).setText(item.getItemName());
        putTranslation(item.getItemCode(), item.getItemName());

        String itemImagePath = resolveImagePath(itemCode);

        if (null == itemImagePath || 0 == itemImagePath.length()) {
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")).setVisibility(View.GONE);
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
        } else {
            imageViews.add((ImageView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")));
            Bitmap bitmap = null;
            String resolved = AssetPathResolver.getAssetPath(itemImagePath);
            if (null != resolved) {
                AssetManager assets = getResources().getAssets();
                try {
                    InputStream is = assets.open(resolved);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null == bitmap) {
                byte img[];
                img = ByteResources.loadBytes(itemImagePath);
                if (null != img) {
                    bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                }
            }
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(itemImagePath);
            }
            if (null != bitmap) {
                ((ImageView)imageViews.getLast()).setImageBitmap(bitmap);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.GONE);
            }else{
                ((ImageView)imageViews.getLast()).setVisibility(View.GONE);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
            }
        }

        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_coin_quantity")))
                .setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_item_price")),
                        item.getCoinQuantity()));
        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_detail"))).setText(item.getItemDetail());
        ((TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance")))
                .setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")),
                        coinBalance));

        returnButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_return"));
        returnButton.setOnClickListener(this);

        buyButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_buy"));
        buyButton.setOnClickListener(this);

        termsView = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_terms"));
        termsView.setOnClickListener(this);
    }

    /**
     * Only the up event of Back is handled here. While buyItemTask is running, the event is
     * consumed and nothing happens. Otherwise, after the success view it finishes with RESULT_OK,
     * and before that it passes the event on. For example, Back released during a purchase returns
     * true and is swallowed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ignored = true;
        if (KeyEvent.ACTION_UP == event.getAction()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if ((null == buyItemTask || AsyncTask.Status.RUNNING != buyItemTask.getStatus())) {
                        if (null != succeededButton) {
                            finishWithResult(RESULT_OK);
                        } else {
                            ignored = false;
                        }
                    }
                    break;
                default:
                    ignored = false;
                    break;
            }
        } else {
            ignored = false;
        }

        // true means this method consumed the event; otherwise the default dispatch handles it.
        return ignored ? ignored : super.dispatchKeyEvent(event);
    }

    /**
     * Branches on resultCode alone. RESULT_OK (-1) shows the success view; RESULT_FIRST_USER (1)
     * either returns that code to the caller or fades in and finishes; 2 opens dialog 1206;
     * RESULT_CANCELED (0) and any other code end at showInfoView, except a cancel carrying
     * isLimit=true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            // Both extras are read before showSuccessView, which uses them for the notice and the
            // balance line.
            settlementType = (data.getStringExtra("settlementType"));
            coinBalance = data.getStringExtra("coinBalance");
            showSuccessView();
            break;
        case RESULT_FIRST_USER:
            // When back is disabled, the caller is ItemListActivity, so it gets the code back
            // instead of a plain finish.
            if (!isBackEnabled()) {
                finishWithResult(RESULT_FIRST_USER);
            } else {
                fadeIn(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
                finish();
            }
            break;
        case 2:
            showDialog(1206);
            break;
        case RESULT_CANCELED:
            try {
                if(directCharge) {
                    directCharge = false;
                    finish();
                }
            } catch(Exception e) {
                Logger.logErrorMessage("mDirectCoinCharge error");
            }
            // Without isLimit=true, control falls through to default and rebuilds the info view,
            // even after finish() was called above.
            if(null != data && data.getBooleanExtra("isLimit", false)) {
                break;
            }
        default:
            showInfoView();
            break;
        }
    }

    /**
     * Every tap first disables all clickable views, and they are re-enabled about 1500 ms later
     * regardless of what the tap started. For example, a tap on Buy at 0 ms keeps Buy disabled
     * until about 1500 ms, even if the purchase is still running.
     */
    @Override
    public void onClick(View view) {
        setClickableViewsEnabled(false);

        if (view == returnButton) {
            finish();
        }
        else if (view == buyButton) {
            showLoadingImage(itemCode);
            // A new task is made for each tap and kept in buyItemTask for the Back check.
            buyItemTask = new PurchaseTask(this);
            buyItemTask.executeTask(new Void[0]);
        }
        else if (view == succeededButton) {
            finishWithResult(RESULT_OK);
        }
        else if (view == termsView) {
            // The root fades out before the terms screen starts.
            fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));

            startTermsActivity(false);
        }

        // The thread only schedules the delayed runnable; the re-enable itself runs on the
        // handler's UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setClickableViewsEnabled(true);
                    }}, 1500);
            }
        }).start();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug("onCreate()");

        directCharge = false;
        
        // setTheme runs before any setContentView, so the theme applies to every layout inflated
        // later.
        if(ItemListActivity.active) {
            setTheme(GgeeSdk.getInstance().lookupInt("R.style.ggee_DialogStyleNoTranslucent"));
        }
        if (!isValidateLaunch(savedInstanceState)) {
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }
        // getCallingActivity is non-null only when this activity was started for a result;
        // otherwise it finishes at once.
        ComponentName componentName = getCallingActivity();
        Logger.logDebug("onCreate() getCallingActivity():"+componentName);
        if (null != componentName) {
            // Back is enabled for any caller other than ItemListActivity, and that flag decides
            // which extras readIntent requires and how failures are reported.
            setBackEnabled(!ItemListActivity.class.getName().equals(componentName.getClassName()));
            Logger.logDebug("onCreate() isDirectStarted():"+isBackEnabled());

            if (isBackEnabled()) {
                // The error code is reset only for callers other than ItemListActivity.
                ErrorCodes.resetErrorCode();
            }
            
            if (!readIntent(getIntent())) {
                // An ItemListActivity caller gets an internal error code with result 2; any other
                // caller gets an argument error and a plain finish.
                if (!isBackEnabled()) {
                    ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
                    finishWithResult(2);
                } else {
                    ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeArgument(ArgumentError.ARGUMENT_ERROR));
                    finish();
                }
            } else {
                // The wait layout stays up until the item info task proceeds.
                setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_wait"));
    
                new GetItemInfoTask(this).executeTask(new Void[0]);
            }

            // Registered whenever a calling activity exists, including when readIntent failed and
            // finish was requested.
            BalanceManager.getInstance().setPurchaseListener(balanceListener);
        }
        else {
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
        }
    }
    
    /**
     * Bitmaps decoded for the image views are recycled here. Tracked views that hold no
     * BitmapDrawable are skipped for recycling. A view is added to the list each time a layout with an image path is
     * shown, so the same kind of view can appear more than once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passes null in place of the listener set in onCreate, so balance updates stop targeting
        // this activity's views.
        BalanceManager.getInstance().setPurchaseListener(null);

        Iterator iv = imageViews.iterator();
        ImageView imageView = null;

        while (iv.hasNext()) {
            imageView = (ImageView) iv.next();
            if (null != imageView) {
                Bitmap bitmap = (imageView.getDrawable() instanceof BitmapDrawable)
                        ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
                if (null != bitmap) bitmap.recycle();
                // Detaching the drawable keeps the view from drawing a recycled bitmap.
                imageView.setImageDrawable(null);
            }
        }
    }
}
