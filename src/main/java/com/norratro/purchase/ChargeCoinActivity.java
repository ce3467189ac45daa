/*
 * Runs the coin charge screen: onCreate checks how it was launched, reads the purchase data from
 * the Intent, shows a wait layout, registers a balance listener and starts GetPurchaseOptionsTask.
 * initViews then builds the screen from settlementOptions and coinOptions, which must already be
 * filled and non-empty. The option and coin dialogs set settlementType, selectedOptionIndex,
 * coinId and coinQuantity. A buy click uses settlementType to pick one of three purchase
 * activities and passes those values as extras. onActivityResult either finishes with a result or
 * restores the screen, and balance updates from BalanceManager are posted to the handler before
 * they touch views.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.billing.ApiError;
import com.norratro.billing.ItemOption;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.ByteResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * チャージ画面Activity
 */
public class ChargeCoinActivity extends PurchaseActivityBase implements View.OnClickListener {
    /**
     * Required non-empty by extractData; it is also the key passed to resolveImagePath for the
     * item image.
     */
    String itemCode;

    private String itemName;

    private String itemDetail;

    /**
     * Holds display names in the same order as settlementOptions, so a dialog row index is also an
     * index into settlementOptions and coinOptions.
     */
    ArrayAdapter optionsAdapter;

    /**
     * Index of the chosen settlement option; setupCoinButton and the coin dialog use it to pick
     * the coin list from coinOptions.
     */
    int selectedOptionIndex;

    private ArrayAdapter coinAdapter;

    /**
     * List of ItemOption. Both setupOptionsButton and the option dialog read it by index, and
     * get(0) requires at least one entry.
     */
    ArrayList settlementOptions;

    /**
     * One ArrayList of ApiError entries per settlement option, in the same order as
     * settlementOptions; each entry's code is a coin id and its message is the coin quantity text.
     */
    ArrayList coinOptions;

    /**
     * Text inserted into the ggee_balance format string; the balance listener also updates it.
     */
    String coinBalance;

    /**
     * Settlement type of the selected option; onClick compares it to choose the purchase activity,
     * and it is returned in the RESULT_OK data.
     */
    String settlementType;

    /**
     * Code of the selected coin entry, sent as the "coinId" extra.
     */
    int coinId;

    /**
     * Message of the selected coin entry; it is sent as "coinQuantity" and also used as the coin
     * button text.
     */
    String coinQuantity;

    private Button returnButton;

    private Button buyButton;

    Button optionsButton;

    Button coinButton;

    private TextView termsView;

    private TextView googlePlayNoticeView;

    /**
     * Read from the Intent, shown as the item price, and passed unchanged to every purchase
     * activity.
     */
    private String itemCoinQuantity;

    /**
     * When true, initViews hides the item frame and message 04 and shows the charge-only areas
     * instead.
     */
    private boolean chargeCoinOnly = false;

    /**
     * Set to -1 when the Intent has no "itemId" extra.
     */
    private int itemId;

    /**
     * Collects the item ImageViews so onDestroy can recycle their bitmaps.
     */
    private LinkedList itemImageViews = new LinkedList();

    /**
     * Created in the constructor, so posted runnables run on the thread that built the activity.
     */
    Handler handler = new Handler();

    /**
     * Dialog ids 0, 1 and 2 follow one after another; onCreateDialog switches on them.
     */
    private static final int DIALOG_SINGLE_CHOICE_OPTIONS = 0;

    private static final int DIALOG_SINGLE_CHOICE_COIN = DIALOG_SINGLE_CHOICE_OPTIONS + 1;

    private static final int DIALOG_ERROR = DIALOG_SINGLE_CHOICE_COIN + 1;

    /**
     * Kept in a field so the same listener can be registered again after a cancelled purchase and
     * cleared in onDestroy.
     */
    private BalanceListener balanceListener;

    public ChargeCoinActivity() {
        balanceListener = new BalanceListener() {
            @Override
            public void onBalanceChanged(final String balance) {
                // The update is posted rather than done inline, so the field and the view change
                // together on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        coinBalance = balance;
                        TextView mCoinBalance = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance"));
                        // findViewById returns null while the wait layout is showing, so early
                        // updates only change coinBalance and initViews shows it later.
                        if (mCoinBalance != null && coinBalance != null) {
                            mCoinBalance.setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")), coinBalance));
                        }
                    }
                });
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPageName() {
        // Page name returned to callers of getPageName.
        return "purchase/chargecoin";
    }

    /**
     * Intentから購入データを取り出す
     */
    private boolean extractData(Intent intent) {
        // Back is enabled when the caller is not ItemInfoActivity; only in that case are
        // accessToken and serviceId required. For example, a missing serviceId reads as -1 and the
        // method returns false.
        if (isBackEnabled()) {
            setPurchaseTitle(intent.getStringExtra("accessToken"));
            setDialogMode(intent.getIntExtra("serviceId", -1));
            if (getPurchaseTitle() == null || getPurchaseTitle().length() == 0 || -1 == getDialogMode()) {
                Logger.logErrorMessage("Some extracted data is empty.");
                return false;
            }
        }

        // itemCode is required whatever the caller.
        itemCode = intent.getStringExtra("itemCode");
        if (itemCode == null || itemCode.length() == 0) {
            Logger.logDebug("extractData() itemCode is empty.");
            return false;
        }
        itemName = intent.getStringExtra("itemName");
        // itemName is required only when back is disabled, that is, when ItemInfoActivity started
        // this screen.
        if (!isBackEnabled() && (itemName == null || itemName.length() == 0)) {
            Logger.logDebug("extractData() itemName is empty.");
            return false;
        }
        // appId is always required.
        setScreenName(intent.getStringExtra("appId"));
        if (getScreenName() == null || getScreenName().length() == 0) {
            Logger.logErrorMessage("Extracted app id is empty.");
            return false;
        }
        // The remaining extras are optional; a missing boolean reads as false and a missing itemId
        // as -1.
        itemDetail = intent.getStringExtra("itemDetail");
        coinBalance = intent.getStringExtra("coinBalance");
        chargeCoinOnly = intent.getBooleanExtra("isChaegeCoinOnly", false);
        Logger.logDebug("extractData() mIsChargeCoinOnly:" + chargeCoinOnly);
        itemCoinQuantity = intent.getStringExtra("itemCoinQuantity");
        Logger.logDebug("extractData() mItemCoinQuantity:" + itemCoinQuantity);
        itemId = intent.getIntExtra("itemId", -1);
        Logger.logDebug("extractData() mItemId:" + itemId);
        return true;
    }

    /**
     * 画像読み込み
     */
    private void loadItemImage() {
        // Three sources are tried in turn and the first non-null bitmap wins: an asset path from
        // AssetPathResolver, bytes from ByteResources, then url as a file path.
        String url = resolveImagePath(itemCode);
        if (url != null && url.length() != 0) {
            // The view is recorded before decoding, so onDestroy sees it even if decoding fails.
            itemImageViews.add((ImageView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")));
            Bitmap bitmap = null;
            String localPath = AssetPathResolver.getAssetPath(url);
            if (localPath != null) {
                AssetManager assetManager = getResources().getAssets();
                try {
                    bitmap = BitmapFactory.decodeStream(assetManager.open(localPath));
                } catch (IOException e) {
                    // A failed asset open leaves bitmap null, so the byte and file sources are
                    // still tried.
                    e.printStackTrace();
                }
            }

            if (bitmap == null) {
                byte[] data = ByteResources.loadBytes(url);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(url);
            }
            // On success the image is shown and the dummy placeholder hidden; if all three sources
            // fail, the placeholder is shown instead.
            if (bitmap != null) {
                ((ImageView) itemImageViews.getLast()).setImageBitmap(bitmap);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.GONE);
            } else {
                ((ImageView) itemImageViews.getLast()).setVisibility(View.GONE);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
            }
        } else {
            // With no image path, the placeholder is shown directly.
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image")).setVisibility(View.GONE);
            findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_image_dummy")).setVisibility(View.VISIBLE);
        }
    }

    /**
     * オプション選択ボタンのセットアップ
     */
    private void setupOptionsButton() {
        // settlementOptions must be non-empty, because getItem(0) and get(0) below need a first
        // entry.
        optionsAdapter = new ArrayAdapter(this, GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_charge_list_item"));
        for (Iterator i = settlementOptions.iterator(); i.hasNext();) {
            ItemOption element = (ItemOption) i.next();
            optionsAdapter.add(element.getDisplayName());
        }
        optionsButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_purchase_options"));
        String text = (String) optionsAdapter.getItem(0);
        optionsButton.setText(text);
        optionsButton.setOnClickListener(this);
        // Each setup resets the selection to the first option, keeping settlementType and
        // selectedOptionIndex consistent with the button text.
        settlementType = ((ItemOption) settlementOptions.get(0)).getSettlementType();
        selectedOptionIndex = 0;
        // The options row is shown only when there is more than one option; with one, the row
        // keeps the visibility it has in the layout.
        if (optionsAdapter.getCount() > 1) {
            ((LinearLayout) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_purchase_options_layout"))).setVisibility(View.VISIBLE);
        }
    }

    /**
     * コインセット選択ボタンのセットアップ
     */
    final void setupCoinButton() {
        // The adapter is rebuilt for the current selectedOptionIndex; the option dialog calls this
        // again after every option change.
        coinAdapter = new ArrayAdapter(this, GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_charge_list_item"));
        // This requires the coin set of the selected option to hold at least one entry. That entry
        // supplies the initial button text, coinId and coinQuantity that are sent with the purchase.
        for (Iterator i = ((ArrayList) coinOptions.get(selectedOptionIndex)).iterator(); i.hasNext();) {
            ApiError message = (ApiError) i.next();
            coinAdapter.add(message.getMessage());
        }
        coinButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_coin_quantity"));
        String text = ((ApiError) ((ArrayList) coinOptions.get(selectedOptionIndex)).get(0)).getMessage();
        coinButton.setText(text);
        coinButton.setOnClickListener(this);
        // coinId and coinQuantity are reset to the first entry, matching the button text set
        // above.
        coinId = ((ApiError) ((ArrayList) coinOptions.get(selectedOptionIndex)).get(0)).getCode();
        coinQuantity = ((ApiError) ((ArrayList) coinOptions.get(selectedOptionIndex)).get(0)).getMessage();
    }

    /**
     * InAppBillingV3Activity起動
     */
    private void startInAppBillingActivity() {
        // Launches the in-app billing flow with request code 0; the outcome comes back through
        // onActivityResult.
        Logger.logDebug("startInAppBillingActivity()");
        Intent intent = new Intent(getApplicationContext(), InAppBillingV3Activity.class);
        intent.putExtra("coinId", coinId);
        intent.putExtra("accessToken", getPurchaseTitle());
        intent.putExtra("serviceId", getDialogMode());
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("settlementType", settlementType);
        intent.putExtra("isChaegeCoinOnly", chargeCoinOnly);
        intent.putExtra("itemCoinQuantity", itemCoinQuantity);
        intent.putExtra("coinQuantity", coinQuantity);
        intent.putExtra("isOrientationPortrait", isPortrait());
        intent.putExtra("itemId", itemId);
        // The root view is faded out while the child runs; the RESULT_CANCELED and default
        // branches fade it back in.
        fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
        startActivityForResult(intent, 0);
    }

    /**
     * AmazonPurchaseActivity起動
     */
    private void startAmazonPurchaseActivity() {
        Logger.logDebug("startAmazonPurchaseActivity()");
        Intent intent = new Intent();
        // Targets the class by name string, and unlike the other two launchers it also sends
        // "appId".
        intent.setClassName(getApplicationContext(), "com.norratro.purchase.AmazonPurchaseActivity");
        intent.putExtra("coinId", coinId);
        intent.putExtra("accessToken", getPurchaseTitle());
        intent.putExtra("serviceId", getDialogMode());
        intent.putExtra("appId", getScreenName());
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("settlementType", settlementType);
        intent.putExtra("isChaegeCoinOnly", chargeCoinOnly);
        intent.putExtra("itemCoinQuantity", itemCoinQuantity);
        intent.putExtra("coinQuantity", coinQuantity);
        intent.putExtra("isOrientationPortrait", isPortrait());
        intent.putExtra("itemId", itemId);
        fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
        startActivityForResult(intent, 0);
    }

    /**
     * WebPurchaseActivity起動
     */
    private void startWebPurchaseActivity() {
        Logger.logDebug("startWebPurchaseActivity()");
        // Default purchase path, used for any settlementType that matches neither of the other two
        // branches.
        Intent intent = new Intent(getApplicationContext(), WebPurchaseActivity.class);
        intent.putExtra("coinId", coinId);
        intent.putExtra("accessToken", getPurchaseTitle());
        intent.putExtra("settlementType", settlementType);
        intent.putExtra("serviceId", getDialogMode());
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("isChaegeCoinOnly", chargeCoinOnly);
        intent.putExtra("itemCoinQuantity", itemCoinQuantity);
        intent.putExtra("coinQuantity", coinQuantity);
        intent.putExtra("isOrientationPortrait", isPortrait());
        intent.putExtra("itemId", itemId);
        fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
        startActivityForResult(intent, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child's resultCode decides the outcome; requestCode is not checked.
        Logger.logDebug("onActivityResult() resultCode:" + resultCode);
        switch (resultCode) {
        // A cancel restores the screen, records the event and registers balanceListener again so
        // balance changes show here.
        case Activity.RESULT_CANCELED:
            fadeIn(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
            AnalyticsHub.trackEventNamed("purchase_cancel");
            BalanceManager.getInstance().setPurchaseListener(balanceListener);
            break;
        case Activity.RESULT_OK:
            // Reads the new balance from the returned Intent and finishes with it together with
            // the chosen settlementType.
            String newBalance = data.getStringExtra("coinBalance");
            Intent resultData = new Intent();
            resultData.putExtra("settlementType", settlementType);
            resultData.putExtra("coinBalance", newBalance);
            finishWithResultIntent(Activity.RESULT_OK, resultData);
            break;
        // RESULT_FIRST_USER is passed on unchanged to this screen's caller.
        case Activity.RESULT_FIRST_USER:
            finishWithResult(Activity.RESULT_FIRST_USER);
            break;
        // Any other code restores the screen and shows dialog id 1206, which none of this class's
        // switch cases match, so onCreateDialog returns the superclass dialog for it.
        default:
            fadeIn(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
            showDialog(1206);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Every branch starts with the clickable views disabled; they are enabled again 1500 ms
        // later. For example, a second tap on buy within 1.5 s reaches a disabled button.
        setClickableViewsEnabled(false);
        if (returnButton == view) {
            finish();
        } else if (buyButton == view) {
            AnalyticsHub.trackEventNamed("purchase_start");
            // Literal-first equals sends a null settlementType to the web purchase branch.
            if ("8".equals(settlementType)) {
                startInAppBillingActivity();
            } else if ("D".equals(settlementType)) {
                startAmazonPurchaseActivity();
            } else {
                startWebPurchaseActivity();
            }
        } else if (termsView == view) {
            fadeOut(findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_all")));
            startTermsActivity(false);
        } else if (googlePlayNoticeView == view) {
            // Tapping the notice opens the DIALOG_ERROR dialog, which holds charge message 06.
            showDialog(DIALOG_ERROR);
        } else if (optionsButton == view) {
            showDialog(DIALOG_SINGLE_CHOICE_OPTIONS);

        } else if (coinButton == view) {
            showDialog(DIALOG_SINGLE_CHOICE_COIN);
        }

    	// The thread only schedules the re-enable on the handler, so
    	// setClickableViewsEnabled(true) runs on the handler's thread after 1500 ms.
    	new Thread(
				new Runnable() {
					@Override
					public void run() {

                        handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setClickableViewsEnabled(true);
                                    }
                                },
                                1500);
    }}).start();
}
	

    /**
     * View有効/無効ステータスの変更
     * @param enabled 有効/無効のステータス
     */
    private void setClickableViewsEnabled(boolean enabled) {
        // Covers the option, coin, return, buy and terms views but not the notice view. The null
        // checks cover fields that initViews has not yet assigned.
        Logger.logDebug("clickableViewsSetEnabled() enabled:" + enabled);
        if (optionsButton != null) {
            optionsButton.setEnabled(enabled);
        }
        if (coinButton != null) {
            coinButton.setEnabled(enabled);
        }
        if (returnButton != null) {
            returnButton.setEnabled(enabled);
        }
        if (buyButton != null) {
            buyButton.setEnabled(enabled);
        }
        if (termsView != null) {
            termsView.setEnabled(enabled);
        }
    }


    
    /**
     * 画面の初期化
     */
    protected void initViews() {
        // The layout depends on orientation; both layouts are read through the same view ids
        // below.
        if (isPortrait()) {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_purchase_options"));
        } else {
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_purchase_options_land"));
        }
        try {
            // Charge-only mode replaces the item frame with the top and bottom charge-only areas.
            if (chargeCoinOnly) {
                ((LinearLayout) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_frame"))).setVisibility(View.GONE);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_charge_coin_only_top")).setVisibility(View.VISIBLE);
                findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_charge_coin_only_bottom")).setVisibility(View.VISIBLE);
            } else {
                // In item mode, the image, name, detail, price and balance are filled in; the two
                // format strings take itemCoinQuantity and coinBalance.
                loadItemImage();
                TextView itemNameText = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_name"));
                itemNameText.setText(itemName);
                TextView itemDetailText = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_detail"));
                itemDetailText.setText(itemDetail);
                TextView itemCoinQuantityText = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_coin_quantity"));
                itemCoinQuantityText.setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_item_price")), itemCoinQuantity));
                TextView coinBalanceText = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_balance"));
                coinBalanceText.setText(String.format(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_balance")), coinBalance));
            }
        } catch (Exception e) {
            // Any failure while filling item data is logged, and setup still continues with the
            // buttons.
            Logger.logErrorException("add item data error", e);
        }

        // Order matters: setupOptionsButton sets selectedOptionIndex to 0 before setupCoinButton
        // reads it.
        setupOptionsButton();
        setupCoinButton();

        TextView messageTxt04 = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_charge_message_04"));
        if (chargeCoinOnly) {
            messageTxt04.setVisibility(View.GONE);
        }

        returnButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_return"));
        returnButton.setOnClickListener(this);
        buyButton = (Button) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_button_buy"));
        buyButton.setOnClickListener(this);
        googlePlayNoticeView = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_charge_message_05"));
        googlePlayNoticeView.setOnClickListener(this);

        // The buy button gets its market-specific label only when the registry's market name
        // equals this string. The notice stays visible only when getDialogMode() is 1 and the
        // locale language is "ja"; in every other case it is hidden.
        if (ServiceRegistry.getInstance().getMarketName().equals("Google Play")) {
            buyButton.setText(GgeeSdk.getInstance().lookupInt("R.string.ggee_purchase_go_googleplay"));
            if (getDialogMode() == 1 && getResources().getConfiguration().locale.getLanguage().equals("ja")) {
            } else {
                googlePlayNoticeView.setVisibility(View.GONE);
            }
        } else {
            googlePlayNoticeView.setVisibility(View.GONE);
        }

        // The terms link fades the screen out and opens the terms activity from onClick.
        termsView = (TextView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_terms"));
        termsView.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The non-translucent dialog theme is applied only while ItemListActivity.active is set.
        if (ItemListActivity.active) {
            setTheme(GgeeSdk.getInstance().lookupInt("R.style.ggee_DialogStyleNoTranslucent"));
        }
        // A failed launch check finishes at once, before any data is read.
        if (!isValidateLaunch(savedInstanceState)) {
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }

        // getCallingActivity is non-null only when the screen was started for a result; otherwise
        // it finishes, since its results would have no receiver.
        ComponentName callingActivity = getCallingActivity();
        Logger.logDebug("onCreate() getCallingActivity():" + callingActivity);
        if (callingActivity != null) {

            // Back is enabled for every caller except ItemInfoActivity, and that flag changes
            // which extras extractData requires.
            setBackEnabled(!ItemInfoActivity.class.getName().equals(callingActivity.getClassName()));
            Logger.logDebug("onCreate() isDirectStarted():" + isBackEnabled());
            if (isBackEnabled()) {
                // Error codes are reset only on this path, when back is enabled.
                ErrorCodes.resetErrorCode();
            }
            // The wait layout stays up until the options task supplies data for initViews.
            setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_wait"));

            if (!extractData(getIntent())) {
                // Invalid extras set the EXTRA_INVALD error code and finish with result 2.
                ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
                finishWithResult(2);
                return;
            }
            // The listener is registered before loading starts, so a balance change during loading
            // still updates coinBalance.
            BalanceManager.getInstance().setPurchaseListener(balanceListener);
            new GetPurchaseOptionsTask(this).execute(new Void[0]);
        } else {
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Once the activity is finished, no dialog is created and null is returned.
        if (isActivityFinished()) {
            dialog = null;
        } else {
            // The superclass result is kept for ids that none of the cases below handle.
            dialog = super.onCreateDialog(id);
            AlertDialog.Builder builder;

            switch (id) {
            case DIALOG_SINGLE_CHOICE_OPTIONS:
                builder = new AlertDialog.Builder(this);
                // Choosing an option updates the type and index, rebuilds the coin button for that
                // option, which resets coinId and coinQuantity to its first entry, and removes the
                // coin dialog.
                builder.setSingleChoiceItems(optionsAdapter, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        settlementType = ((ItemOption) settlementOptions.get(which)).getSettlementType();
                        selectedOptionIndex = which;
                        String text = (String) optionsAdapter.getItem(which);
                        optionsButton.setText(text);
                        setupCoinButton();
                        dialog.dismiss();
                        try {
                            // showDialog reuses a dialog after it is first created, so removing it
                            // forces the next coin dialog to be built with the new coinAdapter.
                            removeDialog(DIALOG_SINGLE_CHOICE_COIN);
                        } catch (Exception e) {
                            Logger.logErrorException("removeDialog error", e);
                        }
                    }
                });
                // Both choice dialogs share keyListener.
                builder.setOnKeyListener(keyListener);
                dialog = builder.create();
                break;
            case DIALOG_SINGLE_CHOICE_COIN:
                builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(coinAdapter, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Row indexes match coinAdapter order, which setupCoinButton built from
                        // the same list at selectedOptionIndex.
                        coinId = ((ApiError) ((ArrayList) coinOptions.get(selectedOptionIndex)).get(which)).getCode();
                        coinQuantity = ((ApiError) ((ArrayList) coinOptions.get(selectedOptionIndex)).get(which)).getMessage();
                        coinButton.setText(coinQuantity);
                        dialog.dismiss();
                    }
                });
                builder.setOnKeyListener(keyListener);
                dialog = builder.create();
                break;
            case DIALOG_ERROR:
                builder = new AlertDialog.Builder(this);
                LayoutInflater layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                // The error layout is inflated with the root found in the current content view as
                // its parent argument.
                View dialogView = layout.inflate(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_error_dialog"),
                        (ViewGroup) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_purchase_error_dialog_root")));

                TextView messageTxt = (TextView) dialogView.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_error_message"));
                messageTxt.setText(GgeeSdk.getInstance().lookupInt("R.string.ggee_charge_message_06"));

                Button okButton = (Button) dialogView.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_ok_button"));
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // dismissDialog keeps the dialog, so later notice taps show the same
                        // instance.
                        dismissDialog(DIALOG_ERROR);
                    }
                });

                builder.setView(dialogView);
                dialog = builder.create();
                break;
            }
        }
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops BalanceManager from posting updates to this destroyed
        // screen.
        BalanceManager.getInstance().setPurchaseListener(null);
        try {
            // Each recorded view has its bitmap recycled and its drawable cleared; an exception
            // from any view, such as a drawable that is not a BitmapDrawable, is logged and ends
            // the loop.
            for (Iterator iterator = itemImageViews.iterator(); iterator.hasNext();) {
                ImageView icon = (ImageView) iterator.next();
                if (icon != null) {
                    Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    icon.setImageDrawable(null);
                }
            }
        } catch (Exception e) {
            Logger.logErrorException("onDestroy error", e);
        }
    }
}
