/*
 * Holds several progress layouts, each inflated hidden from a layout name listed in an XML
 * resource. It shows one of them whenever this layout is made visible, rotating through them in
 * list order via mCount. setAnimationInAsset must run first; with an empty list, setVisibility
 * only changes this layout itself.
 */
package com.norratro.game.utils;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RelativeLayout;

import com.norratro.utils.noProguardInterface;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**********************************************************************************
 * @class <b>RandomImageProgressLayout</b>
 * @brief 複数のプログレス画像から順に1つを選んで表示する
 **********************************************************************************/
public class RandomImageProgressLayout extends RelativeLayout implements noProguardInterface{
	/**
	 * Index of the next view to show, wrapping to 0 after the last one.
	 */
	private int mCount;

	/**
	 * The currently chosen view, or null before the first VISIBLE call.
	 */
	private View mSelectProgress;
	
	private ArrayList maViewList;

	/**
	 * <b>コンストラクタ</b>
	 */
	public RandomImageProgressLayout(Activity activity) {
		super(activity);
		mCount = 0;
		mSelectProgress = null;
		
		maViewList = new ArrayList();
	}

	/**
	 * <b>リソースファイル名取得</b><br>
	 * @param resource XMLリソースID
	 * @return リソースファイル名
	 */
	private ArrayList getMultiResourceName(int resource) {
		ArrayList names = new ArrayList();
		
		// リソースファイルを解析して、各プログレス画像指定情報の選択肢を取得
		XmlResourceParser xml = null;
		try {
			
			// Collects the text of each name element in document order. A parse error is logged
			// and keeps the names read so far.
			xml = getResources().getXml(resource);
			
			while (true) {
				xml.next();
				if (xml.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (
						(xml.getEventType() == XmlPullParser.START_TAG) && 
						(xml.getName().equals("name"))
				) {
					names.add(xml.nextText());
				}
			}

		} catch (Exception e) {
			GameLog.logError("isMultiType parseXml error:", e);
		} finally {
			if (null != xml) {
				try {
					xml.close();
				} catch (Exception e) {
					// 何もしない
				}
			}
		}

		return names;
	}

	/**
	 * <b>アニメーションセット</b><br>
	 * プログレス画像の選択肢を全て非表示で追加する。
	 * @param resource
	 */
	public void setAnimationInAsset(int resource) {

		// リソースファイルを解析して、各プログレス画像指定情報の選択肢を取得
		ArrayList names = getMultiResourceName(resource);

		// The cast holds because the constructor passes the Activity itself to super.
		Activity activity = (Activity)this.getContext();
		
		int layout_id;
		View preview;
		
		for (Object oName : names) {
			String name = (String) oName;
			layout_id = ResourceUtil.getLayoutId(activity, name);
			preview = activity.getLayoutInflater().inflate(layout_id, null);
			preview.setVisibility(View.GONE);
			this.addView(preview);
			
			maViewList.add(preview);
		}
	}
	
	/**
	 * <b>表示セット</b><br>
	 * プログレス画像を表示するとき、setAnimationInAsset() されたViewの中から１つ選んで表示する。
	 * @param visibility View.GONE / View.VISIBLE
	 */
	@Override
	public void setVisibility(int visibility) {

		try {
			// 選択肢分のViewが存在する場合
			if (maViewList.size() > 0) {
				
				// 表示する場合
				if (visibility == View.VISIBLE) {
					// 既に別の選択肢が選択済みの場合はそのまま
					if (mSelectProgress == null || mSelectProgress.getVisibility() != View.VISIBLE) {
						mSelectProgress = (View) maViewList.get(mCount);
						mCount ++;
						if (mCount >= maViewList.size()) {
							mCount = 0;
						}
					}
				}
				
				// 選択したもの以外の表示状態は維持
				if (mSelectProgress != null) {
					mSelectProgress.setVisibility(visibility);
				}
			}
		} catch(Exception e) {
			GameLog.logError("setVisibility error", e);
		}

		super.setVisibility(visibility);
	}
}
