/*
 * Editor for a new comment or a reply, chosen by intent extras: commenttype 0 posts a comment on
 * headType and headId with an optional rating, any other value posts a reply to commentId, under
 * parentReplyId when that is set. onClick checks the text and account, then sends the request on a
 * worker thread that posts a Message to the handler. handleMessage runs on the main thread,
 * reports the outcome, and on success returns newid, newcontent, newscore and the ids as the
 * activity result read by CommentDetailActivity. keyboardVisible, tracked from layout resizes,
 * decides when toggling the soft keyboard is needed so the keyboard and emoji panel are not shown
 * together.
 */
package com.sollelia.activitys.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.ReminderScheduler;

import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.RelativeLayoutPlusResize;
import com.sollelia.view.emotion.SKImeEmojiView;

import app.comment.api.AddCommentReplyRequest;
import app.comment.api.AddCommentRequest;
import app.db.AttitudeStore;

public class WriteCommentActivity extends baseActivityWithTitlebar
    implements View.OnClickListener, Handler.Callback 
{
  /**
   * Codes for handler messages; 2, 3 and 4 are the errorType values from the requests that map to
   * the matching codes in onClick.
   */
  final int MSG_SUCCESS = 0, MSG_FAILED = 1, MSG_USER_RESTRICTED = 2, MSG_RESTRICTED = 3, MSG_SERVER_TEXT = 4;
  /**
   * Checked against the trimmed text when sending; the counter shows what remains of the untrimmed
   * text.
   */
  final int MAX_LENGTH = 300;
  final int MAX_LINES=40;
  
  int commentType, headType, headId, commentId, parentReplyId, userId;
  String userName;
  boolean showScore;
  /**
   * True when the root layout's last resize made it shorter.
   */
  boolean keyboardVisible;
  RatingBar scoreBar;
  EditText contentInput;
  TextView counterView;
  SKImeEmojiView emojiView;
  Button emojiButton;
  Handler handler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setNavigationBarColorStyle(2);
    setContentView(2131492925);
    
    final View rootView = findViewById(2131296433);
    // Pads the root by the bottom inset so content sits above the keyboard or navigation bar; the
    // insets are consumed so children do not apply them again.
    rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        rootView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
      }
    });
    
    actionButton.setVisibility(View.VISIBLE);
    actionButton.setText(2131886857);
    actionButton.setOnClickListener(this);
    
    scoreBar = (RatingBar) findViewById(2131297286);
    contentInput = (EditText) findViewById(2131296812);
    counterView = (TextView) findViewById(2131297749);
    emojiButton = (Button) findViewById(2131296499);
    emojiButton.setOnClickListener(this);
    emojiView = (SKImeEmojiView) findViewById(2131296797);
    emojiView.setupEmojiList(screenWidth);
    emojiView.setEmojiMatchEditText(contentInput);
    // The handler uses the main thread's looper, so messages sent from the worker thread are
    // handled on the UI thread.
    handler = new Handler(this);
    
    commentType = getIntent().getIntExtra("commenttype", 0);
    showScore = getIntent().getBooleanExtra("showscore", false);
    headType = getIntent().getIntExtra("headtype", 0);
    headId = getIntent().getIntExtra("headid", 0);
    commentId = getIntent().getIntExtra("commentid", 0);
    parentReplyId = getIntent().getIntExtra("parentreplyid", 0);
    userId = getIntent().getIntExtra("userid", 0);
    userName = getIntent().getStringExtra("username");
    // An empty name lets the hint fall back to the generic text instead of showing "null".
    if (userName == null)
      userName = "";
    
    this.setupViews();
  }
  
  private void setupViews()
  {
    if (showScore) {
      scoreBar.setVisibility(View.VISIBLE);
      // The rating defaults to 3.0 unless headType is 3 and the store has a score of 0 or more for
      // headId.
      float score = 3.0f;
      if (headType == 3) {
        AttitudeStore store = new AttitudeStore(context);
        float savedScore = store.getScore(this.headId, 30);
        if (savedScore >= 0)
          score = savedScore;
      }
      scoreBar.setRating(score);
    } else {
      scoreBar.setVisibility(View.GONE);
    }

    RelativeLayoutPlusResize rootLayout = (RelativeLayoutPlusResize)findViewById(2131296433);
    rootLayout.setOnResizeListener(new RelativeLayoutPlusResize.OnResizeListener() {
      @Override
      public void onResize(int w, int h, int oldw, int oldh) {
        // The layout shrinks when the soft keyboard is shown
        keyboardVisible = h < oldh ? true : false;
      }
    });
    contentInput.addTextChangedListener(new TextWatcher() 
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }
      @Override
      public void afterTextChanged(Editable s) 
      {
        // Remove the character just typed once the line limit is exceeded
        if (contentInput.getLineCount() > MAX_LINES) {
          String oldText = s.toString();
          int selectPos = contentInput.getSelectionStart();
          int selectEnd = contentInput.getSelectionEnd();
          String newText;
          // With a collapsed cursor inside the text and not at its start, the character before the
          // cursor is removed, e.g. "abcd" with cursor 2 becomes "acd"; otherwise the last
          // character is removed. setText runs this watcher again, so characters keep being
          // removed until the text is back within the limit.
          if (selectPos == selectEnd && selectPos < oldText.length() && selectPos >= 1) {
            newText = oldText.substring(0, selectPos - 1) + oldText.substring(selectPos);
          } else {
            newText = oldText.substring(0, s.length() - 1);
          }
          contentInput.setText(newText);
          contentInput.setSelection(contentInput.getText().length());
        }
        updateCounter();
      }
    });
    contentInput.setOnTouchListener(new View.OnTouchListener() 
    {
      @Override
      public boolean onTouch(View v, MotionEvent event) 
      {
        // Tapping the text field hides the emoji panel; returning false lets the field handle the
        // touch as usual.
        if (event.getAction() == MotionEvent.ACTION_UP
              && emojiView.getVisibility() == View.VISIBLE) {
          emojiView.setVisibility(View.GONE);
          emojiButton.setBackgroundResource(2131231305);
        }
        return false;
      }
    });
    updateCounter();
    
    if (commentType == 0)
      this.toolbar.setTitle(2131886182);

    // commentId 0 means a new comment; otherwise the reply hint names the user being answered when
    // a name is known.
    if (commentId == 0) {
      this.toolbar.setTitle(2131886176);
      this.contentInput.setHint(2131886182);
    } else {
      this.toolbar.setTitle(2131886177);
      if (TextUtils.isEmpty(this.userName)) {
        this.contentInput.setHint(2131886182);
      } else {
        this.contentInput.setHint(getString(2131886177) + " " + this.userName);
      }
    }
  }
  
  private void updateCounter()
  {
    String newText = contentInput.getText().toString();
    int currentCount = newText.length();
    // Shows characters left, which can go negative, e.g. 310 characters shows -10.
    this.counterView.setText(String.valueOf(MAX_LENGTH - currentCount));
  }

  @Override
  public boolean handleMessage(Message msg) 
  {
    // Every outcome dismisses the progress and re-enables the send button, so the user can retry
    // after a failure.
    this.dismissProgress();
    actionButton.setEnabled(true);
    if (msg.what == MSG_SUCCESS) {
      Toast.makeText(getApplicationContext(), 2131886909, Toast.LENGTH_SHORT).show();
      Intent data = new Intent();
      data.putExtra("commenttype", commentType);
      data.putExtra("newid", msg.getData().getInt("newid"));
      data.putExtra("newcontent", msg.getData().getString("newcontent"));
      data.putExtra("newscore", msg.getData().getFloat("newscore"));
      data.putExtra("replycommentid", commentId);
      data.putExtra("replyparentid", parentReplyId);
      setResult(Activity.RESULT_OK, data);
      finish();
      
    } else if (msg.what == MSG_FAILED) {
      Toast.makeText(getApplicationContext(), 2131886906, Toast.LENGTH_SHORT).show();
      
    } else if (msg.what == MSG_USER_RESTRICTED || msg.what == MSG_RESTRICTED) {
      Toast.makeText(getApplicationContext(), 2131886934, Toast.LENGTH_SHORT).show();
      if (msg.what == MSG_USER_RESTRICTED) {
        // Only a user-level restriction is recorded on the app.
        app.setRestricted(true);
      }
    } else if (msg.what == MSG_SERVER_TEXT) {
      String message = String.valueOf(msg.obj);
      if (!TextUtils.isEmpty(message))
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      else
        Toast.makeText(getApplicationContext(), 2131886921, Toast.LENGTH_SHORT).show();
    }
    return false;
  }

  @Override
  public void onClick(View v) 
  {
    if (v.getId() == actionButton.getId()) {
      
      // The keyboard is toggled closed before sending when it is known to be open.
      if (keyboardVisible)
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
            .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
      
      final String commentContent = contentInput.getText().toString().trim();
      // Empty text is accepted only when the rating bar is shown, since the score alone is then
      // the content.
      if (!this.showScore && commentContent.length() == 0) {
        Toast.makeText(getApplicationContext(), 2131886910, Toast.LENGTH_SHORT).show();
        
      } else if (commentContent.length() > MAX_LENGTH) {
        Toast.makeText(getApplicationContext(), 2131886911, Toast.LENGTH_SHORT).show();
        
      } else if (!AppUtils.hasAnyContact(app.getUserInfo())) {
        Intent intent = new Intent();
        intent.setClass(this, LoginPage.class);
        startActivityForResult(intent, 0);
        
      } else if (app.isBanned()) {
        Toast.makeText(getApplicationContext(), 2131886934, Toast.LENGTH_SHORT).show();
        finish();

      } else if (AppUtils.containsBlockedWord(context, commentContent)) {
        Toast.makeText(getApplicationContext(), 2131886916, Toast.LENGTH_SHORT).show();
        finish();

      } else {
        // Disabled until handleMessage runs, so the same text cannot be sent twice.
        actionButton.setEnabled(false);
        showLoadingRes(2131886962);
        // The rating is read on the UI thread before the worker starts; it is 0 when no rating bar
        // is shown.
        final float score =  WriteCommentActivity.this.showScore ?
            WriteCommentActivity.this.scoreBar.getRating() : 0.0f;
        (new Thread() {
          public void run() {
            // The trimmed text checked above has blocked words masked before sending.
            String replyContent = AppUtils.maskBlockedWords(context, commentContent);
            Message msg = Message.obtain();

            if (commentType == 0) {
              AddCommentRequest request = new AddCommentRequest();
              int errorType = request.addComment(app.getSessionToken(), headType, headId, replyContent, score, 
                  app.getTrainingInfo().getStepCount(), ReminderScheduler.getLastTimestamp(app.getTrainingInfo()));
              // errorType 0 is success, 2, 3 and 4 get their own codes, and any other value is a
              // plain failure.
              if (errorType == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("newid", request.getNewId());
                bundle.putString("newcontent", replyContent);
                bundle.putFloat("newscore", score);
                msg.setData(bundle);
                msg.what = MSG_SUCCESS;
              } else if (errorType == 2) {
                msg.what = MSG_USER_RESTRICTED;
              } else if (errorType == 3) {
                msg.what = MSG_RESTRICTED;
              } else if (errorType == 4) {
                msg.what = MSG_SERVER_TEXT;
              } else {
                msg.what = MSG_FAILED;
              }
              // The error message is attached for every outcome but is only read for
              // MSG_SERVER_TEXT.
              msg.obj = request.getErrorMessage();
              
            } else {
              AddCommentReplyRequest request = new AddCommentReplyRequest();
              // A direct reply to the comment sends parentReplyId 0.
              int errorType = request.addCommentReply(app.getSessionToken(), commentId, parentReplyId, replyContent,
                  app.getTrainingInfo().getStepCount(), ReminderScheduler.getLastTimestamp(app.getTrainingInfo()));
              if (errorType == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("newid", request.getNewId());
                bundle.putString("newcontent", replyContent);
                bundle.putFloat("newscore", score);
                msg.setData(bundle);
                msg.what = MSG_SUCCESS;
              } else if (errorType == 2) {
                msg.what = MSG_USER_RESTRICTED;
              } else if (errorType == 3) {
                msg.what = MSG_RESTRICTED;
              } else if (errorType == 4) {
                msg.what = MSG_SERVER_TEXT;
              } else {
                msg.what = MSG_FAILED;
              }
              msg.obj = request.getErrorMessage();
            }
            // The result is handed back to the main thread, where handleMessage updates the UI.
            handler.sendMessage(msg);
          }
        }).start();
      }
    } else if (v.getId() == 2131296499) {
      // toggleSoftInput flips the keyboard, so it is called only when keyboardVisible shows the
      // keyboard is in the wrong state: reopened when closing the emoji panel, hidden when opening
      // it.
      if (emojiView.getVisibility() == View.VISIBLE) {
        if (!keyboardVisible) {
          ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
              .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        emojiView.setVisibility(View.GONE);
        emojiButton.setBackgroundResource(2131231305);
      } else {
        if (keyboardVisible) {
          ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
              .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        emojiView.setVisibility(View.VISIBLE);
        emojiButton.setBackgroundResource(2131231307);
      }
    }
  }
}
