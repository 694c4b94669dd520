/*
 * Lays out one content block of a list: an optional styled title, an optional image, an optional
 * WebView showing an HTML fragment and an optional video player, each hidden when its data is
 * missing. The constructor inflates the layout into itself and configures the WebView once. After
 * that, bind (or bindTitleAndImage alone) is called with the block's data and may be called again
 * to rebind the same view. Sizes are derived from itemWidth, the pixel row width given by the
 * caller, and from the width and height passed with each image, page or video.
 */
package com.sollelia.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.bumptech.glide.Glide;
import com.sollelia.R;
import com.sollelia.view.imageview.SKImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class ListViewCellContentDesc extends LinearLayout {
    Context context;
    TextView titleView;
    SKImageView imageView;
    /**
     * Full row width in pixels, used unchanged as the WebView width.
     */
    int itemWidth;
    /**
     * Width available to the image: itemWidth minus a padding on each side.
     */
    int imageContentWidth;

    public ListViewCellContentDesc(Context context, int itemWidth) {
        super(context);
        this.context = context;
        this.itemWidth = itemWidth;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_view_cell_content_desc, this);
        // AbsListView params let this view serve directly as a list row that fills the row width
        // and wraps its height.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = (TextView)findViewById(R.id.text_title);
        imageView = (SKImageView)findViewById(R.id.content_desc_image);
        // The cast applies before the doubling, so the padding dimension is truncated to whole
        // pixels and then doubled.
        imageContentWidth = itemWidth-(int)context.getResources().getDimension(R.dimen.page_horizontal_padding)*2;

        WebView webView = (WebView)findViewById(R.id.content_desc_web);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        //加载网页宽度超过本视窗时不缩小
        settings.setLoadWithOverviewMode(false);

        webView.setWebChromeClient(new WebChromeClient());
        // Returning true means the WebView never handles a link itself. Ordinary links are
        // reloaded into this same view by hand, and the skipped prefixes are simply dropped with
        // nothing loaded.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // intent 与 youku 链接不在本页面内加载
                if (!url.startsWith("intent") && !url.startsWith("youku")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Wraps the fragment in a minimal html, head and body skeleton with an empty title.
     */
    private String buildHtml(String content, int width, int height){
        StringBuilder html = new StringBuilder();
        html.append("<html>")
                .append("<head>")
                .append("<title>")
                .append("</title>")
                .append("</head>")
                .append("<body>")
                .append(content)
                .append("</body>")
                .append("</html>");

        return html.toString();
    }

    /**
     * 显示标题及图片
     */
    public void bindTitleAndImage(String title, String imageUrl, int titleWidth, int titleHeight, int titleSize, int titleColor, int titleBold, int titleAlign){
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(GONE);
        }else{
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);

            // Size, colour and alignment arrive as numeric codes. Unknown codes fall to the
            // general size, the "other" colour and left alignment respectively. Sizes are read in
            // pixels from dimens, hence COMPLEX_UNIT_PX.
            switch (titleSize){
                case 1:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_title_text_size));
                    break;
                case 2:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_title_text_size2));
                    break;
                case 11:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_content_text_size));
                    break;
                case 12:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_content_text_size2));
                    break;
                default:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_general_text_size));
                    break;
            }

            switch (titleColor){
                case 1:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.page_title_text_color));
                    break;
                case 2:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.page_title_text_color2));
                    break;
                case 3:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.page_title_text_color3));
                    break;
                case 4:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.page_title_text_color4));
                    break;
                case 5:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.page_title_text_color5));
                    break;
                default:
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.page_title_text_color_other));
                    break;
            }

            // Bold is on only when titleBold is exactly 1; any other value clears it, so a reused
            // view drops an earlier bold.
            TextPaint tp = titleView.getPaint();
            tp.setFakeBoldText(titleBold==1);

            switch (titleAlign) {
                case 1:
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case 2:
                    titleView.setGravity(Gravity.RIGHT);
                    break;
                default:
                    titleView.setGravity(Gravity.LEFT);
                    break;
            }
        }

        if(TextUtils.isEmpty(imageUrl)){
            imageView.setVisibility(GONE);
        }else{
            imageView.setVisibility(VISIBLE);

            // titleWidth and titleHeight are used here as the image's own width and height in dp.
            int width = AppUtils.dpToPx(context, titleWidth);
            int height = AppUtils.dpToPx(context, titleHeight);
            int finalWidth = imageContentWidth;
            int finalHeight;
            // Fits the image to imageContentWidth, never wider than its own converted width, and
            // keeps its aspect ratio. With 1000 px available, a 600x400 image stays 600x400 and a
            // 1200x900 image becomes 1000x750.
            if(width>0&&height>0){
                if(finalWidth>width){
                    finalWidth = width;
                    finalHeight = finalWidth*height/width;
                }else{
                    finalHeight = finalWidth*height/width;
                }
                // Height is capped at twice the width, so a 2000x5000 image in 1000 px shows as
                // 1000x2000 instead of 1000x2500.
                if(finalHeight>finalWidth*2) {
                    finalHeight = finalWidth * 2;
                }
            }else{
                // Without a usable size the box falls back to 3:2, for example 1000 wide gives 666
                // high.
                finalHeight = finalWidth*2/3;
            }

            // The cast requires the image's parent in the inflated layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = finalWidth;
            layoutParams.height = finalHeight;
            imageView.setLayoutParams(layoutParams);

            imageView.loadImage(imageUrl, 0);
        }
    }

    public void bind(String title, String imageUrl, int titleWidth, int titleHeight, int titleSize, int titleColor, int titleBold, int titleAlign, String html, int htmlWidth, int htmlHeight, String videoUrl, String videoThumbnail, int videoWidth, int videoHeight){
        bindTitleAndImage(title, imageUrl, titleWidth, titleHeight, titleSize, titleColor, titleBold, titleAlign);

        // Requiring a positive htmlWidth also keeps the height division below from dividing by
        // zero.
        if(TextUtils.isEmpty(html)||htmlWidth<=0||htmlHeight<=0){
            findViewById(R.id.content_desc_web).setVisibility(GONE);
        }else{
            WebView webView = (WebView)findViewById(R.id.content_desc_web);
            LayoutParams layoutParams = (LayoutParams) webView.getLayoutParams();
            layoutParams.width = itemWidth;
            // The page fills the whole row and keeps the given aspect ratio. A 1080 px row with a
            // 640x360 page is 607 px high after integer division.
            layoutParams.height = itemWidth*htmlHeight/htmlWidth;
            webView.setLayoutParams(layoutParams);
            webView.loadDataWithBaseURL(null, buildHtml(html, layoutParams.width, layoutParams.height), "text/html","utf-8", null);
            webView.setVisibility(VISIBLE);
        }

        // Same rule as the page: the video shows only with a URL and positive width and height.
        if(TextUtils.isEmpty(videoUrl)||videoWidth<=0||videoHeight<=0){
            findViewById(R.id.content_desc_video).setVisibility(GONE);
        }else{
            JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard)findViewById(R.id.content_desc_video);
            jcVideoPlayerStandard.setUp(videoUrl, 0, "");
            if(!TextUtils.isEmpty(videoThumbnail)){
                Glide.with(context).load(videoThumbnail).into(jcVideoPlayerStandard.thumbImageView);
            }else{
                // A null model is still passed so Glide replaces any thumbnail request left on
                // this view from an earlier bind.
                Glide.with(context).load((String) null).into(jcVideoPlayerStandard.thumbImageView);
            }
            // The raw video width and height go into the player's ratio fields.
            jcVideoPlayerStandard.widthRatio = videoWidth;
            jcVideoPlayerStandard.heightRatio = videoHeight;
            jcVideoPlayerStandard.setVisibility(VISIBLE);
        }
    }

    /**
     * Affects only images bound after this call; the current image keeps its size until
     * bindTitleAndImage runs again. For example, itemWidth 1080 with a padding of 30 gives 1020.
     */
    public void setImageHorizontalPadding(int imageHorizontalPadding) {
        this.imageContentWidth = itemWidth-imageHorizontalPadding*2;
    }
}
