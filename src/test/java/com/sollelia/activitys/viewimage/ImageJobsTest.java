/*
 * Exercises three image screens with native graphics, opening each with the extras its callers
 * pass. A generated QR-code PNG is uploaded as the head photo, the profile is read back for its
 * URL, and PreviewImageActivity shows it. A long press there gives a two-item menu, where item 1
 * opens the decoded text and item 0 saves. A tall cache file is shown in
 * PreviewLongImageActivity's WebView and saved. ConfirmImageActivity must hand back the picked
 * Uri, and keep ok disabled without one. The helpers qrCode, file and menu build the bitmaps,
 * write them, and find the popups' lists.
 */
package com.sollelia.activitys.viewimage;

import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.JobSteps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.user.GetUserInfo;
import app.user.HeadPhotoUpdateRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 40: an image from the server previewed, the QR code in it read and opened, the image saved;
 * a long image; a picked image confirmed. The screens are opened with the extras their callers
 * pass (nothing in the app opens PreviewImageActivity or ConfirmImageActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest extends ServerTestBase {

    /**
     * qrCode encodes this text, and the intent opened from the menu must carry exactly it as its
     * data.
     */
    private static final String QR_TEXT = "http://127.0.0.1/jieyan/invite?code=40";

    @Test
    public void previewSaveQrCodeLongImageAndConfirm() throws Exception {
        // signIn returns the application, whose getMeasurement().getSequence() is later passed to
        // requestUserInfo.
        Declare app = JobSteps.signIn("13800000040", "jieyan40");
        Bitmap qr = qrCode(QR_TEXT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so every module of the code survives the
        // upload.
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Both server calls must return 0; NO_WRAP keeps the Base64 upload as one line.
        assertEquals(0, new HeadPhotoUpdateRequest().updateHeadPhoto(
                android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP), false));
        GetUserInfo user = new GetUserInfo();
        assertEquals(0, user.requestUserInfo(app.getMeasurement().getSequence()));
        // The image URL is read from getProxyHost of the returned user info.
        String url = user.getUserInfo().getProxyHost();

        // preview: downloaded from the server and shown; a long press reads the QR code
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, new Intent()
                .putExtra("imageurl", url).putExtra("imagewidth", 300).putExtra("imageheight", 300)).setup().get();
        // The download runs off the test thread, so the test polls until the photo view has a
        // drawable.
        waitFor("image shown", () -> ((ImageView) preview.findViewById(R.id.photoview)).getDrawable() != null);
        preview.findViewById(R.id.photoview).performLongClick();
        // The menu reaches two items only once the QR code is read, so waitFor checks both that it
        // exists and its count.
        waitFor("QR code read", () -> preview.menuView != null && menu(preview.menuView).getAdapter().getCount() == 2);
        ListView menu = menu(preview.menuView);
        // Position 1 with id 1; no row view is needed to trigger the item listener.
        menu.performItemClick(null, 1, 1);
        Intent opened = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(QR_TEXT), opened.getData());
        // The second long press reuses the ListView read earlier from the same menuView.
        preview.findViewById(R.id.photoview).performLongClick();
        menu.performItemClick(null, 0, 0);
        assertEquals(preview.getString(R.string.toast_image_save_success), ShadowToast.getTextOfLatestToast());

        // a long image opens in the web view, and can be saved the same way
        File tall = file(app, "tall.png", Bitmap.createBitmap(120, 1600, Bitmap.Config.ARGB_8888));
        // The width and height extras match the 120 by 1600 bitmap written to the file.
        PreviewLongImageActivity longImage = Robolectric.buildActivity(PreviewLongImageActivity.class, new Intent()
                .putExtra("filepath", tall.getPath()).putExtra("imagewidth", 120).putExtra("imageheight", 1600))
                .setup().get();
        WebView web = longImage.findViewById(R.id.img_web);
        waitFor("long image shown", () -> web.getVisibility() == View.VISIBLE);
        // The HTML last loaded into the WebView must contain the file's path.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(tall.getPath()));
        // The WebView's long-click listener is fetched from its shadow and called directly.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // Item 0 saves here too, though this screen's toast uses the savesuccess string.
        menu(longImage.selectPopupView).performItemClick(null, 0, 0);
        assertEquals(longImage.getString(R.string.savesuccess), ShadowToast.getTextOfLatestToast());

        // confirming a picked image hands it back; without an image there is nothing to confirm
        Uri picked = Uri.fromFile(file(app, "picked.png", qr));
        // The picked Uri points at a cache copy of the QR bitmap; title and oktext set the
        // screen's labels.
        ConfirmImageActivity confirm = Robolectric.buildActivity(ConfirmImageActivity.class, new Intent()
                .setData(picked).putExtra("title", "确认头像").putExtra("oktext", "使用")).setup().get();
        assertEquals("确认头像", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        Button ok = confirm.findViewById(R.id.ok);
        assertEquals("使用", ok.getText().toString());
        ok.performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The result intent carries the same Uri the screen was opened with.
        assertEquals(picked, shadowOf(confirm).getResultIntent().getData());
        // Opened with no intent data, the screen has nothing to confirm, so ok must be disabled.
        ConfirmImageActivity empty = Robolectric.buildActivity(ConfirmImageActivity.class).setup().get();
        assertFalse(empty.findViewById(R.id.ok).isEnabled());
    }

    /**
     * Both popups hold their item list under R.id.listView.
     */
    private static ListView menu(View popup) {
        return popup.findViewById(R.id.listView);
    }

    private static Bitmap qrCode(String text) throws Exception {
        // The BitMatrix has the bitmap's own 300 by 300 size, so each matrix cell maps to one
        // pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A set cell becomes opaque black, and any other cell opaque white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }

    private static File file(Declare app, String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // try-with-resources closes the stream before the file is returned and read.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
