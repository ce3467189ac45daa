/*
 * Shows a set of promotion campaigns in a dimmed, dialog-styled activity. It reads campaign keys
 * from the intent and keeps the matching Promotion objects from the shared schedule. It then
 * builds a portrait or landscape view tree in code: title, slide fragment, step-reward area, play
 * button and a strip of campaign thumbnails. setCurrentCampaign records an impression and restyles
 * the thumbnails, and changePromotionContents swaps the slide and rebuilds the reward area. For
 * campaigns with step rewards, a participation-progress request is sent; callback caches the
 * result per campaign, and setProgressModel updates the step list and the "not available" message
 * on the UI thread.
 */
package com.igaworks.adbrixtracersdk.cpe.activitydialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATGetPUID;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ApDisplaySetter;
import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.cpe.CPEConstant;
import com.igaworks.adbrixtracersdk.cpe.common.CustomShapeDrawable;
import com.igaworks.adbrixtracersdk.cpe.common.RepeatBGLinearLayout;
import com.igaworks.adbrixtracersdk.db.CPEPromotionImpressionDAO;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.interfaces.HttpCallbackListener;
import com.igaworks.adbrixtracersdk.model.Language;
import com.igaworks.adbrixtracersdk.model.Media;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.model.Promotion;
import com.igaworks.adbrixtracersdk.model.StepRewardModel;
import com.igaworks.adbrixtracersdk.model.Theme;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Activity themed as a dialog. It implements HttpCallbackListener so that the
 * participation-progress request can hand its result back through callback(Object).
 */
public class PromotionActivityDialog extends FragmentActivity implements
		HttpCallbackListener {

	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_WEB = "web";
	/**
	 * Set once in onCreate from the configuration. It decides which container builder runs and how
	 * the slide area, step list and play button are sized.
	 */
	boolean isPortrait;
	/**
	 * Raw list of Integer keys from the "campaignKeys" intent extra. It limits which promotions
	 * are loaded and seeds the thumbnail order. A missing or empty list finishes the activity.
	 */
	private List campaignKeys;
	/**
	 * Read only when there is no saved state. onCreate copies it into currentCampaignKey and
	 * resets it to 0, so it is applied once.
	 */
	private int primaryCampaignKey;
	/**
	 * Key of the campaign on screen. It is used to look up promotions, the progress cache and the
	 * fragment tag, and it is saved across recreation. Most methods assume promotions contains
	 * this key.
	 */
	int currentCampaignKey;
	private String spaceKey;
	private String appKey;
	/**
	 * Keys already logged by addImpression in this activity instance, so each campaign gets at
	 * most one impression per instance.
	 */
	private List impressionAddedCampaign;
	private CPEPromotionImpressionDAO dao;
	private LinearLayout.LayoutParams containerParam;
	private FrameLayout containerLayout;
	/**
	 * Campaign key to Promotion, holding only schedule promotions whose key is in campaignKeys.
	 */
	SparseArray<Promotion> promotions;
	private LinearLayout webViewParent;
	ImageView closeBtnIv;
	/**
	 * Cached by getStatusBarHeight. A value below 1 means it has not been resolved yet.
	 */
	private int statusBarHeight;
	/**
	 * Fallback pixel heights, chosen by screen density when the window frame reports no top inset.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	int currentSlideNo = -1; // 기본값 -1. 저장된 상태에 slideNo가 있으면 복원.
	/**
	 * True while a progress request is in flight. onResume and setPlayBtnClickListener check it so
	 * they do not send a second request, and callback clears it.
	 */
	private boolean onGetProgressModel = false;

	public static final int ON_PARTICIPATION_IN_ANOTHER_APP = 5303;

	/**
	 * Holds the bitmap most recently decoded by the close-button or play-button download
	 * callbacks. Each callback overwrites it.
	 */
	private Bitmap img;
	Media media;
	TextView notAvailableTv;
	/**
	 * Edge length of one thumbnail in pixels. getMainLeftSideWidth also subtracts it.
	 */
	int thumbnailItemSize;
	private int thumbnailItemMargin;
	LinearLayout.LayoutParams webviewParam;
	private HorizontalScrollView thumbnailListSv;
	/**
	 * 45% of the shorter screen side. Used as the fixed width of the landscape step area.
	 */
	private int stepRewardWidth;
	/**
	 * Recreated on every setRewardView call. The step list or the one-step card is added into it.
	 */
	private LinearLayout stepListLl;
	private StepRewardListAdapter stepRewardListAdapter;

	LinearLayout adImageSectionLl; // 캠페인 정보 섹션 전체
	private TextView adTitleTv; // 캠페인 제목
	FrameLayout slideArea;
	private LinearLayout playBtnLl;
	ImageView playBtnIv;
	private int windowPadding;
	private int contentsMainMargin;
	private int adImageSectionPadding;
	private int adImageSectionTitleMargin;
	private ShapeDrawable roundedInactiveThumbSd;
	private ShapeDrawable roundedActiveThumbSd;
	private Shape roundedThumbShape;
	/**
	 * Campaign key to thumbnail LinearLayout. setCurrentCampaign finds the arrow and icon inside
	 * each thumbnail by THUMBNAIL_ARROW_ID and THUMBNAIL_IV_ID.
	 */
	SparseArray campaignThumbnails;
	private LinearLayout contentsMainLl;

	int stepListColumnMargin;
	TextView missionTitleTv;
	TextView isCompleteTitleTv;
	ImageView rewardIv;
	LinearLayout stepRewardContainer;

	/**
	 * Progress result for the current campaign. Null means it is not fetched yet or the request
	 * failed. It is reset to null on every campaign change so setPlayBtnClickListener loads it
	 * again.
	 */
	ParticipationProgressResponseModel progressModel;
	/**
	 * Spinner overlay placed in stepLoadingFl while a progress request runs. callback removes it.
	 */
	FrameLayout progressCircle;
	FrameLayout stepLoadingFl;

	private int thumbnailArrowSize;
	/**
	 * Static order of thumbnails. setCampaignThumbnailListView sets it back to null after each
	 * use, so every build of the strip reshuffles.
	 */
	private static List<Integer> randomizedCampaignKeys;
	/**
	 * Progress results cached by campaign key, created lazily in callback. A null result is stored
	 * too, so a campaign whose request failed is not asked again while this instance lives.
	 */
	private SparseArray progressModels;
	/**
	 * Corner radius of 13dp converted to pixels. It is shared by the thumbnail border shape and
	 * the container shapes.
	 */
	int dialogRound;
	private int thumbBorderWidth;
	
	public static final String CLICK_ACTION_CLOSE = "no";
	public static final String CLICK_ACTION_URL = "url";
	
	public static final int CAN_NOT_PARTICIPATE_RESULT_CODE = 5302;
	public static final String CLOSE_BTN_URL = "http://static.adbrix.igaworks.com/adbrix_res/sdk_res/popup_close_bt.png";
	private int thumbnailListPadding;
	private int dividerSize;
	
	/**
	 * Static flag that is true between onResume and onPause.
	 */
	public static boolean isActive = false;
	/**
	 * Static reference to the most recently created instance, assigned at the start of onCreate.
	 */
	public static PromotionActivityDialog promotionDialog;
	/**
	 * Id of the slide FrameLayout, so fragment transactions can target it with replace.
	 */
	public static final int SLIDE_AREA_ID = 6553;
	/**
	 * View ids set on each thumbnail's arrow and icon, so setCurrentCampaign can find them with
	 * findViewById.
	 */
	public static final int THUMBNAIL_ARROW_ID = 18841;
	public static final int THUMBNAIL_IV_ID = 22937;
	
	WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Assigned first, so the static reference points at this instance even if setup later
			// fails.
			promotionDialog =  this;
			// Missing media, language or theme objects are replaced with empty defaults, so the
			// many later getTheme() and getLanguage() calls have an object to work on.
			media = ADBrixTracer.schedule.getSchedule().getMedia();

			if(media == null){
				media = new Media();
			}
			if(media.getLanguage() == null){
				media.setLanguage(new Language());
			}
			if(media.getTheme() == null){
				media.setTheme(new Theme());
			}
			
			// A restored activity takes the key and slide number written by onSaveInstanceState.
			// primaryCampaignKey then stays 0, so the restored key wins over the intent.
			if(savedInstanceState != null){
				currentCampaignKey = savedInstanceState.getInt("currentCampaignKey");
				currentSlideNo = savedInstanceState.getInt("slideNo", -1);
			}
			else{
				primaryCampaignKey = getIntent().getIntExtra("primaryCampaignKey", 0);
			}
			// These extras are read on both paths because the intent survives recreation.
			spaceKey = getIntent().getStringExtra("spaceKey");
			campaignKeys = getIntent().getIntegerArrayListExtra("campaignKeys");
			appKey = getIntent().getStringExtra("appKey");
			
			// With no campaigns there is nothing to show, so the activity closes before any window
			// or view setup.
			if (campaignKeys == null || campaignKeys.size() < 1) {
				finish();
				return;
			}

			// Filters the schedule down to the requested keys. If two promotions share a key, put
			// keeps the later one.
			promotions = new SparseArray<Promotion>();

			for (Promotion p : (List<Promotion>) ADBrixTracer.schedule.getSchedule().getPromotions()) {
				if(campaignKeys.contains(p.getCampaignKey())){
					promotions.put(p.getCampaignKey(), p);
				}
			}
			
			// Must run before initRootView calls addContentView, because Android only accepts
			// window features before content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialogRound = CPEConstant.calculateDpSize(this, 13.0f);
			thumbBorderWidth = CPEConstant.calculateDpSize(this, 2.0f);
			roundedThumbShape = new RoundRectShape(new float[] { dialogRound, dialogRound,
							dialogRound, dialogRound, dialogRound, dialogRound,
							dialogRound, dialogRound }, null, null);
			
			// Active thumbnails get a red border and inactive ones a grey border. Both use
			// roundedThumbShape and thumbBorderWidth.
			roundedActiveThumbSd = new CustomShapeDrawable(
					roundedThumbShape, 0, Color.parseColor("#dc1f38"),
					thumbBorderWidth);
			roundedInactiveThumbSd = new CustomShapeDrawable(
					roundedThumbShape, 0, Color.parseColor("#d1d1d1"),
					thumbBorderWidth, true);
			
			windowPadding = CPEConstant.calculateDpSize(this, 10); // 다이얼로그 가장자리 여백
			contentsMainMargin = CPEConstant.calculateDpSize(this, 10); // 왼쪽 오른쪽 섹션간의 간격
			adImageSectionPadding = CPEConstant.calculateDpSize(this, 10); // 왼쪽 구성 각 행별 간격
			adImageSectionTitleMargin = CPEConstant.calculateDpSize(this, 7); // 캠페인 명과 왼쪽 구성 간의 간격
			thumbnailItemSize = CPEConstant.calculateDpSize(this, 60);
			this.thumbnailItemMargin = CPEConstant.calculateDpSize(this, 6);
			thumbnailListPadding = CPEConstant.calculateDpSize(this, 10);
			// For example, on a 1080 by 1920 screen, min(1920, 1080) × 0.45 = 486 pixels.
			stepRewardWidth = (int) (Math.min(
					ApDisplaySetter.getDisplayXY(this).heightPixels,
					ApDisplaySetter.getDisplayXY(this).widthPixels) * 0.45);

			thumbnailArrowSize = CPEConstant.calculateDpSize(this, 8);
			dividerSize = CPEConstant.calculateDpSize(this, 1);
			// 다이얼로그의 백그라운드 설정.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// This assignment replaces every existing window flag with FLAG_DIM_BEHIND alone.
			// dimAmount 0.7 then darkens what lies behind the dialog.
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

			lp.dimAmount = 0.7f;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
			
			getWindow().setAttributes(lp);

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// A transparent decor view with windowPadding on all sides lets the rounded container
			// float inside a margin.
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

			getWindow()
					.getDecorView()
					.setPadding(windowPadding, windowPadding, windowPadding,
							windowPadding);

			getWindow().setFormat(PixelFormat.RGBA_8888);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
			getWindow().setGravity(Gravity.CENTER);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isPortrait = false;
			} else {
				isPortrait = true;
			}
			
			AdbrixLogger.Logging(this, "IGAW_QA", String.format(
					"Promotion Dialog Open : primary campaign key = %d, current campaign key = %d, slide no = %d", 
					primaryCampaignKey, 
					currentCampaignKey,
					currentSlideNo), Log.DEBUG);
			
			dao = CPEPromotionImpressionDAO.getInstance();
			impressionAddedCampaign = new ArrayList();
			// A positive primary key from a fresh start wins. Otherwise a restored key is kept,
			// and a key below 1 falls back to the first list entry. For example, primary 0 and no
			// saved state gives campaignKeys.get(0).
			if(primaryCampaignKey > 0){
				currentCampaignKey = primaryCampaignKey;
				primaryCampaignKey = 0;
			}
			else if(currentCampaignKey < 1){
				currentCampaignKey = (Integer)campaignKeys.get(0);
			}
			// The views must exist before setCurrentCampaign runs, because it styles the
			// thumbnails and attaches a listener to playBtnIv, which setRewardView creates.
			initRootView();
			setCurrentCampaign(currentCampaignKey > 0 ? currentCampaignKey : (Integer)campaignKeys.get(0));

		} catch (Exception e) {
			// Any failure during setup closes the activity instead of showing a partial dialog.
			finish();
			e.printStackTrace();
		}
	}

	/**
	 * Makes a campaign current. It logs its impression once, then highlights its thumbnail and
	 * greys out the others. The key must be in promotions, because the slide resource key is read
	 * from it.
	 */
	final void setCurrentCampaign(int currentCampaign) {

		this.currentCampaignKey = currentCampaign;
		addImpression(
				this,
				currentCampaignKey,
				promotions.get(currentCampaignKey).getDisplay().getSlide()
						.getResourceKey(), spaceKey);
		
		// The loop runs only after the thumbnail strip exists. It visits every key in
		// campaignKeys, so each thumbnail ends up either active or inactive.
		if(campaignThumbnails != null && campaignThumbnails.size() > 0){
			for(Object ckObj : campaignKeys){
				int ck = (Integer)ckObj;
				// The current thumbnail loses its grey filter, gets the active border and shows
				// its arrow. Others get the grey filter and inactive border, and their arrow
				// becomes INVISIBLE, which keeps its space so the icons stay aligned.
				if (ck == currentCampaignKey) {
					// 회색효과 제거
				    ((ImageView)((LinearLayout)campaignThumbnails.get(ck)).findViewById(THUMBNAIL_IV_ID)).setColorFilter(null);
				    ((ImageView)((LinearLayout)campaignThumbnails.get(ck)).findViewById(THUMBNAIL_IV_ID)).setBackgroundDrawable(roundedActiveThumbSd);
				    ((ImageView)((LinearLayout)campaignThumbnails.get(ck)).findViewById(THUMBNAIL_ARROW_ID)).setVisibility(View.VISIBLE);
				    
				    // Reset before setPlayBtnClickListener, because that method only takes the
				    // progress branch when progressModel is null.
				    progressModel = null;
					setPlayBtnClickListener();
				}
				else {
					// 리스트뷰 각 아이콘을 그레이 스케일로 처리합니다 .
					setGrayScale(((ImageView)((LinearLayout)campaignThumbnails.get(ck)).findViewById(THUMBNAIL_IV_ID)));
					((ImageView)((LinearLayout)campaignThumbnails.get(ck)).findViewById(THUMBNAIL_IV_ID)).setBackgroundDrawable(roundedInactiveThumbSd);
					((ImageView)((LinearLayout)campaignThumbnails.get(ck)).findViewById(THUMBNAIL_ARROW_ID)).setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// Forces a redraw so the changed filters and borders appear.
		if(contentsMainLl != null){
			contentsMainLl.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the flag is already false while the activity leaves the
		// foreground.
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isActive = true;
		super.onResume();
		try{
			// On every return to the foreground, a campaign with step rewards asks for fresh
			// progress, unless a request is already in flight. A spinner covers the step area
			// until callback removes it.
			if (promotions.get(currentCampaignKey).getDisplay().getStepReward().size() > 0 && !onGetProgressModel) {
				ADBrixManager.getTracer(this).getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(this.getApplicationContext()), this, appKey, currentCampaignKey, (new ATGetPUID()).getAESPuid(this), this);
				addProgressCircle(this, stepLoadingFl);
				onGetProgressModel = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try{
			// Saves the current key and, when the slide fragment's pager exists, its page.
			// onCreate reads both back.
			savedInstanceState.putInt("currentCampaignKey", currentCampaignKey);
			if(PlaceDetailsFragment.pdFragment != null){
				if(PlaceDetailsFragment.pdFragment.mPager != null){
					savedInstanceState.putInt("slideNo", PlaceDetailsFragment.pdFragment.mPager.getCurrentItem());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the orientation-specific container in a FrameLayout and adds it with addContentView.
	 * Both branches use the same MATCH_PARENT parameters. Exceptions are only printed, which
	 * leaves the window empty.
	 */
	private void initRootView() {
		try {
			containerLayout = new FrameLayout(this);

			View containerView = null;
			if (isPortrait) {
				containerParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				containerView = getContainerOnPortrait();
				containerLayout.addView(containerView);
			} else {
				containerParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				containerView = getContainerOnLandscape();
				containerLayout.addView(containerView);
			}

			addContentView(containerLayout, containerParam);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the portrait layout as a vertical stack. The ad section has rounded top corners, the
	 * step area is fixed at 120dp, and the thumbnail strip has rounded bottom corners. A 25dp
	 * close button sits at the top right, over the stack, in a FrameLayout.
	 */
	private View getContainerOnPortrait() {
	    // RoundRectShape takes x and y radii per corner, clockwise from top left. rs rounds only
	    // the two top corners and rs2 only the two bottom corners.
	    RoundRectShape rs = new RoundRectShape(new float[] { dialogRound, dialogRound, dialogRound, dialogRound, 0, 0, 0, 0 }, null, null);
		CustomShapeDrawable csd = new CustomShapeDrawable(
				rs, Color.WHITE, Color.BLACK, 
				CPEConstant.calculateDpSize(this, 1));
		
	    RoundRectShape rs2 = new RoundRectShape(new float[] { 0, 0, 0, 0, dialogRound, dialogRound, dialogRound, dialogRound }, null, null);
		CustomShapeDrawable csd2 = new CustomShapeDrawable(
				rs2, Color.WHITE, Color.BLACK, 
				CPEConstant.calculateDpSize(this, 1));
		
		FrameLayout containerLayout = new FrameLayout(this);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
		containerLayout.setLayoutParams(param);

		LinearLayout view = new LinearLayout(this);
		FrameLayout.LayoutParams mainLlParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.Gravity.CENTER);
		view.setLayoutParams(mainLlParams);
		view.setPadding(contentsMainMargin, contentsMainMargin, contentsMainMargin, contentsMainMargin);

		// container
		contentsMainLl = new LinearLayout(this);
		LinearLayout.LayoutParams contentsMainLlParam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		contentsMainLl.setLayoutParams(contentsMainLlParam);
		contentsMainLl.setOrientation(LinearLayout.VERTICAL);

		// 광고 이미지/타이틀 영역
		adImageSectionLl = new LinearLayout(this);

		LinearLayout.LayoutParams mainLeftSideLlParam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		adImageSectionLl.setLayoutParams(mainLeftSideLlParam);
		adImageSectionLl.setOrientation(LinearLayout.VERTICAL);

		adImageSectionLl.setBackgroundDrawable(csd);
		adImageSectionLl.setPadding(adImageSectionPadding, adImageSectionPadding, adImageSectionPadding, adImageSectionPadding);

		// Must run after adImageSectionLl is created, because the title and slide area are added
		// into it.
		setTitleAndAdSlideView();

		contentsMainLl.addView(adImageSectionLl);

		// The step area has a fixed 120dp height in portrait. notAvailableTv, stepRewardContainer
		// and the progress spinner all stack inside it.
		stepLoadingFl = new FrameLayout(this);
		LinearLayout.LayoutParams stepLoadingFlParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, CPEConstant.calculateDpSize(this, 120));
		stepLoadingFl.setLayoutParams(stepLoadingFlParam);

		// Loads the step-area background image. On failure, a 25%-alpha black fill is used, but
		// only if stepRewardContainer already exists when the callback runs.
		CPECompletionHandler.getImageDownloader(this).download(media.getTheme().getPlayBtnAreaBG(), null, null, null, new CPECompletionHandler(
				media.getTheme().getPlayBtnAreaBG(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {

			@Override
			public void onDonwloadCompleted(String filePath) {
				if(filePath == null){
					if(stepRewardContainer != null){
						stepLoadingFl.setBackgroundColor(Color.parseColor("#40000000"));
					}
				}
				else{
					try{
						// This BitmapDrawable constructor decodes the image from the file path.
						stepLoadingFl.setBackgroundDrawable(new BitmapDrawable(getResources(), filePath));
					}catch(Exception e){
						if(stepRewardContainer != null){
							stepLoadingFl.setBackgroundColor(Color.parseColor("#40000000"));
						}
					}
				}
			}
		});

		// The message view is centred in the step area. setRewardView and setProgressModel toggle
		// it.
		notAvailableTv = new TextView(this);
		FrameLayout.LayoutParams participationTvParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.Gravity.CENTER);
		notAvailableTv.setLayoutParams(participationTvParam);
		notAvailableTv.setTextColor(Color.WHITE);
		notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		stepRewardContainer = new LinearLayout(this);
		LinearLayout.LayoutParams stepRewardContainerParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		stepRewardContainer.setOrientation(LinearLayout.HORIZONTAL);
		stepRewardContainer.setLayoutParams(stepRewardContainerParam);
		
		// Runs after both notAvailableTv and stepRewardContainer exist, because setRewardView
		// changes the message's visibility and fills the container.
		setRewardView();

		stepLoadingFl.addView(notAvailableTv);
		stepLoadingFl.addView(stepRewardContainer);
		contentsMainLl.addView(stepLoadingFl);

		LinearLayout thumbnailList = new LinearLayout(this);
		thumbnailList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		thumbnailList.setOrientation(LinearLayout.HORIZONTAL);
		thumbnailList.setBackgroundDrawable(csd2);
		// The top padding is half the others, which keeps the strip close to the step area above
		// it.
		thumbnailList.setPadding(thumbnailListPadding, thumbnailListPadding/2, thumbnailListPadding, thumbnailListPadding);
		thumbnailListSv = new HorizontalScrollView(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		thumbnailListSv.setHorizontalScrollBarEnabled(false);
		thumbnailListSv.setLayoutParams(p);
		// thumbnailListSv must exist first, because the strip is added into it.
		setCampaignThumbnailListView();
		thumbnailList.addView(thumbnailListSv);
		contentsMainLl.addView(thumbnailList);
		
		view.addView(contentsMainLl);

		closeBtnIv = new ImageView(this);
		FrameLayout.LayoutParams closeBtnParam = new FrameLayout.LayoutParams(
				CPEConstant.calculateDpSize(this, 25), 
				CPEConstant.calculateDpSize(this, 25), android.view.Gravity.RIGHT);
				
		closeBtnIv.setLayoutParams(closeBtnParam);

		// Loads the close-button image. On failure a transparent drawable is set, so the 25dp
		// click area stays in place.
		CPECompletionHandler.getImageDownloader(this).download(
				media.getTheme().getCloseBtn(),
				null,
				null,
				progressCircle,
				new CPECompletionHandler(media.getTheme().getCirclePlayBtn(), null, ImageCacheFactory.getInstance()
						.get("imagecache"), progressCircle) {

					@Override
					public void onDonwloadCompleted(String filePath) {
						if (filePath != null) {
							Bitmap bmp = BitmapFactory.decodeFile(filePath);
							img = Bitmap.createScaledBitmap(bmp,
									bmp.getWidth(), bmp.getHeight(), false);
							closeBtnIv.setImageBitmap(img);
							closeBtnIv.setScaleType(ScaleType.FIT_CENTER);
						} else {
							closeBtnIv.setImageDrawable(new ColorDrawable(
									Color.TRANSPARENT));
						}
					}
				});

		closeBtnIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishDialog();
			}
		});

		containerLayout.addView(view);
		containerLayout.addView(closeBtnIv);
		
		return containerLayout;
	}
	
	/**
	 * Builds the landscape layout as a horizontal row. The left column holds the title, slide and
	 * thumbnails and has rounded left corners. The step area on the right is stepRewardWidth wide.
	 * The close button is overlaid at the top right.
	 */
	private View getContainerOnLandscape() {
		// Rounds only the top-left and bottom-left corners, so the left column joins the step area
		// with square edges.
		RoundRectShape rs = new RoundRectShape(new float[] { dialogRound, dialogRound, 
				0, 0, 
				0, 0, 
				dialogRound, dialogRound }, null, null);
		CustomShapeDrawable csd = new CustomShapeDrawable(
				rs, Color.WHITE, Color.BLACK, 
				CPEConstant.calculateDpSize(this, 1));

		FrameLayout containerLayout = new FrameLayout(this);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);

		containerLayout.setLayoutParams(param);

		LinearLayout view = new LinearLayout(this);
		FrameLayout.LayoutParams mainLlParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		view.setLayoutParams(mainLlParams);
		view.setPadding(contentsMainMargin, contentsMainMargin,
				contentsMainMargin, contentsMainMargin);

		// container
		contentsMainLl = new LinearLayout(this);
		LinearLayout.LayoutParams contentsMainLlParam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		contentsMainLl.setLayoutParams(contentsMainLlParam);
		contentsMainLl.setOrientation(LinearLayout.HORIZONTAL);
		contentsMainLl.setGravity(Gravity.CENTER);

		// Left side
		// 광고 이미지 / 타이틀
		LinearLayout leftSide = new LinearLayout(this);
		// Width is the computed slide width plus padding on both sides, with weight 1 so any spare
		// row width goes to this column.
		LinearLayout.LayoutParams mainLeftSideLlParam = new LinearLayout.LayoutParams(
				getMainLeftSideWidth()
						+ (adImageSectionPadding * 2),
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		leftSide.setOrientation(LinearLayout.VERTICAL);
		leftSide.setLayoutParams(mainLeftSideLlParam);
		leftSide.setBackgroundDrawable(csd);

		adImageSectionLl = new LinearLayout(this);
		// Zero height with weight 1 lets the slide section take all the column height the
		// thumbnail strip leaves.
		LinearLayout.LayoutParams adImageSectionLlParam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		adImageSectionLl.setLayoutParams(adImageSectionLlParam);
		adImageSectionLl.setOrientation(LinearLayout.VERTICAL);

		adImageSectionLl.setBackgroundColor(Color.TRANSPARENT);
		adImageSectionLl.setPadding(adImageSectionPadding,
				adImageSectionPadding, adImageSectionPadding, 0);

		setTitleAndAdSlideView();

		leftSide.addView(adImageSectionLl);


		// 스텝 리워드 영역 상단 여백 (캠페인 제목 높이만큼)
		int thumbnailPadding = adImageSectionPadding
				+ adImageSectionTitleMargin / 2
				+ CPEConstant.calculateTextSize(this, 13.0f);

		// 썸네일 리스트 영역
		thumbnailListSv = new HorizontalScrollView(this);
		thumbnailListSv.setHorizontalScrollBarEnabled(false);
		// Fill viewport makes the strip's content at least as wide as the scroll view, even with
		// few thumbnails.
		thumbnailListSv.setFillViewport(true);
		thumbnailListSv.setPadding(thumbnailListPadding, thumbnailListPadding/4, thumbnailListPadding, thumbnailListPadding);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		thumbnailListSv.setLayoutParams(p);
		setCampaignThumbnailListView();

		leftSide.addView(thumbnailListSv);
		
		stepLoadingFl = new FrameLayout(this);
		LinearLayout.LayoutParams stepLoadingFlParam = new LinearLayout.LayoutParams(
				stepRewardWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		stepLoadingFl.setLayoutParams(stepLoadingFlParam);    

		CPECompletionHandler.getImageDownloader(this).download(media.getTheme().getPlayBtnAreaBG(), null, null, null, new CPECompletionHandler(
				media.getTheme().getPlayBtnAreaBG(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {

			@Override
			public void onDonwloadCompleted(String filePath) {
				if(filePath == null){
					if(stepRewardContainer != null){
						stepLoadingFl.setBackgroundColor(Color.parseColor("#40000000"));
					}
				}
				else{
					try{
						stepLoadingFl.setBackgroundDrawable(new BitmapDrawable(getResources(), filePath));
					}catch(Exception e){
						if(stepRewardContainer != null){
							stepLoadingFl.setBackgroundColor(Color.parseColor("#40000000"));
						}
					}
				}
			}
		});
		
		notAvailableTv = new TextView(this);
		FrameLayout.LayoutParams participationTvParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.Gravity.CENTER);
		notAvailableTv.setLayoutParams(participationTvParam);
		notAvailableTv.setTextColor(Color.WHITE);
		notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		stepRewardContainer = new LinearLayout(this);
		LinearLayout.LayoutParams stepRewardContainerParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Vertical in landscape, so the step list sits above the play button. Portrait uses a
		// horizontal container.
		stepRewardContainer.setOrientation(LinearLayout.VERTICAL);
		stepRewardContainer.setLayoutParams(stepRewardContainerParam);
		stepRewardContainer.setPadding(0, thumbnailPadding, 0, 0);
		
		// Same ordering rule as in portrait: the message view and container must exist before
		// setRewardView.
		setRewardView();

		stepLoadingFl.addView(notAvailableTv);
		stepLoadingFl.addView(stepRewardContainer);
		
		contentsMainLl.addView(leftSide);
		contentsMainLl.addView(stepLoadingFl);

		closeBtnIv = new ImageView(this);
		int closeBtnSize = CPEConstant.calculateDpSize(this, 25);
		FrameLayout.LayoutParams closeBtnParam = new FrameLayout.LayoutParams(
				closeBtnSize, 
				closeBtnSize,
				android.view.Gravity.RIGHT);
		closeBtnIv.setLayoutParams(closeBtnParam);

		CPECompletionHandler.getImageDownloader(this).download(
				media.getTheme().getCloseBtn(),
				null,
				null,
				progressCircle,
				new CPECompletionHandler(media.getTheme().getCloseBtn(), null, ImageCacheFactory.getInstance()
						.get("imagecache"), progressCircle) {

					@Override
					public void onDonwloadCompleted(String filePath) {
						if (filePath != null) {
							Bitmap bmp = BitmapFactory.decodeFile(filePath);
							img = Bitmap.createScaledBitmap(bmp,
									bmp.getWidth(), bmp.getHeight(), false);
							closeBtnIv.setImageBitmap(img);
							closeBtnIv.setScaleType(ScaleType.FIT_CENTER);
						} else {
							closeBtnIv.setImageDrawable(new ColorDrawable(
									Color.TRANSPARENT));
						}
					}
				});
		
		closeBtnIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishDialog();
			}
		});

		view.addView(contentsMainLl);
		containerLayout.addView(view);
		containerLayout.addView(closeBtnIv);
		
		return containerLayout;
	}

	/**
	 * Switches the visible content to currentCampaignKey, which must already be set. It updates
	 * the title, replaces the slide fragment with a fade, rebuilds the reward area and reloads
	 * progress. It does not log impressions or restyle thumbnails; setCurrentCampaign does that.
	 */
	final void changePromotionContents(){
		try{
			adTitleTv.setText(promotions.get(currentCampaignKey).getDisplay().getTitle());
			
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();

			// The fragment tag is the key followed by "campaign", the same tag
			// setTitleAndAdSlideView uses.
			ft.replace(SLIDE_AREA_ID, 
					PlaceDetailsFragment.newInstance(promotions.get(currentCampaignKey).getCampaignKey(), -1, false), 
					currentCampaignKey + "campaign");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			
			// setRewardView creates a new playBtnIv, so the listener must be attached after it, as
			// the next two lines do.
			setRewardView();
			
			progressModel = null;
			setPlayBtnClickListener();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * More than one step shows a header and list, and exactly one step shows the one-step card.
	 * The play button is always appended last. The argument is the number of steps from
	 * setRewardView, not server progress.
	 */
	private void setMultiStepRewardView(int currentProgressStep){
		if(promotions.get(currentCampaignKey).getDisplay().getStepReward().size() > 1){
			setStepListView();
		}
		else{
			setOneStepView();
		}
		// In portrait, a positive count gives the play button a fixed width, so it sits beside the
		// list.
		stepRewardContainer.addView(getPlayBtnView(currentProgressStep));
	}
	
	/**
	 * With no steps, setRewardView passes 0, so in portrait the play button spans the whole area.
	 */
	private void setNonRewardView(int currentProgressStep) {
		stepRewardContainer.addView(getPlayBtnView(currentProgressStep));
	}

	/**
	 * Shows the single step as a vertical card in a ScrollView: join label, arrow, step name,
	 * arrow, then reward icon and amount. It reads step index 0 and adds the card to stepListLl.
	 */
	private void setOneStepView() {
		StepRewardModel model = (StepRewardModel) promotions.get(currentCampaignKey).getDisplay().getStepReward().get(0);
		
		// The corner radius and row height are larger in landscape: 16dp and 30dp against 12dp and
		// 24dp.
		int radius = CPEConstant.calculateDpSize(this, isPortrait ? 12:16);
		int parentMargin = CPEConstant.calculateDpSize(this, 2);
		int padding = CPEConstant.calculateDpSize(this, 10);
		int arrowSize = CPEConstant.calculateDpSize(this, 10);
		int rewardIconSize = CPEConstant.calculateDpSize(this, 15);
		int unitHeight = CPEConstant.calculateDpSize(this, isPortrait ? 24 : 30);
		
		ScrollView sv = new ScrollView(this);
		LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		sv.setLayoutParams(svParams);
		sv.setFillViewport(true);
		
		LinearLayout parent = new LinearLayout(this);
		// Card width is 45% of the shorter screen side, the same rule as stepRewardWidth.
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams((int)(Math.min(
				ApDisplaySetter.getDisplayXY(this).heightPixels,
				ApDisplaySetter.getDisplayXY(this).widthPixels) * 0.45), ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(parentParams);
		parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		parent.setPadding(padding, padding, padding, padding);
		
		RoundRectShape rect1 = new RoundRectShape(
				 new float[] {radius, radius, 
							  radius, radius,
							  radius, radius, 
							  radius, radius}, null, null);
		// Fill and stroke use the same theme colour, so each pill shows no visible border.
		// Color.parseColor throws on a value that is not a colour string.
		CustomShapeDrawable topRoundBG = new CustomShapeDrawable(rect1, Color.parseColor(media.getTheme().getFirstUnitBGColorForOneStep()), 
				Color.parseColor(media.getTheme().getFirstUnitBGColorForOneStep()), radius);
		RoundRectShape rect2 = new RoundRectShape(
				 new float[] {radius, radius, 
							  radius, radius,
							  radius, radius, 
							  radius, radius}, null, null);
		CustomShapeDrawable midRoundBG = new CustomShapeDrawable(rect2, Color.parseColor(media.getTheme().getSecondUnitBGColorForOneStep()), 
				Color.parseColor(media.getTheme().getSecondUnitBGColorForOneStep()), radius);
		RoundRectShape rect3 = new RoundRectShape(
				 new float[] {radius, radius, 
							  radius, radius,
							  radius, radius, 
							  radius, radius}, null, null);
		CustomShapeDrawable bottomRoundBG = new CustomShapeDrawable(rect3, Color.parseColor(media.getTheme().getRewardUnitBGColorForOneStep()), 
				Color.parseColor(media.getTheme().getRewardUnitBGColorForOneStep()), radius);
		
		TextView joinTv = new TextView(this);
		LinearLayout.LayoutParams joinTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unitHeight);
		joinTvParam.bottomMargin = parentMargin;
		joinTv.setLayoutParams(joinTvParam);
		joinTv.setBackgroundDrawable(topRoundBG);
		joinTv.setText(media.getLanguage().getFirstUnitForOneStep());
		joinTv.setTypeface(joinTv.getTypeface(), Typeface.BOLD);
		joinTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		joinTv.setTextColor(Color.parseColor("#3f292d"));
		joinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		final ImageView arrowIv1 = new ImageView(this);
		LinearLayout.LayoutParams arrowIvParam = new LinearLayout.LayoutParams(arrowSize, arrowSize);
		arrowIvParam.bottomMargin = parentMargin;
		arrowIv1.setLayoutParams(arrowIvParam);
		arrowIv1.setScaleType(ScaleType.FIT_CENTER);
		
		// Each arrow image has its own download callback. A failed download leaves the arrow empty
		// while it still takes its 10dp space.
		CPECompletionHandler.getImageDownloader(this).download(media.getTheme().getStepArrow(), null, null, null, new CPECompletionHandler(
				 media.getTheme().getStepArrow(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {
					public void onDonwloadCompleted(String filePath) {
						if(filePath != null){
							try{
								Bitmap bmp = BitmapFactory.decodeFile(filePath);
								arrowIv1.setImageBitmap(bmp);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				});
		
		TextView completeTv = new TextView(this);
		LinearLayout.LayoutParams completeTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unitHeight);
		completeTvParam.bottomMargin = parentMargin;
		completeTv.setLayoutParams(completeTvParam);
		completeTv.setBackgroundDrawable(midRoundBG);
		completeTv.setText(model.getName());
		completeTv.setTypeface(completeTv.getTypeface(), Typeface.BOLD);
		completeTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		completeTv.setTextColor(Color.parseColor("#3f292d"));
		completeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		final ImageView arrowIv2 = new ImageView(this);
		LinearLayout.LayoutParams arrowIvParam2 = new LinearLayout.LayoutParams(arrowSize, arrowSize);
		arrowIvParam2.bottomMargin = parentMargin;
		arrowIv2.setLayoutParams(arrowIvParam2);
		arrowIv2.setScaleType(ScaleType.FIT_CENTER);
		
		CPECompletionHandler.getImageDownloader(this).download(media.getTheme().getStepArrow(), null, null, null, new CPECompletionHandler(
				 media.getTheme().getStepArrow(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {
					public void onDonwloadCompleted(String filePath) {
						if(filePath != null){
							try{
								Bitmap bmp = BitmapFactory.decodeFile(filePath);
								arrowIv2.setImageBitmap(bmp);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				});
		
		LinearLayout rewardLl = new LinearLayout(this);
		LinearLayout.LayoutParams rewardLlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unitHeight);
		rewardLl.setLayoutParams(rewardLlParams);
		rewardLl.setGravity(Gravity.CENTER);
		rewardLl.setBackgroundDrawable(bottomRoundBG);
		rewardLl.setOrientation(LinearLayout.HORIZONTAL);
		
		final ImageView gemIv = new ImageView(this);
		gemIv.setLayoutParams(new LinearLayout.LayoutParams(rewardIconSize, rewardIconSize));
		
		// The reward icon URL is read from the schedule's media rather than the defaulted media
		// field.
		CPECompletionHandler.getImageDownloader(this).download(ADBrixTracer.schedule.getSchedule().getMedia().getRewardIcon(), null, null, null, new CPECompletionHandler(
				 ADBrixTracer.schedule.getSchedule().getMedia().getRewardIcon(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {
					public void onDonwloadCompleted(String filePath) {
						if(filePath != null){
							try{
								Bitmap bmp = BitmapFactory.decodeFile(filePath);
								gemIv.setImageBitmap(bmp);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				});

		TextView rewardTv = new TextView(this);
		// The leading space separates the text from the icon. The text is the localized reward
		// label, a space, then the reward amount.
		rewardTv.setText(" " + media.getLanguage().getRewardUnitForOneStep() + " " + model.getReward());
		rewardTv.setTypeface(rewardTv.getTypeface(), Typeface.BOLD);
		rewardTv.setTextColor(Color.parseColor("#3f292d"));
		rewardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		rewardLl.addView(gemIv);
		rewardLl.addView(rewardTv);
		
		parent.addView(joinTv);
		parent.addView(arrowIv1);
		parent.addView(completeTv);
		parent.addView(arrowIv2);
		parent.addView(rewardLl);
		
		sv.addView(parent);
		stepListLl.addView(sv);
	}

	/**
	 * Builds a fresh play-button container and image and stores them in playBtnLl and playBtnIv,
	 * replacing earlier ones. Portrait uses the circle image and landscape the square image. The
	 * click listener is attached separately by setPlayBtnClickListener.
	 */
	private View getPlayBtnView(int currentProgressStep) {
		playBtnLl = new RepeatBGLinearLayout(this);
		LinearLayout.LayoutParams playBtnLlParams = null;
		int playBtnIvHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		int playBtnIvWidth = ViewGroup.LayoutParams.MATCH_PARENT; 
		String playBtnSwitchUrl = media.getTheme().getCirclePlayBtn();
		
		// Portrait sizing: the container is 30% of the shorter side and the image is 80% of that.
		// For example, 1080 × 0.3 = 324 pixels, and the image is 259 by 259.
		if(isPortrait){
			int playBtnIvSize = (int)(Math.min(
					ApDisplaySetter.getDisplayXY(this).heightPixels,
					ApDisplaySetter.getDisplayXY(this).widthPixels) * 0.3);
			playBtnLl.setGravity(Gravity.CENTER);
			playBtnIvHeight = (int)(playBtnIvSize * 0.8);
			playBtnIvWidth = (int)(playBtnIvSize * 0.8);
			if(currentProgressStep > 0){
				playBtnLlParams = new LinearLayout.LayoutParams(playBtnIvSize, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			else{
				playBtnLlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		else{
			// In landscape the image fills its container, which gets 10dp padding, because
			// isPortrait is false in this branch.
			playBtnLlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			playBtnSwitchUrl = media.getTheme().getSquarePlayBtn();
			playBtnLl.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			int padding = CPEConstant.calculateDpSize(this, isPortrait ? 5 : 10);
			playBtnLl.setPadding(padding, padding, padding, padding);
		}
		playBtnLl.setLayoutParams(playBtnLlParams);
		// This call sets CENTER gravity for both orientations, replacing the gravity set inside
		// each branch.
		playBtnLl.setGravity(Gravity.CENTER);
		playBtnIv = new ImageView(this);
		LinearLayout.LayoutParams playBtnIvParams = new LinearLayout.LayoutParams(playBtnIvWidth, playBtnIvHeight);
		playBtnIv.setLayoutParams(playBtnIvParams);
		playBtnIv.setScaleType(ScaleType.FIT_CENTER);

		CPECompletionHandler.getImageDownloader(this).download(
				playBtnSwitchUrl,
				null,
				null,
				null,
				new CPECompletionHandler(playBtnSwitchUrl, null, ImageCacheFactory.getInstance()
						.get("imagecache"), null) {

					@Override
					public void onDonwloadCompleted(String filePath) {
						if(filePath != null){
							try{
								// Decodes and copies to a mutable ARGB_8888 bitmap. If decoding
								// returns null, the copy call throws and the exception is caught,
								// so the image stays empty.
								img = BitmapFactory.decodeFile(filePath).copy(Bitmap.Config.ARGB_8888, true);
			            		playBtnIv.setImageBitmap(img);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				});
		
		playBtnLl.addView(playBtnIv);
		return playBtnLl;
	}

	/**
	 * Downloads the image at url and stores it as a PNG under "adbrix" in external storage, named
	 * by the hashed URL. Nothing is written if that file exists or the download returned null. The
	 * download blocks, so Android rejects it on the main thread.
	 */
	public static void saveImageFile(String url) {
		String convertedFileName = CPECompletionHandler.computeHashedName(url);
		Bitmap bit = getBitmapFromURL(url);
	
		File externalCacheDir = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/adbrix/");
		if (!externalCacheDir.exists())
			externalCacheDir.mkdirs();
	
		File file = new File(externalCacheDir, convertedFileName);
	
		if (file.exists() || bit == null) {
		} else {
			FileOutputStream outStream;
	
			try {
				outStream = new FileOutputStream(file);
				bit.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches and decodes the image synchronously. It returns null on any IOException, including a
	 * malformed URL, and decodeStream also returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap lm = BitmapFactory.decodeStream(input);
			return lm;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 캠페인 제목과 광고 슬라이드 영역(PlaceDetailsFragment)
	 */
	private void setTitleAndAdSlideView() {
		// ad title
		adTitleTv = new TextView(this);
		// The title is a single line with no font padding, and its bottom margin is half the title
		// margin. For example, 7dp halves to 3 pixels by integer division when 1dp equals 1 pixel.
		LinearLayout.LayoutParams adTitleTvParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		adTitleTvParams.bottomMargin = adImageSectionTitleMargin / 2;
		adTitleTv.setLayoutParams(adTitleTvParams);
		adTitleTv.setIncludeFontPadding(false);
		adTitleTv.setSingleLine(true);
		// A fixed fallback title is used when the promotion has no display data.
		adTitleTv
				.setText(promotions.get(currentCampaignKey).getDisplay() == null ? "이벤트"
						: promotions.get(currentCampaignKey).getDisplay()
								.getTitle());
		adTitleTv.setTypeface(null, Typeface.BOLD);
		adTitleTv.setBackgroundColor(Color.WHITE);
		adTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		adTitleTv.setTextColor(Color.parseColor("#000000"));
		adImageSectionLl.addView(adTitleTv);

		// Deferred with post, so the slide container and fragment are created after the
		// surrounding layout is built. commit() is asynchronous, so adding slideArea after it
		// still places the container before the transaction runs.
		adImageSectionLl.post(new Runnable() {
			public void run() {
				slideArea = new FrameLayout(PromotionActivityDialog.this);
				slideArea.setId(SLIDE_AREA_ID);
				LinearLayout.LayoutParams slideAreaLp = null;
				// In portrait the slide fills the section with weight 1. In landscape it uses zero
				// height with weight 1, sharing the leftover column height.
				if(isPortrait){
					slideAreaLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				}
				else{
					slideAreaLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
				}
				slideArea.setLayoutParams(slideAreaLp);
				
				FragmentTransaction ft = PromotionActivityDialog.this.getSupportFragmentManager()
						.beginTransaction();
				PlaceDetailsFragment placeDetailsFm = PlaceDetailsFragment.newInstance(promotions.get(currentCampaignKey).getCampaignKey(), -1, false);
	
				ft.replace(SLIDE_AREA_ID, placeDetailsFm, currentCampaignKey + "campaign");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
				adImageSectionLl.addView(slideArea);
			}
		});

	}

	/**
	 * Rebuilds the reward area for currentCampaignKey. It clears stepRewardContainer and creates a
	 * new stepListLl, then adds the list or one-step card with a divider and the play button. Both
	 * notAvailableTv and stepRewardContainer must already exist.
	 */
	final void setRewardView() {
		List stepRewardList = promotions.get(currentCampaignKey).getDisplay().getStepReward();
		stepRewardContainer.removeAllViews();
		
		stepListLl = new LinearLayout(this);

		LinearLayout.LayoutParams stepListLlParam = null;
		if (isPortrait) {
			stepListLlParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
		} else {
			// In landscape the list height is getMainLeftSideWidth() / 1.6. That method multiplies
			// by 1.6 at the end, so this gives back its unscaled value, give or take rounding.
			stepListLlParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					(int) (getMainLeftSideWidth() / 1.6));
		}

		stepListLl.setOrientation(LinearLayout.VERTICAL);
		stepListLl.setLayoutParams(stepListLlParam);

		// With null or no steps, the message is hidden and the play button alone is shown.
		if (stepRewardList == null || stepRewardList.size() < 1) {
			stepRewardContainer.setVisibility(View.VISIBLE);
			notAvailableTv.setVisibility(View.GONE);
			// In landscape, an empty stepListLl and an invisible divider are added as spacers, so
			// the play button stays where it is when steps exist.
			if (!isPortrait) {
				stepRewardContainer.addView(stepListLl);
				
				View divider = getDividerView(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				divider.setVisibility(View.INVISIBLE);
				stepRewardContainer.addView(divider);
			}
			
			setNonRewardView(stepRewardList == null ? 0 : stepRewardList.size());
		} 
		else {
			// With steps present, the list is separated from the play button by a visible divider.
			stepRewardContainer.addView(stepListLl);
			stepRewardContainer.addView(getDividerView(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL));
			setMultiStepRewardView(stepRewardList.size());
		}
	}

	/**
	 * Builds the multi-step table. A dark header row holds the mission title, reward icon and
	 * completion title, separated by dividers. Under it a ListView uses StepRewardListAdapter,
	 * which reads the current campaign's steps.
	 */
	private void setStepListView() {
		LinearLayout stepListTibleLlParam = new LinearLayout(this);
		LinearLayout.LayoutParams stepListTibleLlParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		stepListTibleLlParam.setOrientation(LinearLayout.HORIZONTAL);
		stepListTibleLlParam.setLayoutParams(stepListTibleLlParams);
		stepListTibleLlParam.setBackgroundColor(Color.parseColor("#182030"));
		int paddingStep = CPEConstant.calculateDpSize(this, 5);
		stepListTibleLlParam.setPadding(
				paddingStep * 2, paddingStep, paddingStep * 2, paddingStep);

		// Stored in a field because the adapter's getView reads it for row padding and margins, so
		// it must be set before the list is shown.
		stepListColumnMargin = CPEConstant.calculateDpSize(this, 7);

		missionTitleTv = new TextView(this);
		LinearLayout.LayoutParams missionTitleTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		missionTitleTvParams.rightMargin = stepListColumnMargin;
		missionTitleTv.setLayoutParams(missionTitleTvParams);
		missionTitleTv.setGravity(Gravity.CENTER);
		missionTitleTv.setText( media.getLanguage().getMission() );
		
		missionTitleTv.setTextColor(Color.parseColor("#24e0f7"));
		missionTitleTv.setTypeface(missionTitleTv.getTypeface(), Typeface.BOLD);
		missionTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// reward list column title
		int rewardIconSize = CPEConstant.calculateDpSize(this, 15);
		rewardIv = new ImageView(this);
		// The icon column is 2 × 7dp + 15dp = 29dp wide, so the icon lines up above the reward
		// numbers in the rows below.
		LinearLayout.LayoutParams rewardIvParams = new LinearLayout.LayoutParams(
				(stepListColumnMargin * 2) + rewardIconSize, 
				rewardIconSize);
		rewardIvParams.rightMargin = stepListColumnMargin;
		rewardIvParams.leftMargin = stepListColumnMargin;

		rewardIv.setScaleType(ScaleType.FIT_CENTER);
		rewardIv.setLayoutParams(rewardIvParams);
	    
		// Download or decode failures are ignored, which leaves the header icon empty.
		CPECompletionHandler.getImageDownloader(this).download(ADBrixTracer.schedule.getSchedule().getMedia().getRewardIcon(), null, null, null, new CPECompletionHandler(
	            ADBrixTracer.schedule.getSchedule().getMedia().getRewardIcon(), null, ImageCacheFactory.getInstance().get("imagecache"), null) {
	        @Override
	        public void onDonwloadCompleted(String filePath) {
	        	if(filePath != null){
	            	try{
	            		Bitmap bmp = BitmapFactory.decodeFile(filePath).copy(Bitmap.Config.ARGB_8888, true);
			   			rewardIv.setImageBitmap(bmp);
	            	}catch(Exception e){
	            		
	            	}
	            }
	        }
	    });   
		
		isCompleteTitleTv = new TextView(this);
		LinearLayout.LayoutParams isCompleteTitleTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		isCompleteTitleTvParams.leftMargin = stepListColumnMargin;
		isCompleteTitleTv.setLayoutParams(isCompleteTitleTvParams);
		isCompleteTitleTv.setText(media.getLanguage().getIsComplete());
		isCompleteTitleTv.setTextColor(Color.parseColor("#ffffff"));
		isCompleteTitleTv.setTypeface(isCompleteTitleTv.getTypeface(), Typeface.BOLD);
		isCompleteTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		stepListTibleLlParam.addView(missionTitleTv);
		stepListTibleLlParam.addView(getDividerView(LinearLayout.HORIZONTAL));
		stepListTibleLlParam.addView(rewardIv);
		stepListTibleLlParam.addView(getDividerView(LinearLayout.HORIZONTAL));
		stepListTibleLlParam.addView(isCompleteTitleTv);

		ListView missionList = new ListView(this);
		missionList.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		stepListLl.addView(stepListTibleLlParam);

		stepListLl.addView(missionList);
		// The adapter's reward is the current progress step, 0 until setProgressModel sets it.
		// Rows are highlighted when position + 1 equals it, and a step is marked complete when
		// this value is greater than the step's number.
		stepRewardListAdapter = new StepRewardListAdapter(this, 0);
		missionList.setAdapter(stepRewardListAdapter);
		// No built-in divider is used, because each row draws its own line at the bottom.
		missionList.setDividerHeight(0);		
	}

	/**
	 * Returns a two-tone divider: a 1dp dark line next to a 0.5dp lighter line. HORIZONTAL places
	 * the lines side by side, making a vertical rule between columns. Any other value stacks them
	 * into a horizontal rule.
	 */
	final View getDividerView(int orientation){
		LinearLayout.LayoutParams dividerParams = null;  
		LinearLayout.LayoutParams lineParams = null;
		LinearLayout.LayoutParams duplicateLineParams = null;
		
		if(orientation == LinearLayout.HORIZONTAL){
			dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lineParams = new LinearLayout.LayoutParams(CPEConstant.calculateDpSize(this, 1.0f), ViewGroup.LayoutParams.MATCH_PARENT);
			duplicateLineParams = new LinearLayout.LayoutParams(CPEConstant.calculateDpSize(this, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else{
			dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CPEConstant.calculateDpSize(this, 1.0f));
			duplicateLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CPEConstant.calculateDpSize(this, 0.5f));
		}
		
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(dividerParams);
		view.setOrientation(orientation);
		
		ImageView line = new ImageView(this);
		line.setLayoutParams(lineParams);
		line.setImageDrawable(new ColorDrawable(Color.parseColor("#131924")));
		line.setScaleType(ScaleType.FIT_XY);
		
		ImageView duplicateLine = new ImageView(this);
		duplicateLine.setLayoutParams(duplicateLineParams);
		duplicateLine.setImageDrawable(new ColorDrawable(Color.parseColor("#344360")));
		duplicateLine.setScaleType(ScaleType.FIT_XY);
		
		view.addView(line);
		view.addView(duplicateLine);
		
		return view;
	 }
	
	/**
	 * Chooses the play button's action. If the campaign has steps and progressModel is null, it
	 * uses the ready listener and loads progress from the cache or the server. In every other
	 * case, including steps with a progressModel already set, the button just closes the dialog.
	 */
	final void setPlayBtnClickListener(){
		try{
			if(promotions.get(currentCampaignKey).getDisplay().getStepReward().size() > 0 && progressModel == null){
				playBtnIv.setOnClickListener(onReadyBtnClickListener);
				
				// indexOfKey finds any cached entry, including a stored null from a failed
				// request. setProgressModel then treats the campaign as joinable.
				if(progressModels != null && progressModels.indexOfKey(currentCampaignKey) > -1){
					progressModel = (ParticipationProgressResponseModel)progressModels.get(currentCampaignKey);
					setProgressModel();
				}
				else{
					// A request already in flight is not repeated. The flag is set right after the
					// spinner is added, and callback clears it.
					if(!onGetProgressModel){
						ADBrixManager.getTracer(this).getParticipationProgressForADBrix(ATRequestParameter.getATRequestParameter(getApplicationContext()), this, appKey, currentCampaignKey, (new ATGetPUID()).getAESPuid(this), this);
						addProgressCircle(this, stepLoadingFl);
						onGetProgressModel = true;
					}
				}
			}
			else{
				playBtnIv.setOnClickListener(landingBtnClickLisetner);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Play action for campaigns without step progress: it only closes the dialog.
	 */
	private View.OnClickListener landingBtnClickLisetner = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	finishDialog();
        }  
    };  
	
    
    /**
     * Play action for step campaigns. It looks up the current campaign's progress and reports a
     * play via firstTimeExperience: code 3 when every step is done, and code 1 otherwise,
     * including when there is no data or no model. In every case the step area is made visible.
     */
    private View.OnClickListener onReadyBtnClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {
        	if(progressModel != null){
        		if(progressModel.getData() != null){
    	    		for(int i=0; i<progressModel.getData().size(); i++){
    	    			// The outer loop only checks that getIndexResourceKey is a valid position
    	    			// in data. The inner loop then searches all entries by resource key. For
    	    			// example, with 3 entries an index of 1 runs the search, and an index of 5
    	    			// does nothing.
    	    			if(i == promotions.get(currentCampaignKey).getIndexResourceKey()){
    	        			for(ParticipationProgressResponseModel.PromotionList promotion : progressModel.getData()){
    	    					
    	        				if(promotion.getResourceKey().intValue() == promotions.get(currentCampaignKey).getDisplay().getSlide().getResourceKey()){
    	        					// Complete means the user has participated, the step is at
    	        					// least 0 and the step equals the number of steps. For
    	        					// example, with 3 steps, step 3 shows the message and step 2
    	        					// takes the code-1 branch.
    	        					if(promotion.getParticipated().booleanValue() 
    	        							&& promotion.getParticipationProgress().getCurrentProgressStep() > -1 
    	        							&& (promotions.get(currentCampaignKey).getDisplay().getStepReward().size() == promotion.getParticipationProgress().getCurrentProgressStep())){
    	        					    
    	        						notAvailableTv.setVisibility(View.VISIBLE);
    	        						notAvailableTv.setText(media.getLanguage().getNotAvailableMultiStep());
    	        						notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    	        						stepLoadingFl.setVisibility(View.VISIBLE);
    	        				     
    	        						ADBrixManager.getTracer(PromotionActivityDialog.this).firstTimeExperience(getBaseContext(), 3, 
    	        								promotion.getParticipationProgress().getCurrentProgressStep(), 
    	        								promotion.getParticipationProgress().getMaxProgressStep(), 
    	        								appKey);
    	        				     
    	        				     } else {
    	        					
    	        				    	 notAvailableTv.setVisibility(View.GONE);
    	        				    	 notAvailableTv.setText("");
    	        				    	 stepLoadingFl.setVisibility(View.VISIBLE);
    	        				     
    	        						ADBrixManager.getTracer(PromotionActivityDialog.this).firstTimeExperience(getBaseContext(), 1, 
    	        								promotion.getParticipationProgress().getCurrentProgressStep(), 
    	        								promotion.getParticipationProgress().getMaxProgressStep(), 
    	        								appKey);
    	        				     }
    	        				     
    	        				     break;
    	        				}
    	        			}
    	       			// Stops after the one matching index, so the search runs at most once.
    	       			break;
    	    			}
    	    		}
    	    	} else {  // 서버 응답에 참여 데이터가 없는 경우
    	    		// Data is null: the play is reported as code 1 with step 0 of 1, the same as
    	    		// when no model exists.
    	    		notAvailableTv.setVisibility(View.GONE);
    				notAvailableTv.setText("");
    				stepLoadingFl.setVisibility(View.VISIBLE);
    		     
    				ADBrixManager.getTracer(PromotionActivityDialog.this).firstTimeExperience(getBaseContext(), 1, 0, 1, appKey);
    	    	}
	    	}
        	else {
        		notAvailableTv.setVisibility(View.GONE);
        		notAvailableTv.setText("");
        		stepLoadingFl.setVisibility(View.VISIBLE);
                ADBrixManager.getTracer(PromotionActivityDialog.this).firstTimeExperience(getBaseContext(), 1, 0, 1, appKey);
        	}
        }  
    };
    
    /**
     * Attached by callback when the progress request returned null. It reports code 3 with step -1
     * and maximum 10, and leaves the message hidden.
     */
    private View.OnClickListener onFailBtnClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {                     
        	notAvailableTv.setVisibility(View.GONE);
			notAvailableTv.setText("");
			stepLoadingFl.setVisibility(View.VISIBLE);
	     
			ADBrixManager.getTracer(PromotionActivityDialog.this).firstTimeExperience(getBaseContext(), 3, -1, 10, appKey);
        }  
    };
    
	/**
	 * Records one impression per campaign per activity instance, through the DAO, stamped with the
	 * local time. Later calls for a key already in impressionAddedCampaign do nothing.
	 */
	private void addImpression(Context context, int campaignKey,
			int slideResourceKey, String spaceKey) {

		if (!impressionAddedCampaign.contains(campaignKey)) {
			// create timestamp
			Calendar c = Calendar.getInstance();
			Date cd = c.getTime();
			// The stamp has 14 digits: year, month, day, hour, minute and second.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.KOREA);
			String formattedDate = String.format("%s", df.format(cd));

			// set impression
			dao.setImpressionData(context, campaignKey, slideResourceKey,
					spaceKey, formattedDate);
			// add to impression list
			impressionAddedCampaign.add(campaignKey);
		}
	}
	
	/**
	 * Subtracts every fixed vertical element from the shorter screen side, then scales the rest by
	 * 1.6. For example, with 1dp and 1sp equal to 1 pixel: 720 − 20 − 20 − 10 − 12.5 − 60 − 3 − 13
	 * − 50 − 8 = 523.5, and 523.5 × 1.6 = 837.6, truncated to 837. The 50 is raw pixels.
	 */
	public int getMainLeftSideWidth(){
		return (int) ((((float)Math.min(
				ApDisplaySetter.getDisplayXY(this).heightPixels,
				ApDisplaySetter.getDisplayXY(this).widthPixels) - windowPadding*2 - contentsMainMargin*2 - adImageSectionPadding - (thumbnailListPadding*1.25f) - thumbnailItemSize - (adImageSectionTitleMargin/2) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()) - 50 - thumbnailArrowSize)) * 1.6f);
	}
	
	/**
	 * Computes the height once and caches it. It first uses the top of the window's visible frame.
	 * If that is below 1, it picks a fixed height by density; densities other than low and medium
	 * get the high-density value.
	 */
	public int getStatusBarHeight(){
		if(statusBarHeight < 1){
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
			if(statusBarHeight < 1){
				DisplayMetrics metrics = new DisplayMetrics();
		    	((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		    	switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:
					statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_LOW:
					statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
					break;
				default:
					statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
					break;
				}
			}
		}
		return statusBarHeight;
	}
	
	/**
	 * Removes the ad section's children, including the slide container, before finishing the
	 * activity.
	 */
	public void finishDialog(){
		try{
			if(adImageSectionLl != null){
				adImageSectionLl.removeAllViews();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		this.finish();
	}
	
	/**
	 * Fills thumbnailListSv with one item per campaign: an arrow above a bordered icon, with a 6dp
	 * gap between items. The current campaign comes first and the rest are shuffled. Styling is
	 * left to setCurrentCampaign.
	 */
	private void setCampaignThumbnailListView() {		
		LinearLayout thumbnailListParam = new LinearLayout(this);
		LinearLayout.LayoutParams thumbnailListParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		thumbnailListParam.setOrientation(LinearLayout.HORIZONTAL);
		thumbnailListParam.setBackgroundColor(Color.WHITE);
		thumbnailListParam.setLayoutParams(thumbnailListParams);

		campaignThumbnails = new SparseArray();
		// 현재 캠페인을 맨 앞에 두고 나머지는 섞어서 배치
		if(randomizedCampaignKeys == null || randomizedCampaignKeys.size() != campaignKeys.size()){
			// currentCampaignKey must be in campaignKeys. Otherwise indexOf returns -1 and the
			// remove call throws.
			long seed = System.nanoTime();
			randomizedCampaignKeys = new ArrayList();
			randomizedCampaignKeys.addAll(campaignKeys);
			// indexOf returns an int, so remove(int) removes by position, not by value.
			randomizedCampaignKeys.remove(campaignKeys.indexOf(currentCampaignKey));
			Collections.shuffle(randomizedCampaignKeys, new Random(seed)); 
			randomizedCampaignKeys.add(0, currentCampaignKey);
		}
		
		for (Integer campaignKey : randomizedCampaignKeys) {
			// thumbnail item container
			LinearLayout thumbnail = new LinearLayout(this);

			// Each item is one thumbnail wide and one thumbnail plus an arrow tall, so the arrow
			// sits above the icon.
			LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(
					thumbnailItemSize, thumbnailArrowSize + thumbnailItemSize);
			thumbnail.setOrientation(LinearLayout.VERTICAL);
			thumbnail.setGravity(Gravity.CENTER);
			thumbnail.setLayoutParams(thumbnailParams);
			// A tap calls onPause and onDestroy directly on the static slide fragment. This
			// listener does not change campaigns.
			thumbnail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(PlaceDetailsFragment.pdFragment != null){
						PlaceDetailsFragment.pdFragment.onPause();
						PlaceDetailsFragment.pdFragment.onDestroy();
					}
				}
			});
			
			// Compares int values, because two distinct Integer objects with the same value are
			// not equal under !=. Only the first item gets no left margin.
			if(campaignKey.intValue() != randomizedCampaignKeys.get(0).intValue()){
				thumbnailParams.leftMargin = CPEConstant.calculateDpSize(this, 6);
			}
			
			// thumbnail list arrow image view
			final ImageView thumbnailArrow = new ImageView(this);
			LinearLayout.LayoutParams thumbnailArrowParam = new LinearLayout.LayoutParams(
					(int) (thumbnailArrowSize * 1.5), 
					thumbnailArrowSize);

			thumbnailArrow.setId(THUMBNAIL_ARROW_ID);
			
			thumbnailArrow.setLayoutParams(thumbnailArrowParam);
			thumbnailArrow.setScaleType(ScaleType.FIT_XY);

			CPECompletionHandler.getImageDownloader(this).download(media.getTheme().getSelectedAppArrow(),
					null, null, null, new CPECompletionHandler(media.getTheme().getSelectedAppArrow(), null,
							ImageCacheFactory.getInstance().get("imagecache"),
							null) {
						@Override
						public void onDonwloadCompleted(String filePath) {
							if (filePath != null) {
								try{
									Bitmap bmp = BitmapFactory.decodeFile(filePath);
									Bitmap bmp_re = Bitmap.createScaledBitmap(bmp, bmp.getWidth(),  bmp.getHeight(), false);
					            	thumbnailArrow.setImageBitmap(bmp_re);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
			});

			// thumbnail image
			final ImageView thumbnailIv = new ImageView(this);
			LinearLayout.LayoutParams thumbnailIvParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			thumbnailIv.setId(THUMBNAIL_IV_ID);
			thumbnailIv.setLayoutParams(thumbnailIvParam);
			thumbnailIv.setScaleType(ScaleType.FIT_XY);
			thumbnailIv.setPadding(thumbBorderWidth, thumbBorderWidth, thumbBorderWidth, thumbBorderWidth);

			// The icon is padded by the border width, so the rounded border set later in
			// setCurrentCampaign shows around the image.
			CPECompletionHandler.getImageDownloader(this)
					.download(
							promotions.get(campaignKey).getDisplay().getIcon()
									.getResource(),
							null,
							null,
							null,
							new CPECompletionHandler(promotions.get(campaignKey).getDisplay().getIcon()
									.getResource(), null, ImageCacheFactory
									.getInstance().get("imagecache"), null) {
								@Override
								public void onDonwloadCompleted(String filePath) {
									if (filePath != null) {
										try{
											Bitmap bmp = BitmapFactory.decodeFile(filePath);
											Bitmap bmp_re = Bitmap.createScaledBitmap(bmp, bmp.getWidth(),  bmp.getHeight(), false);
							            	thumbnailIv.setImageBitmap(bmp_re);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});

			thumbnail.addView(thumbnailArrow);
			thumbnail.addView(thumbnailIv);
			thumbnailListParam.addView(thumbnail);
			
			// Stored by key so setCurrentCampaign can find each item later.
			campaignThumbnails.put(campaignKey, thumbnail);
		}
		thumbnailListSv.addView(thumbnailListParam);
		
		// Cleared so the next build of the strip creates a new order.
		randomizedCampaignKeys = null;
	}

	/**
	 * Handles the progress result. It clears the in-flight flag, removes the spinner on the UI
	 * thread and caches the result, even if null, under the key current when the result arrives. A
	 * null result attaches the failure listener, and any other result goes to setProgressModel.
	 */
	public void callback(ParticipationProgressResponseModel progressModel) {
		try{
		
			this.onGetProgressModel = false;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(progressCircle != null && progressCircle.getParent() != null){
						((ViewGroup)progressCircle.getParent()).removeView(progressCircle);
						progressCircle = null;
					}
				}
			});
			if(progressModels == null){
				progressModels = new SparseArray();
			}
			this.progressModel = progressModel;
			// append behaves like put when the key is not the largest so far, so a later result
			// for the same campaign replaces the earlier one.
			progressModels.append(currentCampaignKey, progressModel);
			
			if (progressModel == null) {
				
				AdbrixLogger.Logging(this, "IGAW_QA", "Adbrix > get participation progress failed.", Log.DEBUG);
			}
			else{
				AdbrixLogger.Logging(this, "IGAW_QA", 
						"Adbrix > get participation progress result size = " + (progressModel.getData() != null ? progressModel.getData().size() : 0), Log.DEBUG);
			}
			
			if (progressModel == null) {
				playBtnIv.setOnClickListener(onFailBtnClickListener);
			}
			else{
				setProgressModel();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Entry point from HttpCallbackListener. It casts the result, and a result of any other type
	 * throws ClassCastException here.
	 */
	@Override
	public void callback(Object result) {
		callback((ParticipationProgressResponseModel) result);
	}
	
	/**
	 * Applies progressModel on the UI thread. It finds the entry whose resource key matches the
	 * current slide, using the same index check as the ready listener. It then updates the step
	 * list highlight and decides which message, if any, the step area shows.
	 */
	private void setProgressModel(){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// canJoin stays true unless a completed or forbidden case is found. A true value
				// hides the message.
				boolean canJoin = true;
				
				if(progressModel != null){
					
					if(progressModel.getData() != null){
						for(int i=0; i<progressModel.getData().size(); i++){
							// The index only gates the search. The matching entry is found by
							// resource key among all entries.
							if(i == promotions.get(currentCampaignKey).getIndexResourceKey()){
								for(ParticipationProgressResponseModel.PromotionList promotion : progressModel.getData()){
									if(promotion.getResourceKey().intValue() == promotions.get(currentCampaignKey).getDisplay().getSlide().getResourceKey()){
										// The adapter only gets the server step when the user has
										// participated. Otherwise it keeps its earlier value,
										// which starts at 0.
										if(stepRewardListAdapter != null && promotion.getParticipated().booleanValue()){
											stepRewardListAdapter.reward = promotion.getParticipationProgress().getCurrentProgressStep();
											stepRewardListAdapter.notifyDataSetChanged();
										}
										// All steps done means the step equals the number of
										// steps. For example, with 4 steps, step 4 shows the
										// multi-step "not available" text.
										if(promotion.getParticipated().booleanValue() 
												&& promotion.getParticipationProgress().getCurrentProgressStep() > -1 
												&& (promotions.get(currentCampaignKey).getDisplay().getStepReward().size() == promotion.getParticipationProgress().getCurrentProgressStep())){
											
											notAvailableTv.setVisibility(View.VISIBLE);
											notAvailableTv.setText(media.getLanguage().getNotAvailableMultiStep());
											notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
											canJoin = false;
										}
										else if(promotion.getParticipated().booleanValue() 
												&& promotion.getParticipationProgress().getCurrentProgressStep() > -1 
												&& 1 == (int)(long)promotion.getForbiddenCode()){
											// A participated entry whose forbidden code is 1 shows
											// the "already installed" text instead.
											notAvailableTv.setVisibility(View.VISIBLE);
											notAvailableTv.setText(media.getLanguage().getAlreadyInstalled());
											notAvailableTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
											canJoin = false;
										}
										break;
									}
								}
								break;
							}
						}
					}
				}
				
				// The step area becomes visible in both cases. Only the message differs.
				if(canJoin){
					notAvailableTv.setVisibility(View.GONE);
	        		notAvailableTv.setText("");
					stepLoadingFl.setVisibility(View.VISIBLE);
				}
				else{
					stepLoadingFl.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
    /**
     * Adds a new spinner overlay to parentView and keeps it in progressCircle. Added last, it is
     * drawn above the message and step content in the FrameLayout. Any exception, including a
     * missing parent, is silently ignored.
     */
    private void addProgressCircle(Context context, ViewGroup parentView){
    	try{
    		// Any previous progress spinner is removed from its parent before a new one is added.
    		// The spinner is removed once the result arrives.
    		if(progressCircle != null && stepLoadingFl != null){
    			((ViewGroup)progressCircle.getParent()).removeViewInLayout(progressCircle);
    			// removeViewInLayout takes out the old spinner without asking for a new layout
    			// pass. The new one is added below.
    			progressCircle = null;
    		}
			progressCircle = new FrameLayout(context);
			ProgressBar progress = new ProgressBar(context);
			LinearLayout.LayoutParams progressCircleParam = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
			progressParam.gravity = android.view.Gravity.CENTER;
			progressCircleParam.gravity  = android.view.Gravity.CENTER;
			
			progress.setLayoutParams(progressParam);
			progressCircle.setLayoutParams(progressCircleParam);
			progressCircle.addView(progress);
			
			parentView.addView(progressCircle);
    	}catch(Exception e){
    	}
	}
    
	/**
	 * Saturation 0 turns the image grey. setCurrentCampaign removes the effect by setting the
	 * filter to null.
	 */
	public void setGrayScale(ImageView imageview){
		ColorMatrix matrix = new ColorMatrix();
	    matrix.setSaturation(0.0f);
	    imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	
	/**
	 * Same grey filter, applied to a Drawable instead of an ImageView.
	 */
	public void setGrayScale(Drawable d){
		ColorMatrix matrix = new ColorMatrix();
	    matrix.setSaturation(0.0f);
	    d.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * Supplies the rows of the multi-step list. It reads the current campaign's steps on every
	 * call, so a notifyDataSetChanged after a campaign change shows the new data. Step 0 is left
	 * out: 4 steps give 3 rows, showing entries 1 to 3.
	 */
	public class StepRewardListAdapter extends BaseAdapter {
		private Context ctx = null;
		/**
		 * The -1 default is always replaced by the constructor argument. setProgressModel later
		 * writes the server step here.
		 */
		int reward = -1;

		public StepRewardListAdapter(Context context, int reward) {
			this.ctx = context;
			this.reward = reward;
		}

		public int getCount() {
			List data = promotions.get(currentCampaignKey).getDisplay().getStepReward();

			if (data == null)
				return 0;
			// The table is only built when there is more than one step, so the count is at least
			// 1.
			return data.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			List data = promotions.get(currentCampaignKey).getDisplay().getStepReward();

			if (data == null)
				return null;
			return data.get(position + 1);
		}

		@Override
		public long getItemId(int position) {
			// The id matches the entry's index in the step list.
			return (long) position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PromotionActivityDialog.StepRewardHolder holder = null;
			List data = promotions.get(currentCampaignKey).getDisplay().getStepReward();
			// Builds a row only when none is recycled. The holder kept in the tag lets recycled
			// rows update their text and icon without searching views again.
			if (convertView == null) {
				LinearLayout listItemParent = new LinearLayout(ctx);
				ListView.LayoutParams listParent = new ListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				listItemParent.setLayoutParams(listParent);

				// Rows have the column margin above and a third of it below, so the bottom divider
				// sits close to the next row.
				listItemParent.setPadding(0, stepListColumnMargin, 0, stepListColumnMargin/3);

				LinearLayout stepListTibleLlParam = new LinearLayout(ctx);
				LinearLayout.LayoutParams stepListTibleLlParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				stepListTibleLlParam.setOrientation(LinearLayout.HORIZONTAL);
				stepListTibleLlParam.setLayoutParams(stepListTibleLlParams);

				TextView missionTv = new TextView(ctx);
				LinearLayout.LayoutParams missionTvParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

				missionTvParam.rightMargin = stepListColumnMargin;
				missionTvParam.leftMargin = stepListColumnMargin;
				missionTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				missionTv.setLayoutParams(missionTvParam);
				missionTv.setText("");
				
				missionTv.setTextColor(Color.WHITE);
				missionTv.setTypeface(missionTv.getTypeface(), Typeface.BOLD);
				missionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

				TextView rewardTv = new TextView(ctx);
				LinearLayout.LayoutParams rewardTvParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rewardTvParam.rightMargin = stepListColumnMargin;
				rewardTvParam.leftMargin = stepListColumnMargin;

				rewardTv.setLayoutParams(rewardTvParam);
				rewardTv.setText("");
				rewardTv.setTextColor(Color.WHITE);
				rewardTv.setTypeface(rewardTv.getTypeface(), Typeface.BOLD);
				rewardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

				ImageView completeIv = new ImageView(ctx);
				LinearLayout.LayoutParams completeIvParam = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				completeIvParam.leftMargin = stepListColumnMargin;
				completeIv.setScaleType(ScaleType.CENTER_INSIDE);
				completeIv.setLayoutParams(completeIvParam);

				stepListTibleLlParam.addView(missionTv);
				stepListTibleLlParam.addView(getDividerView(LinearLayout.HORIZONTAL));
				stepListTibleLlParam.addView(rewardTv);
				stepListTibleLlParam.addView(getDividerView(LinearLayout.HORIZONTAL));
				stepListTibleLlParam.addView(completeIv);
				listItemParent.addView(stepListTibleLlParam);

				View dividerLine = new View(ctx);
				LinearLayout.LayoutParams dividerLineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								CPEConstant.calculateDpSize(this.ctx, 1));
				dividerLineParam.topMargin = CPEConstant.calculateDpSize(this.ctx, 3);
				dividerLineParam.leftMargin = stepListColumnMargin;
				dividerLineParam.rightMargin = stepListColumnMargin;
				dividerLine.setBackgroundColor(Color.parseColor("#12a9ba"));
				dividerLine.setLayoutParams(dividerLineParam);

				listItemParent.addView(dividerLine);
				holder = new PromotionActivityDialog.StepRewardHolder();

				holder.rewardTv = rewardTv;
				holder.missionTv = missionTv;
				holder.completeIv = completeIv;
				holder.layoutParent = listItemParent;

				listItemParent.setTag(holder);
				convertView = listItemParent;
			} else {
				holder = (PromotionActivityDialog.StepRewardHolder) convertView.getTag();
			}

			if ((position + 1) == this.reward) {
				holder.layoutParent.setBackgroundColor(Color.parseColor("#1e222f"));

			} else {
				holder.layoutParent.setBackgroundColor(Color.parseColor("#204272"));
			}

			// Entries that are not StepRewardModel leave the texts and icon as the recycled row
			// already had them.
			if (data.get(position + 1) instanceof StepRewardModel) {
				final StepRewardModel currentItem = (StepRewardModel) data.get(position + 1);
				String convertName = currentItem.getName();
				String convertReward = String.valueOf(currentItem.getReward());

				holder.missionTv.setText(convertName);
				holder.rewardTv.setText(convertReward);
				
				Drawable imgBtn_Y = null;
				Drawable imgBtn_N = null;
				
				// The completion icons are looked up by name in the app's package at run time. A
				// missing name gives id 0, and getDrawable throws for it.
				imgBtn_Y = getResources().getDrawable(
						getResources().getIdentifier("cpe_setp_complete_y",
								"drawable", ctx.getPackageName()));
				imgBtn_N = getResources().getDrawable(
						getResources().getIdentifier("cpe_setp_complete_n",
								"drawable", ctx.getPackageName()));

				if (this.reward > currentItem.getStep()) {
					holder.completeIv.setImageDrawable(imgBtn_Y);

				} else {
					holder.completeIv.setImageDrawable(imgBtn_N);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's views. getView stores it in the row's tag.
	 */
	private class StepRewardHolder {
		TextView missionTv;
		ImageView completeIv;
		TextView rewardTv;
		LinearLayout layoutParent;

		private StepRewardHolder() {
		}
	}

}
