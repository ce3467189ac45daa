/*
 * Shows a looping progress animation built from a sprite sheet in the app's assets.
 * setAnimationInAsset reads the attributes of the progressanimation element in NAME.xml and cuts
 * NAME.png into equal cells, one frame each. It then sizes an ImageView from the display metrics,
 * adds it to this layout and posts the animation start. The view itself is built on the
 * application context; the Activity is kept only to read display metrics.
 */
package com.norratro.game.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norratro.utils.noProguardInterface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ImageProgressLayout extends RelativeLayout implements noProguardInterface{
	// member
	private AnimationDrawable anime_drawable;
	private Activity mActivity;

	public ImageProgressLayout(Activity activity) {
		super(activity.getApplicationContext());
		mActivity = activity;
	}

	/**
	 * アニメーション画像作成
	 * 
	 * @param arg_file
	 *            ファイル名
	 * @param arg_width
	 *            画像横サイズ
	 * @param arg_height
	 *            画像縦サイズ
	 * @param arg_count
	 *            枚数
	 * @param arg_time
	 *            一連の時間(ミリ秒)
	 */
	private AnimationDrawable createAnimationDrawable(String arg_file, int arg_width, int arg_height, int arg_count, int arg_time) {
		// アニメーションリソースの生成
		AnimationDrawable anime_drawable = new AnimationDrawable();

		// 無限にループ
		anime_drawable.setOneShot(false);

		// A missing or unreadable asset returns the animation with no frames.
		byte[] data = getData(arg_file);
		Bitmap baseImage = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (baseImage == null) {
			return anime_drawable;
		}
		// Frames are cut at this size, and arg_count is used only for timing. Each frame lasts
		// arg_time / arg_count ms in integer division, so 1000 ms over 6 cells gives 166 ms, and a
		// count of 0 throws ArithmeticException before the try.
		int baseWidth = baseImage.getWidth();
		int baseHeight = baseImage.getHeight();

		// 1コマあたりの表示時間
		int frame_duration = arg_time / arg_count;

		// 切り出し位置
		int pos_x = 0;
		int pos_y = 0;

		try {
			// Cells are taken left to right, row by row, until the next row would pass the bottom.
			// A 300x200 sheet with 100x100 cells gives frames at x 0, 100 and 200 on rows 0 and
			// 100, six in all. The first cell is cut before any bound check, so a cell larger than
			// the sheet throws there and leaves no frames.
			while (true) {
				// 画像切り出し
				Bitmap splitFrame = Bitmap.createBitmap(baseImage, pos_x, pos_y, arg_width, arg_height);

				if (splitFrame != null) {
					BitmapDrawable drawable = new BitmapDrawable(splitFrame);

					// アニメーションフレームの追加
					anime_drawable.addFrame(drawable, frame_duration);
				}

				// 切り出し位置の増加&画像終端を超えた場合に次行の切り出し
				pos_x = pos_x + arg_width;
				if ((pos_x + arg_width) > baseWidth) {
					// 左端
					pos_x = 0;

					// 上段
					pos_y = pos_y + arg_height;
					if ((pos_y + arg_height) > baseHeight) {
						// 画像終端超え
						break;
					}
				}
			}

		} catch (Exception e) {
			Log.d("VIVIDRuntime", "createAnimationDrawable error:" + e);
		}
		return anime_drawable;
	}

	private RelativeLayout.LayoutParams createAnimationLayout(int arg_width, int arg_height, int arg_resize_x, int arg_resize_y) {
		// 横縦のリサイズ比率を維持
		DisplayMetrics dm = null;
		// If the display metrics cannot be read, the cell size is used unchanged as pixels.
		try {
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			dm = new DisplayMetrics();
			display.getMetrics(dm);
		}
		catch (Exception e) {
			dm = null;
		}
		float resize_rate = (float) arg_width / (float) arg_height;
		// A positive percentage scales that side to the screen; otherwise the cell side is
		// multiplied by scaledDensity. With a 100x50 cell, displaywidth 50 and no displayheight on
		// a 1080-pixel-wide screen, the width is 540 and the height is 540 / 2.0 = 270. With both
		// percentages given, each side follows the screen and the ratio is not kept.
		if (dm != null) {
			// 拡大率の計算(dpから画面サイズ)
			if (arg_resize_x > 0) {
				// 画面サイズからの計算
				arg_width = (int) (dm.widthPixels * ((float) arg_resize_x / 100f));
			}
			else {
				// dp
				arg_width = (int) (dm.scaledDensity * arg_width);
			}

			if (arg_resize_y > 0) {
				// 画面サイズからの計算
				arg_height = (int) (dm.heightPixels * ((float) arg_resize_y / 100f));
			}
			else {
				// dp
				arg_height = (int) (dm.scaledDensity * arg_height);
			}

			// 拡大率を維持
			if (arg_resize_x <= 0 && arg_resize_y > 0) {
				// 横のみ維持
				arg_width = (int) ((float) arg_height * resize_rate);
			}

			if (arg_resize_y <= 0 && arg_resize_x > 0) {
				// 縦のみ維持
				arg_height = (int) ((float) arg_width / resize_rate);
			}
		}

		RelativeLayout.LayoutParams layp = new RelativeLayout.LayoutParams(arg_width, arg_height);
		return layp;
	}
	
	private byte[] getData(String name) {
		byte[] data = null;
		try {
			// assetsから取得する場合は、名前をチェック
			Log.d("VIVIDRuntime", "file:" + name);
			AssetManager assetManager = getResources().getAssets();
            String files[] = assetManager.list("");
            for (String fileName : files) {
                Log.d("VIVIDRuntime", "file:" + fileName);
            }
            // Any failure, such as a missing asset, is logged and yields null.
            InputStream in = assetManager.open(name);
            data = new byte[in.available()];
            in.read(data);
		} catch (Exception e) {
			Log.d("VIVIDRuntime", "getData error");
			data = null;
		}
		return data;
	}
	
	private HashMap parseAnimationXml(String arg_path) {
		HashMap anime_map = new HashMap();
		// parse
		FileInputStream fis = null;
		anime_map.clear();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null result from getData makes the String constructor throw, which lands in the
			// catch and leaves the map empty.
			byte[] data = getData(arg_path);
			String str_data = new String(data, "utf-8");
			StringReader reader = new StringReader(str_data);
			parser.setInput(reader);

			while (true) {
				parser.next();
				int type = parser.getEventType();
				if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (type == XmlPullParser.START_TAG) {
					// Attributes of every progressanimation element are copied as strings, and
					// later values overwrite earlier ones with the same name.
					if (parser.getName().equals("progressanimation")) {
						for (int index = 0; index < parser.getAttributeCount(); index++) {
							anime_map.put(parser.getAttributeName(index), parser.getAttributeValue(index));
						}
					}
				}
			}
		}
		catch (Exception e) {
			Log.d("VIVIDRuntime", "parseAnimationXml parseXml error:" + e);
		}
		finally {
			if (null != fis) {
				try {
					fis.close();
				}
				catch (Exception ignore) {
				}
			}
		}

		return anime_map;
	}

	/**
	 * アニメーションセット
	 * 
	 * @param arg_path
	 *            画像ファイル+xmlファイル名(拡張子なし)
	 */
	public int setAnimationInAsset(String arg_path) {
		// Returns 0 after the view is added. It returns -1 when a required attribute is missing or
		// not a number, or when no frame could be cut.
		int result = 0;
		// ファイルの作成
		String xmlfile_path = arg_path + ".xml";
		String png_path = arg_path + ".png";

		// XMLのパース
		HashMap anime_map = parseAnimationXml(xmlfile_path);
		int width; // 画像の横ピクセル
		int height; // 画像の縦ピクセル
		int count; // コマ数
		int time; // 一連の表示に掛かるミリ秒
		int resize_x = 0; // 拡大率 横(%)
		int resize_y = 0; // 拡大率 縦(%)

		try {
			// parseInt on a missing attribute gets null and throws NumberFormatException, so all
			// four attributes are required.
			width = Integer.parseInt((String) anime_map.get("cellwidth"));
			height = Integer.parseInt((String) anime_map.get("cellheight"));
			count = Integer.parseInt((String) anime_map.get("cellcount"));
			time = Integer.parseInt((String) anime_map.get("length"));
		}
		catch (Exception e) {
			Log.d("VIVIDRuntime", "setAnimation error xml params");
			return -1;
		}

		// 拡大縮小
		try {
			// displaywidth and displayheight are optional. A missing or invalid value stays 0,
			// which means scale by density in createAnimationLayout.
			resize_x = Integer.parseInt((String) anime_map.get("displaywidth"));
		}
		catch (Exception e) {
		}

		try {
			resize_y = Integer.parseInt((String) anime_map.get("displayheight"));
		}
		catch (Exception e) {
		}
		// 画像からアニメーションdrawableを作成
		anime_drawable = createAnimationDrawable(png_path, width, height, count, time);

		if (anime_drawable.getNumberOfFrames() <= 0) {
			Log.d("VIVIDRuntime", "setAnimation create png to animation error");
			result = -1;
		}
		else {
			// サイズ(拡大率)からレイアウトを作成
			RelativeLayout.LayoutParams layp = createAnimationLayout(width, height, resize_x, resize_y);

			// アニメーションイメージを作成
			ImageView anime_image = new ImageView(this.getContext());
			anime_image.setBackgroundDrawable(anime_drawable);

			// 親ビューに追加
			this.addView(anime_image, layp);

			// アニメーションを開始
			anime_image.post(new AnimationStarter(this, (AnimationDrawable) anime_image.getBackground()));
		}

		return result;
	}
}
