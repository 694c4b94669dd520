/*
 * Hosts message content and manages its background, which is either a solid color or an image
 * copied into app storage. init must run first: it stores the color, crop size, member flag and
 * activity that the popup and setBackgroundImage read later, and it restores a saved background
 * file only if that file exists and is non-empty. showSelectPopup offers a solid color or a
 * cropped gallery image, and both choices go through setBackgroundImage. When a listener is set,
 * that method copies the image, deletes the previous copy and reports the new file name;
 * onSizeChanged reports size changes to the same listener.
 */
package com.sollelia.view.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import engine.ImageLoaderEngine;

import util.FileUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.List;

/**
 * 信息内容父容器，负责处理设置背景，并支持通过监听器回调尺寸和背景变化事件。
 */
public class SKMessageBaseLayout extends RelativeLayout {
	/**
	 * When null, setBackgroundImage shows the picked file directly and neither copies nor deletes
	 * anything.
	 */
	private MessageBaseLayoutListener listener;
	private Activity activity;
	/**
	 * Full path of the copy currently shown, or empty while the color is used; the file is deleted
	 * when it is replaced.
	 */
	private String backgroundPath;
	private int backgroundColor;
	private int cropWidth, cropHeight;
	private boolean isMember;
	
	private PopupWindow popupWindow;
    private PopupSelectSingleView selectView;
	
	public SKMessageBaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * An empty bPath means solid color. With a listener, a picked image is copied under a name
	 * built from System.currentTimeMillis() and resolved with the same getFilePath call that init
	 * uses. The listener then receives that bare name, or an empty string for the color, which
	 * init can later turn back into the same path.
	 */
	private void setBackgroundImage(String bPath) {
		String tImagePath = "";
		if(listener == null) {
			if(TextUtils.isEmpty(bPath)) {
				setBackgroundColor(backgroundColor);
			}else {
				Drawable bDrawable = Drawable.createFromPath(bPath);
				setBackground(bDrawable);
			}
		}else {
			String bgImageName = "";
			
			if(TextUtils.isEmpty(bPath)) {
				setBackgroundColor(backgroundColor);
			}else {
				bgImageName = String.valueOf(System.currentTimeMillis());
				
				tImagePath = FileUtils.getFilePath(activity, 0, bgImageName);
				// The copy is made first and the drawable is decoded from it, so the shown
				// background and backgroundPath refer to the same file.
				FileUtils.copyFileByPath(bPath, tImagePath);
				Drawable bDrawable = Drawable.createFromPath(tImagePath);
				setBackground(bDrawable);
			}
			
			//删除旧的背景文件
			if(!TextUtils.isEmpty(backgroundPath)) {
				// This runs after the new copy exists. When the color is chosen it still removes
				// the old copy, and backgroundPath becomes empty.
				FileUtils.deletePath(backgroundPath);
			}
			
			backgroundPath = tImagePath;
			
			listener.onBackgroundChanged(bgImageName);
		}
	}
	
	/**
	 * 显示选择背景图类型弹窗
	 */
	public void showSelectPopup(boolean isLocked) {
		// The popup content is built only once and then reused, so isMember at the first call
		// fixes the check mark. The click handler still reads the current isMember field.
		if (selectView == null) {
			selectView = new PopupSelectSingleView(activity, 0);
	
			String[] content = new String[2];
			content[0] = activity.getString(R.string.select_item_solid_color);
			content[1] = activity.getString(R.string.select_item_local_gallery);
			int[] checkItems = null;
			if(isMember) {
				checkItems = new int[1];
				// Marks item index 1, the gallery entry.
				checkItems[0] = 1; //VIP标记
			}
			selectView.setItemsWithChecked(content, -1, checkItems);
	
			selectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
	
				@Override
				public void onOutsideTouch() {
					if (popupWindow != null)
						popupWindow.dismiss();
				}
	
				@Override
				public void onItemSelected(int idx) {
					if (popupWindow != null)
						popupWindow.dismiss();
					
					// Index 0 is the solid color; any other index goes to the gallery path.
					if(idx == 0) {
						//纯色背景
						setBackgroundImage("");
					}else {
						// When isLocked is false and isMember is true, the member screen opens
						// instead of the gallery and nothing else happens.
						if(!isLocked && isMember) { //仅VIP用户才有权使用
							Intent intent = new Intent();
					        intent.setClass(activity, MemberActivity.class);
					        activity.startActivity(intent);
							return;
						}
						
						// Picks a single image, with a camera option, cropped to cropWidth x
						// cropHeight at the same aspect ratio; for example, 1080 and 1920 give a
						// 9:16 crop.
						PictureSelector.create(activity)
				        .openGallery(PictureMimeType.ofImage())
				        .loadImageEngine(ImageLoaderEngine.getInstance())
				        .selectionMode(PictureConfig.SINGLE) //单选
				        .isCamera(true) //显示拍照按钮
				        .isWeChatStyle(true) //微信风格
				        .isEnableCrop(true)
				        .cropImageWideHigh(cropWidth, cropHeight)
				        .showCropGrid(false)
				        .withAspectRatio(cropWidth, cropHeight)
				        .forResult(new OnResultCallbackListener() {
							@Override
							public void onResult(List result) {
								// Only the first result's crop path is used; an empty result
								// changes nothing.
								if(result.size() > 0) {
									LocalMedia file = (LocalMedia) result.get(0);
									String cutPath = file.getCutPath();
									setBackgroundImage(cutPath);
								}
							}

							@Override
							public void onCancel() {
								
							}
						});
					}
				}
			});
		}
	
		// The window is created once at full parent size. It is focusable and outside-touchable
		// with a transparent background, so an outside tap dismisses it; later calls only set its
		// content again.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(selectView,
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
		} else {
			popupWindow.setContentView(selectView);
		}
	
		popupWindow.showAtLocation(SKMessageBaseLayout.this, Gravity.CENTER, 0, 0);
	}

	/**
	 * 初始化数据，并加载背景图
	 */
	public void init(String bPath, int bColor, int cWidth, int cHeight, boolean member, Activity a) {
		backgroundColor = bColor;
		cropWidth = cWidth;
		cropHeight = cHeight;
		isMember = member;
		activity = a;
		
		// Reset here so that a missing or empty saved file falls through to the color below.
		backgroundPath = "";
		
		if(!TextUtils.isEmpty(bPath)) {
			String tImagePath = FileUtils.getFilePath(activity, 0, bPath);
			
			if(FileUtils.isNonEmptyFile(tImagePath)) {
				backgroundPath = tImagePath;
				
				Drawable bDrawable = Drawable.createFromPath(tImagePath);
				setBackground(bDrawable);
			}
		}
		
		if(backgroundPath.equals("")) {
			setBackgroundColor(bColor);
		}
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Every size change is forwarded as is, but only while a listener is set.
		if(listener != null) {
			listener.onLayoutSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setMessageBaseLayoutListener(MessageBaseLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * 信息内容父容器监听器
	 */
	public interface MessageBaseLayoutListener {
		/**
		 * 容器尺寸修改回调
		 */
		public void onLayoutSizeChanged(int w, int h, int oldw, int oldh);
		/**
		 * 背景图片更换回调
		 */
		public void onBackgroundChanged(String bgFileName);
	}

}
