package span;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A user's name in a line of text: drawn in the given colour without underline, and a tap opens
 * that user's page (ViewUserActivity, extras "userid" and "username").
 */
public class TagClickSpan extends ClickableSpan {
    private final Context context;
    private final int userId;
    private final String userName;
    private final int color;

    public TagClickSpan(Context context, int userId, String userName, int color) {
        this.context = context;
        this.userId = userId;
        this.userName = userName;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.sollelia.activitys.rt.ViewUserActivity");
        intent.putExtra("userid", userId);
        intent.putExtra("username", userName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
