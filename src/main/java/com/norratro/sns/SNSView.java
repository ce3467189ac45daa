/*
 * Builds and drives a sliding panel with a ticket bar at the top, a five-button footer and a grid
 * menu that the footer's fifth button opens. init() must run first. It picks layouts by screen
 * width, inflates the footer and menu, wires the ticket bar, and asks FooterResourceManager for
 * footer resources, after which prepareFooter() and prepareFooterMenu() run on the UI thread.
 * Button sizes are measured on the first window focus change after init, and the touch listeners
 * use them to turn coordinates into buttons. Taps reach SNSEventListener as URL loads or ticket
 * actions, and animation end listeners finish each change by hiding views or loading the URL held
 * in mWillLoadUrl.
 */
package com.norratro.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.GgeeSdk;
import com.norratro.config.RegionUrlResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Footer taps are handled by touch listeners that work from touch position. Ticket-bar buttons and
 * the menu's dim background go through onClick(), which disables them for 500 ms after each tap.
 */
public class SNSView extends RelativeLayout implements View.OnClickListener,
                         noProguardInterface {
    
    /**
     * Column count of the footer menu grid; prepareFooterMenu() uses it to size the grid, and the
     * menu touch listener bounds its column index with it.
     */
    private static final int FOOTER_MENU_COLUMN_NUM = 4;    
    /**
     * Resource id of the fifth footer button, the one that toggles the menu. It is computed when
     * the class is initialised, so GgeeSdk must be ready before SNSView is first loaded.
     */
    static final int FOOTER_BUTTON05_RES_ID = GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button05" );
    LinearLayout mFooter;
    private int mResLayoutFooter;    
    LinearLayout mFooterButtonArea;
    /**
     * Filled by prepareFooter() with button01 to button04 in position order and then button05 at
     * index 4; the footer touch listener indexes it by x position, and the menu animation
     * listeners fetch index 4.
     */
    List mFooterButtonList;
    /**
     * FooterItems sorted by getIndex(); after sorting, position i supplies the URL and images of
     * the button at list position i.
     */
    private ArrayList mFooterResItemList;
    /**
     * Button under the finger at ACTION_DOWN; on ACTION_UP it is released if the finger ended over
     * another button.
     */
    FooterButton mLastPressedFooterButton;
    /**
     * Width of one footer button, measured in getFooterViewSize(); it stays 0 until that
     * measurement succeeds.
     */
    int mFooterButtonWidth;
    LinearLayout mFooterMenuLayout;
    private int mResLayoutFooterMenu;
    private int mResLayoutFooterMenuRow;
    private int mResLayoutFooterMenuButton;
    /**
     * Row height and button width of the menu grid, measured from the menu's dummy button and used
     * to map menu touches to cells.
     */
    int mFooterMenuRowHeight;
    int mFooterMenuButtonWidth;
    View mFooterMenuDimBg;
    FooterButton mLastPressedFooterMenuButton;
    /**
     * Grid of rowCount rows by FOOTER_MENU_COLUMN_NUM columns; cells past the last menu item stay
     * null, which the menu touch listener treats as no button.
     */
    FooterButton[][] mFooterMenuButtonArray;
    Button mTicketStartButton;
    private Button mUpdateButton;
    View mTicketTitle;
    /**
     * Default URL prefixes for which checkFooterVisibleUrlPatterns() shows the footer. They are
     * evaluated once at class initialisation, so RegionUrlResolver must be usable by then.
     */
    private static final String[] FOOTER_VISIBLE_URL_DEFAULT = {
        RegionUrlResolver.getInstance().getJacketUrl( 1 ),
        RegionUrlResolver.getInstance().getJacketUrl( 2 ) };
    /**
     * Mutable copy of the defaults made in init(); the patterns from FooterResourceManager are
     * appended once the footer resources are ready.
     */
    ArrayList mFooterVisibleUrlPatterns;
    /**
     * Button highlighted for the page now shown; changeFooterImgHighlight() releases it when
     * another page or an unmatched URL arrives.
     */
    FooterButton mLastSelectedFooterButton;
    /**
     * URL to load when the running slide animation ends. Each end listener clears it before
     * loading, so it loads once, and a later viewSlideIn(url) or viewSlideOut(url) before the end
     * replaces it.
     */
    String mWillLoadUrl;
    /**
     * Set by init() so that the next window focus change measures button sizes; it is cleared
     * there, so the measurement runs once.
     */
    private boolean mIsFirst = false;
    SNSEventListener mEventListener;
    /**
     * Guards init() so that a second call does nothing.
     */
    private boolean mIsInitialized = false;
    Activity mActivity;
    boolean isTicketStarted = false;
    /**
     * Bound to the looper of the thread that constructs the view; footer setup and the delayed
     * re-enables are posted to it.
     */
    Handler mUIHandler = new Handler();
    private int mResDrawableTicketStartButton;
    int mResDrawableTicketRestartButton;
    private int mResDrawableTicketUpdateButton;
    private int mResDrawableTicketBg;
        
    /** footer anim */
    private Animation mAnimFooterOpen;
    private Animation mAnimFooterClose;
    
    /** footer menu anim */
    private Animation mAnimFooterMeunOpen;
    private Animation mAnimFooterMeunClose;
    
    /** view anim */
    private Animation mAnimViewSlideIn;
    private Animation mAnimViewSlideOut;
    
    /**
     * Stores the default layout and drawable ids. setResourceByResolution() in init() replaces
     * them for widths of 540 and up, and nothing is inflated until init(), so that choice takes
     * effect.
     */
    public SNSView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // R.layout ids
        mResLayoutFooter = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer" );        
        mResLayoutFooterMenu = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu" );
        mResLayoutFooterMenuRow = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_row" );
        mResLayoutFooterMenuButton = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_button" );
        
        // R.drawable ids
        mResDrawableTicketStartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_start_button" );
        mResDrawableTicketRestartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_restart_button" );
        mResDrawableTicketUpdateButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_update_button" );
        mResDrawableTicketBg = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_bg" );        
    }
    
    /** ticket bar / footerのクリック可否の制御(true:クリックを受け付ける false:クリックを受け付けない) */
    final void clickableViewsSetEnabled( boolean enabled ) {
        Logger.logDebug( "clickableViewsSetEnabled() enabled:" + enabled );
        
        if( null != mTicketStartButton )
            mTicketStartButton.setEnabled( enabled );
        
        if( null != mUpdateButton )
            mUpdateButton.setEnabled( enabled );
        
        if( null != mFooterMenuDimBg ) 
            mFooterMenuDimBg.setEnabled( enabled );
    }
    
    /**
     * Widths are zero before layout, so this runs from the first window focus change after init().
     * After measuring, it hides the dummy button, the footer and the menu, so the panel starts
     * without them until footerOpen() or footerMenuOpen() shows them. On an exception the sizes
     * read so far stay, the rest stay 0, and the views are not hidden.
     */
    private void getFooterViewSize() {
        Logger.logDebug( "getFooterViewSize()" );
        
        try {
            // footer ボタンサイズ取得
            FooterButton dummyButton = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button01" ) );
            mFooterButtonWidth = dummyButton.getWidth();
            Logger.logDebug( "mFooterButtonWidth:" + mFooterButtonWidth );
            
            // footer menu ボタンサイズ取得
            dummyButton = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_menu_dummy_button" ) );
            mFooterMenuRowHeight = dummyButton.getHeight();
            Logger.logDebug( "mFooterMenuRowHeight:" + mFooterMenuRowHeight );
            mFooterMenuButtonWidth = dummyButton.getWidth();
            Logger.logDebug( "mFooterMenuButtonWidth:" + mFooterMenuButtonWidth );            
            
            dummyButton.setVisibility( View.GONE );            
            mFooter.setVisibility( View.GONE );
            mFooterMenuLayout.setVisibility( View.GONE );
            
        } catch ( Exception e ) {
            Logger.logErrorMessage( "getFooterViewSize() e:" + e.toString() );
        }
    }
    
    private void inflateLayout() {
        Logger.logDebug( "inflateLayout()" );
        
        try {
            // The footer container is looked up in the whole activity, not in this view, and the
            // inflated footer layout is added to it.
            mFooter = (LinearLayout)mActivity.findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer" ) );
            LayoutInflater inflater = LayoutInflater.from( mActivity.getApplicationContext() );
            View footerLayout = inflater.inflate( mResLayoutFooter, null );
            mFooter.addView( footerLayout );
            
            // mFooterのindexを取得
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            layoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
            ViewGroup parentView = (ViewGroup)mFooter.getParent();
            // The index is taken from the footer's parent but used for this view. When that parent
            // is this view, the menu gets the footer's slot and the footer moves one later, so the
            // menu is drawn beneath the footer.
            int footerIndex = parentView.indexOfChild( mFooter );
            
            // ミドルメニュー
            mFooterMenuLayout = (LinearLayout)inflater.inflate( mResLayoutFooterMenu, null);
            addView( mFooterMenuLayout, footerIndex, layoutParams );
        } catch ( Exception e ) {
            // Any failure is only logged; later methods then meet null fields and fail inside
            // their own try blocks or skip through their null checks.
            Logger.logErrorMessage( "inflateLayout() e:" + e.toString() );
        }
    }
    
    /**
     * Runs once from onFooterReady() on the UI thread, before prepareFooterMenu(). With fewer than
     * four footer items, get(i) throws inside the try and is logged. The touch listener and footer
     * animations are then left unset, so footerOpen() and footerClose() stay no-ops through their
     * null checks.
     */
    final void prepareFooter() {
        Logger.logDebug( "prepareFooter()" );
        
        try {
            mFooterButtonArea = (LinearLayout)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button_area" ) );
            
            FooterResourceManager footerResources = FooterResourceManager.getInstance( this.mActivity.getApplicationContext() );

            mFooterResItemList = footerResources.getFooterButtons();
            
            mFooterButtonList = new ArrayList();
            
            FooterButton footerButton;
            footerButton = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button01" ) );
            mFooterButtonList.add( footerButton );
            
            footerButton = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button02" ) );
            mFooterButtonList.add( footerButton );
            
            FooterButton footerButton3 = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button03" ) );
            mFooterButtonList.add( footerButton3 );
            
            FooterButton footerButton4 = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button04" ) );
            mFooterButtonList.add( footerButton4 );
            
            // Sorting happens before the items are assigned to buttons, so list position matches
            // button position, as changeFooterImgHighlight() expects through getIndex().
            Collections.sort( mFooterResItemList, new Comparator<FooterItem>() {
                public int compare( FooterItem e1, FooterItem e2 ) {
                    return e1.getIndex() - e2.getIndex();
                }
            } );
            
            // Only the first four items are used, so item i goes to button0(i+1); extra items are
            // ignored.
            for ( int i = 0; i < mFooterButtonList.size(); i++ ) {
                footerButton = (FooterButton)mFooterButtonList.get( i );
                footerButton.setUrl( ( (FooterItem)mFooterResItemList.get( i ) ).getUrl() );
                footerButton.setImgReleased( ( (FooterItem)mFooterResItemList.get( i ) ).getReleasedDrawable() );
                footerButton.setImgPressed( ( (FooterItem)mFooterResItemList.get( i ) ).getPressedDrawable() );
                footerButton.setImgHighlight( ( (FooterItem)mFooterResItemList.get( i ) ).getHighlightDrawable() );
                footerButton.changeImgReleased();
            }
            
            // Button05 uses the main button's images. Its highlight image is the opened released
            // image, so changeImgHighlight() on it shows the open-menu state.
            FooterToggleButton mainButton = footerResources.getMainButton();
            FooterButton footerButton05 = (FooterButton)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button05" ) );
            footerButton05.setImgReleased( mainButton.getReleasedDrawable() );
            footerButton05.setImgPressed( mainButton.getPressedDrawable() );
            footerButton05.setImgHighlight( mainButton.getOpenedReleasedDrawable() );
            footerButton05.setImgOpenedPressed( mainButton.getOpenedPressedDrawable() );
            footerButton05.changeImgReleased();
            // Added last so that it sits at index 4, which the touch clamp and the menu animation
            // listeners rely on.
            mFooterButtonList.add( footerButton05 );
            
            mFooterButtonArea = (LinearLayout)mFooter.findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_button_area" ) );
            // One listener for the whole area rather than one per button, so a finger that slides
            // between buttons is tracked by position.
            mFooterButtonArea.setOnTouchListener( mFooterTouchListener );
            
            // 背景
            View footerRoot = mFooter.findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_root" ) );
            footerRoot.setBackgroundDrawable( footerResources.getFooterBackground() );

            // アニメーションを読み込み
            mAnimFooterOpen = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), GgeeSdk.getInstance().lookupInt( "R.anim.ggee_slide_in_bottom" ));
            // Fill-after keeps the footer at the animation's end position instead of snapping
            // back.
            mAnimFooterOpen.setDuration(500);
            mAnimFooterOpen.setFillAfter(true);
            mAnimFooterOpen.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart( Animation animation ) {
                }
                public void onAnimationRepeat( Animation animation ) {
                }
                public void onAnimationEnd( Animation animation ) {
                    Logger.logDebug( "footer open end" );
                }
            });
            
            // アニメーションを読み込み
            mAnimFooterClose = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), GgeeSdk.getInstance().lookupInt( "R.anim.ggee_slide_out_bottom" ));
            mAnimFooterClose.setDuration(500);
            mAnimFooterClose.setFillAfter(true);
            mAnimFooterClose.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart( Animation animation ) {
                }
                public void onAnimationRepeat( Animation animation ) {
                }
                public void onAnimationEnd( Animation animation ) {
                    // Hidden at the end, so that isShown() lets footerOpen() run again.
                    mFooter.setVisibility( View.GONE );
                }
            });
            
        } catch ( Exception e ) {
            Logger.logErrorMessage( "prepareFooter() e:" + e.toString() );
        }
    }
    
    /**
     * Maps the touch to one of the five footer buttons by x / mFooterButtonWidth. Button05 (the
     * last) opens or closes the footer menu; the others select their page.
     */
    private OnTouchListener mFooterTouchListener = new OnTouchListener() {
        public boolean onTouch( View v, MotionEvent event ) {
            // For example, with a width of 180 an x of 750 gives 4 (button05), and a larger x is
            // clamped to 4 while a negative x is clamped to 0. The division uses the measured
            // width, so the result is valid only after getFooterViewSize() has succeeded.
            int index = Math.max( 0, Math.min( (int)event.getX() / mFooterButtonWidth, mFooterButtonList.size() - 1 ) );
            FooterButton footerButton = (FooterButton)mFooterButtonList.get( index );
            
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    mLastPressedFooterButton = footerButton;
                    // Button05 shows the opened-pressed image while the menu is open and the plain
                    // pressed image otherwise, matching the image it will switch to.
                    if ( footerButton.getId() == FOOTER_BUTTON05_RES_ID && mFooterMenuLayout.isShown() ) {
                        footerButton.changeImgOpenedPressed();
                    } else {
                        footerButton.changeImgPressed();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if ( null != mLastPressedFooterButton && mLastPressedFooterButton != footerButton ) {
                        mLastPressedFooterButton.changeImgReleased();
                    }
                    // Button05 only toggles the menu. Any other button closes the menu, highlights
                    // its own page and asks the listener to load its URL.
                    if ( footerButton.getId() == FOOTER_BUTTON05_RES_ID ) {
                        if ( mFooterMenuLayout.isShown() ) {
                            footerMenuClose();
                        } else {
                            footerMenuOpen();
                        }
                    } else {
                        footerMenuClose();
                        footerButton.changeImgReleased();
                        changeFooterImgHighlight( footerButton.getUrl() );
                        mEventListener.onLoadUrl( footerButton.getUrl() );
                    }
                    
                    // A disabled view skips its OnTouchListener during dispatch, so the area
                    // ignores touches for 500 ms. The thread only posts the re-enable back through
                    // mUIHandler.
                    mFooterButtonArea.setEnabled( false );
                    new Thread( new Runnable() {
                        public void run() {
                            // footer button areaを500ms後に再び有効にする
                            mUIHandler.postDelayed( new Runnable() {
                                public void run() {
                                    mFooterButtonArea.setEnabled( true );
                                }
                            }, 500L );
                        }
                    } ).start();
                    break;
            }
            // Consumes every event, including moves, so no child button handles touches itself.
            return true;
        }
    };
    
    /**
     * Builds the grid rows from the menu items and sets the menu's touch handling and animations.
     * It runs right after prepareFooter(), whose button list the animation listeners read at index
     * 4.
     */
    final void prepareFooterMenu() {
        Logger.logDebug( "prepareFooterMenu()" );
        
        try {
            FooterResourceManager footerResources = FooterResourceManager.getInstance( this.mActivity.getApplicationContext() );            
            ArrayList footerMenuItemList = footerResources.getMenuItems();
            
            View menuHeader = findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_menu_header" ) );
            menuHeader.setBackgroundDrawable( footerResources.getMenuTitleBackground() );
            
            ImageView menuTitle = (ImageView)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_menu_title" ) );
            menuTitle.setImageDrawable( footerResources.getMenuTitleImage() );
            
            // For example, 10 items give ceil(2.5) = 3 rows with 2 buttons in the last row; 0
            // items give 0 rows and an empty grid.
            final int rowCount = (int)Math.ceil( 1.0 * footerMenuItemList.size() / FOOTER_MENU_COLUMN_NUM );
            mFooterMenuButtonArray = new FooterButton[rowCount][FOOTER_MENU_COLUMN_NUM];
            
            final LayoutInflater inflater = LayoutInflater.from( mActivity );
            LinearLayout footerRowLayout;
            
            int footerMenuItemListIndex = 0;
            for ( int rowCounter = 0; rowCounter < rowCount; rowCounter++ ) {
                footerRowLayout = (LinearLayout)inflater.inflate( mResLayoutFooterMenuRow, null );
                
                for ( int colCounter = 0; colCounter < FOOTER_MENU_COLUMN_NUM; colCounter++, footerMenuItemListIndex++ ) {
                    // When the items run out, the break skips the index increment, so any later
                    // row would also break at once.
                    if ( footerMenuItemListIndex == footerMenuItemList.size() ) {
                        break;
                    }
                    
                    FooterMenuItem footerMenuItem = (FooterMenuItem)footerMenuItemList.get( footerMenuItemListIndex );
                    
                    View footerButtonLayout = inflater.inflate( mResLayoutFooterMenuButton, null );
                    FooterButton footerButton = (FooterButton)footerButtonLayout.findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_menu_button" ) );
                    footerButton.setImgReleased( footerMenuItem.getReleasedDrawable() );
                    footerButton.setImgPressed( footerMenuItem.getPressedDrawable() );

                    footerButton.setUrl( footerMenuItem.getUrl() );
                    footerButton.changeImgReleased();
                    footerButton.setVisibility(View.VISIBLE);
                    
                    mFooterMenuButtonArray[rowCounter][colCounter] = footerButton;
                    
                    footerRowLayout.addView( footerButtonLayout );
                    
                }

                // Rows are appended after the header, so they are the menu layout's last children,
                // which the menu touch listener's bottom-up row count depends on.
                mFooterMenuLayout.addView( footerRowLayout );
            }
            
            mFooterMenuLayout.setOnTouchListener( mFooterMenuTouchListener );
            
            mFooterMenuDimBg = findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_footer_menu_dim_bg" ) );
            // Dim background clicks go to onClick(), which closes the menu.
            mFooterMenuDimBg.setOnClickListener( this );
            
            // アニメーションを読み込み
            mAnimFooterMeunOpen = AnimationUtils.loadAnimation( mActivity.getApplicationContext(), GgeeSdk.getInstance().lookupInt( "R.anim.ggee_footer_menu_sub_open" ) );
            mAnimFooterMeunOpen.setDuration( 200 );
            mAnimFooterMeunOpen.setAnimationListener( new Animation.AnimationListener() {
                public void onAnimationStart( Animation animation ) {
                }
                public void onAnimationRepeat( Animation animation ) {
                }
                public void onAnimationEnd( Animation animation ) {
                    // button05 shows its "opened" image while the menu is open.
                    ( (FooterButton)mFooterButtonList.get( 4 ) ).changeImgHighlight();
                }
            } );
            
            mAnimFooterMeunClose = AnimationUtils.loadAnimation( mActivity.getApplicationContext(), GgeeSdk.getInstance().lookupInt( "R.anim.ggee_footer_menu_sub_close" ) );
            mAnimFooterMeunClose.setDuration( 200 );
            mAnimFooterMeunClose.setAnimationListener( new Animation.AnimationListener() {
                public void onAnimationStart( Animation animation ) {
                }
                public void onAnimationRepeat( Animation animation ) {
                }
                public void onAnimationEnd( Animation animation ) {
                    mFooterMenuLayout.setVisibility( View.GONE );
                    ( (FooterButton)mFooterButtonList.get( 4 ) ).changeImgReleased();
                }
            } );
            
        } catch ( Exception e ) {
            Logger.logErrorMessage( "prepareFooterMenu() e:" + e.toString() );
        }
    }

    /**
     * Maps the touch to mFooterMenuButtonArray. The rows are the last children of the menu layout,
     * so the row is counted up from its bottom edge (inside its bottom padding).
     */
    private OnTouchListener mFooterMenuTouchListener = new OnTouchListener() {
        public boolean onTouch( View v, MotionEvent event ) {
            // For example, with 3 rows of height 100, a view height of 500 and a bottom padding of
            // 20: y 430 gives 50/100 = 0 and row 2; y 250 gives 230/100 = 2 and row 0; y 150 gives
            // 3 and row -1, which means no button. A touch inside the bottom padding gives a small
            // negative value that truncates to 0 and still maps to the last row.
            int row = mFooterMenuButtonArray.length - 1 - (int)( ( v.getHeight() - v.getPaddingBottom() - event.getY() ) / mFooterMenuRowHeight );
            int col = (int)event.getX() / mFooterMenuButtonWidth;
            FooterButton footerButton = null;
            // Touches outside the grid or on an empty cell leave footerButton null.
            if ( 0 <= row && row < mFooterMenuButtonArray.length && 0 <= col && col < FOOTER_MENU_COLUMN_NUM ) {
                footerButton = mFooterMenuButtonArray[row][col];
            }
            
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    mLastPressedFooterMenuButton = footerButton;
                    if ( null != footerButton ) {
                        footerButton.changeImgPressed();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The button pressed at ACTION_DOWN is always released, but the URL loaded
                    // belongs to the button under the finger at ACTION_UP, which may differ.
                    // Lifting over an empty cell loads nothing and leaves the menu open.
                    if ( null != mLastPressedFooterMenuButton ) {
                        mLastPressedFooterMenuButton.changeImgReleased();
                    }
                    if ( null != footerButton ) {
                        footerMenuClose();
                        mEventListener.onLoadUrl( footerButton.getUrl() );
                    }
                    break;
            }
            return true;
        }
    };
    
    /**
     * ticket bar 生成
     */
    private void prepareTicketBar() {
        Logger.logDebug( "prepareTicketBar()" );
        
        try {            
            View ticketBar = findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_ticket_bar" ) );
            ticketBar.setBackgroundResource( mResDrawableTicketBg );
            
            mTicketStartButton = (Button)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_ticket_start_button" ) );
            mTicketStartButton.setBackgroundResource( mResDrawableTicketStartButton );
            mTicketStartButton.setOnClickListener( this );

            mUpdateButton = (Button)findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_ticket_update_button" ) );
            mUpdateButton.setBackgroundResource( mResDrawableTicketUpdateButton );
            mUpdateButton.setOnClickListener( this );
            
            // アニメーションを読み込み
            mAnimViewSlideIn = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), GgeeSdk.getInstance().lookupInt( "R.anim.ggee_slide_in_top" ));
            mAnimViewSlideIn.setDuration(500);
            mAnimViewSlideIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart( Animation animation ) {
                }
                public void onAnimationRepeat( Animation animation ) {
                }
                // Controls are re-enabled and a pending URL is loaded only once the panel has
                // fully slid in.
                public void onAnimationEnd( Animation animation ) {
                    clickableViewsSetEnabled( true );
                    if ( null != mWillLoadUrl ) {
                        String url = mWillLoadUrl;
                        mWillLoadUrl = null;
                        mEventListener.onLoadUrl( url );
                    }
                }
            });
            
            // アニメーションを読み込み
            mAnimViewSlideOut = AnimationUtils.loadAnimation( mActivity, GgeeSdk.getInstance().lookupInt( "R.anim.ggee_slide_out_top" ) );
            mAnimViewSlideOut.setDuration( 500 );
            mAnimViewSlideOut.setAnimationListener( new Animation.AnimationListener() {
                public void onAnimationStart( Animation animation ) {
                }
                public void onAnimationRepeat( Animation animation ) {
                }
                public void onAnimationEnd( Animation animation ) {
                    // Hidden at the end so that isShown() in switchView() reports the panel as
                    // closed next time.
                    SNSView.this.setVisibility( View.GONE );
                    if ( null != mWillLoadUrl ) {
                        String url = mWillLoadUrl;
                        mWillLoadUrl = null;
                        mEventListener.onLoadUrl( url );
                    }
                }
            } );
            
        } catch ( Exception e ) {
            Logger.logErrorMessage( "prepareTicketBar() e:" + e.toString() );
        }
    }

    /** 画面解像度別のリソースを設定 */
    private void setResourceByResolution() {
        // Widths of 1080 or more pick the w1080 layouts, 720 or more pick w720, and 540 or more
        // pick w540; below 540 the constructor defaults stay. The widest branch uses the w720
        // drawables. For example, a width of 800 takes the w720 branch.
        Display display = ((WindowManager) mActivity.getSystemService( Context.WINDOW_SERVICE) ).getDefaultDisplay();
        
        int width = display.getWidth();
        Logger.logVerbose( "setResourceByResolution() width:" + width );
        
        if ( 1080 <= width ) {
            mResLayoutFooter = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_w1080" );        
            mResLayoutFooterMenu = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_w1080" );
            mResLayoutFooterMenuRow = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_row_w1080" );
            mResLayoutFooterMenuButton = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_button_w1080" );
            
            mResDrawableTicketStartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_start_button_w720" );
            mResDrawableTicketRestartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_restart_button_w720" );
            mResDrawableTicketUpdateButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_update_button_w720" );
            mResDrawableTicketBg = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_bg_w720" );  
        } else if ( 720 <= width ) {
            mResLayoutFooter = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_w720" );        
            mResLayoutFooterMenu = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_w720" );
            mResLayoutFooterMenuRow = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_row_w720" );
            mResLayoutFooterMenuButton = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_button_w720" );
            
            mResDrawableTicketStartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_start_button_w720" );
            mResDrawableTicketRestartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_restart_button_w720" );
            mResDrawableTicketUpdateButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_update_button_w720" );
            mResDrawableTicketBg = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_bg_w720" );               
        } else if ( 540 <= width ) {
            mResLayoutFooter = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_w540" );        
            mResLayoutFooterMenu = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_w540" );
            mResLayoutFooterMenuRow = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_row_w540" );
            mResLayoutFooterMenuButton = GgeeSdk.getInstance().lookupInt( "R.layout.ggee_footer_menu_button_w540" );
            
            mResDrawableTicketStartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_start_button_w540" );
            mResDrawableTicketRestartButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_restart_button_w540" );
            mResDrawableTicketUpdateButton = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_update_button_w540" );
            mResDrawableTicketBg = GgeeSdk.getInstance().lookupInt( "R.drawable.ggee_ticket_bg_w540" );
        }
    }
    
    /**
     * 現在表示中のページで選択状態ロゴを表示する（url毎に状態を持っている）
     */
    public void changeFooterImgHighlight( String url ) {
        // Needs prepareFooter() to have run, since it reads mFooterResItemList and
        // mFooterButtonList. For example, a URL equal to the item whose getIndex() is 3 highlights
        // the button at list position 2, and the button highlighted before is released.
        Logger.logDebug( "changeFooterImgHighlight() url:" + url );
        
        boolean noSelectImgFlag = true;
        
        if ( null == url || url.length() == 0 ) {
            noSelectImgFlag = true;
        } else {
            Iterator iter = mFooterResItemList.iterator();
            while ( iter.hasNext() ) {
                FooterItem footerItem = (FooterItem)iter.next();
                if ( url.equals( footerItem.getUrl() ) ) {
                    int artIndex = footerItem.getIndex() - 1; // artIndexは１からスタート
                    FooterButton footerButton = (FooterButton)mFooterButtonList.get( artIndex );
                    footerButton.changeImgHighlight();
                    
                    if ( null != mLastSelectedFooterButton && mLastSelectedFooterButton != footerButton ) {
                        mLastSelectedFooterButton.changeImgReleased();
                    }
            
                    mLastSelectedFooterButton = footerButton;
                    
                    noSelectImgFlag = false;
                    break;
                } else {
                    noSelectImgFlag = true;
                }
            }   
        }
        
        // With a null, empty or unmatched URL, the last selected button is released, but
        // mLastSelectedFooterButton keeps pointing at it.
        if ( noSelectImgFlag ) {
            if ( null != mLastSelectedFooterButton ) {
                mLastSelectedFooterButton.changeImgReleased();
            }
        }
    }
    
    /** 全てのロゴを非選択状態にする */
    public void changeFooterImgReleasedAll() {
        // Button05 is skipped because its image reflects whether the menu is open, not the current
        // page.
        Logger.logDebug( "changeFooterImgReleasedAll()" );
        
        Iterator iter = mFooterButtonList.iterator();
        while ( iter.hasNext() ) {
            FooterButton footerButton = (FooterButton)iter.next();
            if ( footerButton.getId() != FOOTER_BUTTON05_RES_ID ) {      // footerMenuを開くボタンは除外
                footerButton.changeImgReleased();
            }
        }
    }
    
    /**
     * 表示対象のurlかチェック
     */
    public void checkFooterVisibleUrlPatterns( String url ) {
        // Matching is by prefix, and the first matching pattern opens the footer; any other
        // non-empty URL closes it. A null or empty URL leaves the footer as it is, and
        // footerOpen() and footerClose() ignore calls when the footer is already in that state.
        Logger.logDebug( "checkFooterVisibleUrlPatterns() url:" + url );
        
        if ( null != url && url.length() != 0 ) {
            boolean isVisibleUrlPattern = false;
            
            Iterator iter = mFooterVisibleUrlPatterns.iterator();
            while ( iter.hasNext() ) {
                String tempUrl = (String)iter.next();
                if ( url.startsWith( tempUrl ) ) {
                    isVisibleUrlPattern = true;
                    break;
                }
            }
            
            if ( isVisibleUrlPattern ) {
                footerOpen();
            } else {
                footerClose();
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // Back is handled on key release and consumed only while the menu is shown; otherwise
        // default dispatch passes it on.
        if ( KeyEvent.ACTION_UP == event.getAction() ) {
            switch ( event.getKeyCode() ) {
                // 戻るボタン
                case KeyEvent.KEYCODE_BACK:
                    if ( mFooterMenuLayout.isShown() ) {
                        footerMenuClose();
                        return true;
                    }
                    break;
            }
        }
        
        return super.dispatchKeyEvent( event );
    }
    
    public void footerClose() {
        // isShown() is false when any ancestor is hidden, so nothing animates while the panel
        // itself is hidden. The actual hiding happens in the close animation's end listener.
        if ( null != mFooter && mFooter.isShown() && null != mAnimFooterClose ) {
            Logger.logDebug( "footerClose()" );

            mFooter.startAnimation( mAnimFooterClose );
        }
    }
    
    public void footerMenuClose() {
        // Stays a no-op until prepareFooterMenu() has set the close animation; the menu is hidden
        // at the animation's end, not here.
        if ( null != mFooterMenuLayout &&  mFooterMenuLayout.isShown() && null != mAnimFooterMeunClose ) {
            Logger.logDebug( "footerMenuClose()" );

            mFooterMenuLayout.startAnimation( mAnimFooterMeunClose );
        }
    }
    
    public void footerMenuOpen() {
        // The open-state image on button05 is set by the open animation's end listener, so it
        // changes only after the animation finishes.
        if ( null != mFooterMenuLayout &&  !mFooterMenuLayout.isShown() && null != mAnimFooterMeunOpen ) {
            Logger.logDebug( "footerMenuOpen()" );
            // A hidden view draws no animation, so it is shown first.
            mFooterMenuLayout.setVisibility( View.VISIBLE );
            mFooterMenuLayout.startAnimation( mAnimFooterMeunOpen );

        }
    }
    
    public void footerOpen() {
        if ( null != mFooter && !mFooter.isShown() && null != mAnimFooterOpen ) {
            Logger.logDebug( "footerOpen()" );
            // A hidden view draws no animation, so it is shown first.
            mFooter.setVisibility( View.VISIBLE );
            mFooter.startAnimation( mAnimFooterOpen );
        }
    }
    
    /**
     * Wires the panel to the activity, the listener and the given web view. The progress bar
     * argument is not used here.
     */
    public void init( Activity activity, SNSEventListener eventListener, ProgressBar progressBar, WebView webView ) {
        Logger.logDebug( "init() mIsInitialized:" + mIsInitialized );
        
        if ( !mIsInitialized ) {
            mIsInitialized = true;
            mActivity = activity;
            mEventListener = eventListener;
            mIsFirst = true;
                        
            // Must come before inflateLayout() and prepareTicketBar(), since both read the ids it
            // sets.
            setResourceByResolution();
                        
            inflateLayout();
            prepareTicketBar();
    
            // The defaults are copied into a mutable list so that the patterns from the footer
            // resources can be appended later.
            mFooterVisibleUrlPatterns = new ArrayList();
            for ( int i = 0; i < FOOTER_VISIBLE_URL_DEFAULT.length; i++ ) {
                mFooterVisibleUrlPatterns.add( FOOTER_VISIBLE_URL_DEFAULT[i] );
                Logger.logDebug( "init() mFooterVisibleUrlPatterns.add() url:" + FOOTER_VISIBLE_URL_DEFAULT[i] );
            }
            
            RelativeLayout webViewLayout = (RelativeLayout)mActivity.findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_game_menu_web_view2" ) );
            // Index 0 puts the web view beneath the layout's other children.
            webViewLayout.addView( webView, 0, new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT )  );        
            
            mTicketTitle = findViewById( GgeeSdk.getInstance().lookupInt( "R.id.ggee_ticket_title" ) );
            mTicketTitle.setOnClickListener( new View.OnClickListener() {
                public void onClick( View view ) {
                    mTicketTitle.requestFocus();
                }
            } );
            
            // Focus starts on the ticket title, and tapping the title takes it back there.
            mTicketTitle.requestFocus();
            
            // footer用リソースの読み込み完了時に呼ばれるリスナー
            // Called on a worker thread, so the footer is built on the UI thread through mUIHandler.
            FooterListener listener = new FooterListener() {
                public void onFooterReady() {
                    mUIHandler.post( new Runnable() {
                        public void run() {
                            prepareFooter();
                            prepareFooterMenu();
                            // The patterns are appended only after the footer and menu are built;
                            // until then only the defaults decide visibility.
                            ArrayList patterns = FooterResourceManager.getInstance( mActivity.getApplicationContext() ).getVisibleUrlPatterns();
                            if ( null != patterns ) {
                                mFooterVisibleUrlPatterns.addAll( patterns );
                            }
                        }
                    } );
                }
            };
            // Until the resources are ready, footer and menu methods do nothing through their null
            // checks.
            FooterResourceManager footerResources = FooterResourceManager.getInstance( mActivity.getApplicationContext() );
            footerResources.runWithListener( listener );

        }
    }

    @Override
    public void onClick( View v ) {
        // All three clickable views are disabled before the event is handled, so a disabled Button
        // ignores further taps during the 500 ms window.
        clickableViewsSetEnabled( false );
        
        if ( v == mTicketStartButton ) {
            Logger.logDebug( "onClick() mTicketStartButton" );
            mEventListener.onTicketStart();
        } else if ( v == mUpdateButton ) {
            Logger.logDebug( "onClick() mUpdateButton" );
            mEventListener.onTicketUpdate();
        } else if ( v == mFooterMenuDimBg ) {
            Logger.logDebug( "onClick() mFooterMenuDimBg" );
            footerMenuClose();
        }
        
        // Re-enables the ticket buttons and the dim background after a delay, as the footer does.
        new Thread( new Runnable() {
            public void run() {
                mUIHandler.postDelayed( new Runnable() {
                    public void run() {
                        clickableViewsSetEnabled( true );
                    }
                }, 500L );
            }
        } ).start();
    }

    @Override
    public void onWindowFocusChanged( boolean hasWindowFocus ) {
        super.onWindowFocusChanged( hasWindowFocus );

        Logger.logDebug( "onWindowFocusChanged() hasWindowFocus:" + hasWindowFocus );
        // mIsFirst becomes true only in init(), so focus changes before init() measure nothing.
        // Gaining or losing focus both trigger the single measurement.
        if ( mIsFirst ) {
            mIsFirst = false;
            getFooterViewSize();
        }
    }
    
    public void switchView() {
        Logger.logDebug( "switchView()" );
        
        // isShown() also reflects ancestors, so a hidden parent makes this slide in.
        if ( this.isShown() ) {
            viewSlideOut();
        } else {
            viewSlideIn();
        }
    }
    
    public void viewSlideIn() {
        if ( null != mAnimViewSlideIn ) {
            Logger.logDebug( "viewSlideIn()" );
            this.setVisibility( View.VISIBLE );
            this.startAnimation( mAnimViewSlideIn );
        }
    }
    
    /**
     * The URL is stored before animating and loaded by the slide-in end listener. The plain
     * viewSlideIn() does not clear it, so an earlier pending URL still loads.
     */
    public void viewSlideIn( String url ) {
        if ( null != mAnimViewSlideIn ) {
            Logger.logDebug( "viewSlideIn() url:" + url );
            mWillLoadUrl = url;
            this.setVisibility( View.VISIBLE );
            this.startAnimation( mAnimViewSlideIn );
        }
    }
    
    public void viewSlideOut() {
        if ( null != mAnimViewSlideOut ) {
            Logger.logDebug( "viewSlideOut()" );
            // Visibility is not checked here; the end listener sets GONE after the animation.
            this.startAnimation( mAnimViewSlideOut );
        }
    }
    
    public void viewSlideOut( String url ) {
        if ( null != mAnimViewSlideOut ) {
            Logger.logDebug( "viewSlideOut() url:" + url );
            // The URL is loaded after the panel has slid out and been hidden.
            mWillLoadUrl = url;
            this.startAnimation( mAnimViewSlideOut );
        }
    }
}
