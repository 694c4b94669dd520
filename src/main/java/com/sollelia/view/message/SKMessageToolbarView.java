/*
 * Chat input bar with an edit field, clear and send buttons, emoji and meme panels, and an image
 * button. bindActivity must be called before use, because the image picker, the permission dialog
 * and its two listeners read activity and requestCode from it. Text, memes and pictures go out
 * through OnMessageToolbarListener, with blocked words masked and mentioned user ids built from
 * mentionedUsers. switchMode is the single place that shows or hides panels, toggles the soft
 * keyboard, swaps button icons and hides the bottom row. It records the result in currentMode, so
 * the next switch can tell whether the keyboard state changes.
 */
package com.sollelia.view.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import engine.ImageLoaderEngine;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;
import util.PermissionUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.sollelia.R;
import com.sollelia.view.emotion.SKImeEmojiView;
import com.sollelia.view.emotion.SKImeMemeView;

import java.util.List;

/**
 * 输入区域控件
 * 
 * 包含输入框、清空和发送按钮，以及表情、表包和图片按钮
 * 表情和表包按钮点击切换展开对应展示内容
 */
public class SKMessageToolbarView extends LinearLayout{
    private Context context;
    /**
     * Package-visible so GalleryPermissionClickListener can read them; both are set in
     * bindActivity.
     */
    Activity activity;
    int requestCode;
    
    private EditText inputEditText; //输入框
    private FrameLayout clearButton; //清空
    private Button sendButton; //发送按钮，默认不可用
    private Button emojiButton; //表情按钮
    private Button memeButton; //表包按钮
    private SKImeEmojiView emojiView; //表情列表
    private SKImeMemeView memeView; //表包列表
    
    private OnMessageToolbarListener listener;
    /**
     * Maps user id to nickname for each @ insertion. It is created on first use in addMention and
     * emptied by clearInput.
     */
    private SparseArray mentionedUsers; //记录聊天编辑框里被@联想填入的用户
    
    /**
     * Stays -1 until the first switchMode call, for example the one made by clearInput inside
     * bindActivity.
     */
    private int currentMode = -1; //记录当前切换模式
    public static int MODE_NONE = 0; //模式复位，输入框没内容时
    public static int MODE_KEYBOARD = 1;
    public static int MODE_EMOJI = 2;
    public static int MODE_MEME = 3;

    public SKMessageToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }
    
    private String buildMentionIds(String editText) {
    	StringBuilder sb = new StringBuilder();
    	
    	if(mentionedUsers != null && mentionedUsers.size() > 0) {
    		for(int i = 0 ; i < mentionedUsers.size() ; i ++) {
    			String nickname = (String) mentionedUsers.valueAt(i);
    			//确认该名称确实由@用户生成
    			if(editText.contains(nickname)) {
    				if(sb.length() > 0) {
    					sb.append(",");
    				}
    				sb.append(mentionedUsers.keyAt(i));
    			}
    		}
    	}
    	
    	return sb.toString();
    }
    
    private void init(Context c) {
        context = c;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_message_toolbar, this);
        
        //绑定控件
        inputEditText = (EditText) findViewById(R.id.innnerEditText);
        clearButton = (FrameLayout) findViewById(R.id.clearButton);
        sendButton = (Button) findViewById(R.id.sendButton);
        emojiButton = (Button) findViewById(R.id.emojiButton);
        memeButton = (Button) findViewById(R.id.memeButton);
        emojiView = (SKImeEmojiView) findViewById(R.id.imeEmojiView);
        memeView =  (SKImeMemeView) findViewById(R.id.imeMemeView);
        
        //绑定表情列表与输入框
        emojiView.setEmojiMatchEditText(inputEditText);
        
        inputEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switches on ACTION_UP without consuming the event, so the EditText still handles
				// the tap. Passing false means switchMode does not toggle the keyboard here.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					//点击输入框时切换到键盘模式
					switchMode(MODE_KEYBOARD, false);
				}
				
				return false;
			}
        });
        
        inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//更新状态
				updateSendButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}

		});
        
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus by any means also moves the bar to keyboard mode, again without
				// toggling the keyboard.
				if(hasFocus) {
                    //得到焦点时触发
                    switchMode(SKMessageToolbarView.MODE_KEYBOARD, false);
                }
			}
        	
		});
        
        //清空按钮
        clearButton.setOnClickListener((view) -> {
        	clearInput();
        });
        
        //发送按钮
        sendButton.setOnClickListener((view) -> {
        	// The trimmed text is checked, sent and used for mention matching.
        	String editText = inputEditText.getText().toString().trim();
        	
        	if(TextUtils.isEmpty(editText)) {
	            Toast.makeText(context, R.string.message_edit_emptyerror, Toast.LENGTH_SHORT).show();
	        }else {
	        	// Text with a blocked word is rejected and erased. Otherwise it is sent with
	        	// blocked words masked, and the field is not cleared here, which leaves clearInput
	        	// to the caller.
	        	if(AppUtils.containsBlockedWord(context, editText)) {
	        		Toast.makeText(context, R.string.message_edit_contain_blocked_error, Toast.LENGTH_SHORT).show();
	        		inputEditText.setText("");
	        	}else {
	        		if(listener != null) {
	        			listener.onSendText(AppUtils.maskBlockedWords(context, editText), buildMentionIds(editText));
	                }
	        	}
	        }
        });
        
        //表情按钮
        emojiButton.setOnClickListener((view) -> {
        	// Toggles the panel: tapping emoji while emoji shows returns to the keyboard,
        	// otherwise emoji shows. Passing true lets switchMode toggle the keyboard.
        	int showStatus = currentMode;
        	if(currentMode == MODE_EMOJI) { //当前正在展示表情
        		showStatus = MODE_KEYBOARD;
        	}else {
        		showStatus = MODE_EMOJI;
        	}
        	
        	switchMode(showStatus, true);
        });
        
        //表包按钮
        memeButton.setOnClickListener((view) -> {
        	int showStatus = currentMode;
        	if(currentMode == MODE_MEME) { //当前正在展示表包
        		showStatus = MODE_KEYBOARD;
        	}else {
        		showStatus = MODE_MEME;
        	}
        	
        	switchMode(showStatus, true);
        });
        
        //对接表包发送按钮
        memeView.setOnImeMemeClickedSendListener((memeInfo) -> {
        	if(listener != null) {
        		// The untrimmed text goes along with the meme.
        		String editText = inputEditText.getText().toString();
        		listener.onSendMeme(memeInfo, AppUtils.maskBlockedWords(context, editText), buildMentionIds(editText));
            }
        });
        
        //图片按钮
        findViewById(R.id.imageButton).setOnClickListener((view) -> {
            // With permission, the picker opens at once. Otherwise a dialog explains the request,
            // and its buttons use the two package listeners.
            if(PermissionUtils.hasCameraAndStorage(activity)) {
            	openPictureSelector();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.request_camera_and_storage_permission);
                builder.setTitle(R.string.request_permission);
                builder.setPositiveButton(getResources().getString(R.string.ok), new GalleryPermissionClickListener(SKMessageToolbarView.this));
                builder.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener(SKMessageToolbarView.this));
                builder.create().show();
            }
        });

    }
    
    private void updateSendButtonState() {
        // Empty text hides the clear button and disables send. Whitespace-only text counts as
        // non-empty here, and the send handler's trim catches it.
        if(inputEditText.getText().toString().length() <= 0) {
        	clearButton.setVisibility(View.GONE);
        	sendButton.setEnabled(false);
        }else {
        	clearButton.setVisibility(View.VISIBLE);
        	sendButton.setEnabled(true);
        }
    }
    
    final void openPictureSelector() {
        PictureSelectorUIStyle uiStyle = new PictureSelectorUIStyle();
        uiStyle.picture_top_titleRightNormalText = 2131886857;
        
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(ImageLoaderEngine.getInstance())
            .selectionMode(PictureConfig.SINGLE) //单选
            .isCamera(true) //显示拍照按钮
            .isWeChatStyle(true) //微信风格
            .isGif(true) //支持GIF
            .isCompress(true)
            .minimumCompressSize(100)
            .forResult(new OnResultCallbackListener() {
                @Override
                public void onResult(List result) {
                    // Uses the compressed path of the first pick. A GIF that AppUtils.isSmallFile
                    // rejects only shows a toast. Other GIFs are Base64-encoded directly, while
                    // other images go through fileToBase64 with 1080 and Integer.MAX_VALUE. Only a
                    // non-empty result reaches the listener.
                    if(result.size() > 0) {
                        LocalMedia file = (LocalMedia) result.get(0);
                        String localPath = file.getCompressPath();
                        
                        if(FileUtils.isGifFile(localPath) && !AppUtils.isSmallFile(localPath)) {
                        	Toast.makeText(context, R.string.gif_file_is_too_big, Toast.LENGTH_SHORT).show();
                        }else {
                        	String base64 = "";
                        	if(FileUtils.isGifFile(localPath)) { //GIF文件进行Base64转码
                        		base64 = ImageUtils.toBase64(localPath);
                        		
                        	}else {
                        		base64 = ImageUtils.fileToBase64(localPath, 1080, Integer.MAX_VALUE);
                        	}
                        	
                        	if(!TextUtils.isEmpty(base64) && listener != null) {
                                listener.onSendPicture(base64);
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
    }
    
    /**
     * 清空输入(比如发送成功后)
     */
    public void clearInput() {
    	// The order matters: the text is cleared first, so switchMode(MODE_NONE) sees an empty
    	// field and hides the bottom row.
    	inputEditText.setText("");
    	updateSendButtonState();
    	switchMode(MODE_NONE, true);
    	
    	if(mentionedUsers != null) mentionedUsers.clear();
    }
    
    /**
     * 进行权限回调时调用
     */
    public void onPermissionsResult(int[] grantResults) {
    	// Every grant result must be granted.
    	if(PermissionUtils.allGranted(grantResults)) {
    		openPictureSelector();
        }else {
        	Toast.makeText(context, R.string.request_permission_rejected, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 绑定对应的界面
     */
    public void bindActivity(Activity a, int rCode, int width) {
    	activity = a;
    	requestCode = rCode;
    	// The same width sizes both the emoji list and the meme panel.
    	emojiView.setupEmojiList(width);
    	memeView.setContentWidth(width);
    	clearInput();
    }
    
    /**
     * 设置监听器
     */
    public void setOnMessageToolbarListener(OnMessageToolbarListener listener){
        this.listener = listener;
    }
    
	public void updateDividerColor(boolean highlight) {
    	int bgColor;
    	
    	if(highlight) {
    		bgColor = ContextCompat.getColor(context, R.color.text_link_color);
    	}else {
    		bgColor = ContextCompat.getColor(context, R.color.background_divider);
    	}
    	
    	// Both the divider and the bottom row take the same color.
    	findViewById(R.id.divider).setBackgroundColor(bgColor);
    	findViewById(R.id.bottompart).setBackgroundColor(bgColor);
    }
    
    public void onKeyboardStateChanged(int softInputHeight, int softKeyboardHeight) {
    	// Only currentMode changes; panels and keyboard are left alone, so the next switchMode
    	// decides whether to toggle the keyboard starting from MODE_NONE.
    	if(softKeyboardHeight > softInputHeight && currentMode == SKMessageToolbarView.MODE_KEYBOARD) {
            currentMode = SKMessageToolbarView.MODE_NONE;
        }
    }
    
    public void requestInputFocus() {
    	inputEditText.requestFocus();
    }
    
    /**
     * 切换底部展示区
     * 包括键盘、表情及表包三种模式
     * 该函数会根据切换显示内容决定是否弹出键盘
     * 
     * @param mode 要显示模式
     * @param onUserClickEvent 是否是响应用户点操作事件显示，如果是程序控制自动显示则不自动弹起
     */
    public void switchMode(int mode, boolean onUserClickEvent){
        // Every panel other than the target is hidden first, so at most one panel is visible.
        if(mode != SKMessageToolbarView.MODE_EMOJI){
            emojiView.setVisibility(View.GONE);
        }
        if(mode != SKMessageToolbarView.MODE_MEME){
            memeView.setVisibility(View.GONE);
        }
        
        if(mode == SKMessageToolbarView.MODE_EMOJI){
            emojiView.setVisibility(View.VISIBLE);
        }else if(mode == SKMessageToolbarView.MODE_MEME){
            memeView.setVisibility(View.VISIBLE);
        	// The meme panel receives the current text each time it opens.
        	memeView.setMemeText(inputEditText.getText().toString());
        }
        
        //控制键盘弹出或收回
        if(onUserClickEvent) { //仅在用户点击后执行
        	// Toggles only when moving into or out of keyboard mode: EMOJI to KEYBOARD toggles,
        	// EMOJI to MEME does not. toggleSoftInput flips the current state rather than setting
        	// it, so it shows or hides correctly only while currentMode matches what is on screen.
        	if(mode != currentMode && (mode == MODE_KEYBOARD || currentMode == MODE_KEYBOARD)) {
                //切换到键盘或从键盘切换出来
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        
        currentMode = mode;
        
        //更新表情和表包按钮背景来区分当前是表情展示状态还是键盘展示状态
        if(currentMode != MODE_NONE && currentMode != MODE_KEYBOARD){ //其他
            if(currentMode == MODE_EMOJI){
                emojiButton.setBackgroundResource(R.drawable.button_keyboard);
                memeButton.setBackgroundResource(R.drawable.button_meme_normal);
            }else if(currentMode == MODE_MEME){
                emojiButton.setBackgroundResource(R.drawable.button_emoji);
                memeButton.setBackgroundResource(R.drawable.button_keyboard);
            }
        }else{ //MODE_NONE || MODE_KEYBOARD
            emojiButton.setBackgroundResource(R.drawable.button_emoji);
            memeButton.setBackgroundResource(R.drawable.button_meme_normal);
        }
        
        //如果输入框内没字，则隐藏第二行
        if(mode == MODE_NONE && inputEditText.getText().toString().length() <= 0) {
        	findViewById(R.id.bottompart).setVisibility(View.GONE);
        }else {
        	findViewById(R.id.bottompart).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 添加@用户
     */
    public void addMention(int userid, String nickname) {
    	if(mentionedUsers == null) {
    		mentionedUsers = new SparseArray();
    	}
    	
    	// Mentioning the same id again replaces its nickname.
    	mentionedUsers.append(userid, nickname);
    	
    	//将名字放到输入框
        int curIndex = inputEditText.getSelectionStart();
        Editable editable = inputEditText.getText();
        // Inserts "@nickname " at the selection start, for example "@Ann "; buildMentionIds later
        // finds the nickname in this text.
        editable.insert(curIndex, "@" + nickname + " ");
    }

    /**
     * 输入区域的监听器
     */
    public interface OnMessageToolbarListener{
        public void onSendText(String text, String atUserIds);
        public void onSendPicture(String base64Image);
        public void onSendMeme(String memeInfo, String text, String atUserIds);
    }

}
