/*
 * Shows one shop item, fetched in the background by the id passed in the launching intent, and
 * lets the user reserve it, buy it now or send a purchase intention. onCreate binds the views and
 * a Handler, then starts a worker thread that stores the fetched plan in the item field and posts
 * a message. handleMessage runs on the thread that created the Handler: it builds the list header,
 * fills the rows from the item and chooses which bottom-bar controls appear. Clicks then read the
 * same item field to fill intents for the reservation, login, activity, chat and cart screens.
 */
package com.sollelia.activitys.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.activitys.rt.ActivityRtPage;
import com.sollelia.model.ShopItemSpecInfo;
import com.sollelia.model.PlayerProfile2;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.model.Goal;
import com.sollelia.view.ImagePagerView;
import com.sollelia.view.ListViewCellContentDesc;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import shop.ShopItemDetailRequest;
import shop.ShopPurchaseIntentionRequest;

public class ShopItemActivity extends baseActivityWithTitlebar implements Handler.Callback, View.OnClickListener {

    /**
     * Read from the "itemid" intent extra, defaulting to 0; both worker threads read this field,
     * not their own parameters.
     */
    int itemId;
    Button buyButton;
    Button buyNowButton;
    Button intentionButton;
    EditText intentionInput;
    TextView chatView;

    /**
     * Written by the loader thread before it posts MSG_ITEM_LOADED, so UI code may read it only
     * after that message arrives; it stays null until then.
     */
    WorkoutPlan item;

    /**
     * Message codes passed from the worker threads to handleMessage; each result maps to exactly
     * one code.
     */
    final int MSG_ITEM_LOADED = 0;
    final int MSG_LOAD_FAILED = 1;
    final int MSG_INTENTION_OK = 2;
    final int MSG_INTENTION_FAILED = 3;

    /**
     * Built with this activity as its callback, so posted codes reach handleMessage on the thread
     * that ran onCreate.
     */
    Handler handler;

    /**
     * Requires item to be loaded; it inflates the header, fills it from the item's fields and
     * attaches the row adapter.
     */
    private void buildHeader () {
        ListView listView = (ListView) this.findViewById(R.id.lvDetail);

        // no selectable item
        listView.setSelected(false);

        // hide divider line
        listView.setDividerHeight(0);

        // Inflating against listView with attach set to false lets the header pick up list layout
        // params without being added twice.
        RelativeLayout listHeaderDetail = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_header_shop_item, listView, false);

        // With no entries the image pager is hidden, so the photo array below is never built
        // empty.
        if (item.getExercises().size() == 0) {
            listHeaderDetail.findViewById(R.id.ivImage).setVisibility(View.GONE);
        } else {
            ImagePagerView imagePagerView = (ImagePagerView) listHeaderDetail.findViewById(R.id.ivImage);

            RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) imagePagerView.getLayoutParams();
            // Aspect ratio comes from the first entry only. If either value is 0 the height falls
            // back to 16:9, which also avoids dividing by zero: width 1080 gives 1080*9/16 = 607;
            // current 400, target 600 gives 400*1080/600 = 720.
            Goal tHeader = (Goal)item.getExercises().get(0);
            if (tHeader.getTargetValue() == 0 || tHeader.getCurrentValue() == 0) {
                imageLayout.height = screenWidth * 9 / 16;
            } else {
                imageLayout.height = tHeader.getCurrentValue() * screenWidth / tHeader.getTargetValue();
            }
            imagePagerView.setLayoutParams(imageLayout);

            // Each entry's label becomes one image URL, in list order.
            String[] photosUrl = new String[item.getExercises().size()];
            for (int t = 0; t < item.getExercises().size(); t++) {
                photosUrl[t] = ((Goal)item.getExercises().get(t)).getLabel();
            }
            imagePagerView.loadImages(photosUrl, 1);
        }

        ((TextView) listHeaderDetail.findViewById(R.id.tvTitle)).setText(item.getTitle());

        // A second value above zero turns the price into a range, such as "low - high"; both
        // values are formatted with two decimals requested.
        String priceStr = getString(R.string.fixed_price_value) + " " + AppUtils.formatDecimal(item.getWeightFactor(), 2);
        if (item.getSpeedFactor() > 0.0f) {
            priceStr += " - " + AppUtils.formatDecimal(item.getSpeedFactor(), 2);
        }
        ((TextView) listHeaderDetail.findViewById(R.id.tvPrice)).setText(priceStr);

        // An empty category hides the struck-through text; otherwise the paint flags draw a line
        // through it and keep anti-aliasing.
        if (TextUtils.isEmpty(item.getCategory())) {
            listHeaderDetail.findViewById(R.id.strikethroughOriginalPrice).setVisibility(View.GONE);
        } else {
            TextView strickenPrice = (TextView) listHeaderDetail.findViewById(R.id.strikethroughOriginalPrice);
            strickenPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            strickenPrice.setText(item.getCategory());
        }
        TextView tvCategory = (TextView) listHeaderDetail.findViewById(R.id.tvCategory);
        // INVISIBLE rather than GONE keeps the header layout's space when there is no stock hint.
        if (TextUtils.isEmpty(item.getLink())) {
            tvCategory.setVisibility(View.INVISIBLE);
        } else {
            tvCategory.setVisibility(View.VISIBLE);
            tvCategory.setText(String.format(this.getText(R.string.item_stock_hint).toString(), item.getLink()));
        }
        TextView tvVolumeSales = (TextView) listHeaderDetail.findViewById(R.id.tvVolumeSales);;
        tvVolumeSales.setText(String.format(this.getText(R.string.item_volume_sales).toString(), item.getSets()));
        // The sales line is clickable only when a positive activity id exists; onClick checks the
        // same value again.
        if (item.getRestSeconds() > 0) {
            tvVolumeSales.setEnabled(true);
            tvVolumeSales.setOnClickListener(this);
        } else {
            tvVolumeSales.setEnabled(false);
        }

        // Passing false makes the header unselectable; it is added before setAdapter, which older
        // ListView versions require.
        listView.addHeaderView(listHeaderDetail, null, false);
        listView.setAdapter(new ItemListAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();

        refresh();
    }

    private void refresh() {
    }

    public ShopItemActivity() {
    }

    /**
     * The fetch runs off the UI thread and reports only through the handler.
     */
    private void loadItem(final int ItemId) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                ShopItemDetailRequest req = new ShopItemDetailRequest();
                // A result of 0 means the request succeeded; any other value is a load failure.
                if (req.fetchShopItemDetail(itemId) == 0) {
                    // A null item, or one whose plan id differs from the requested itemId, counts
                    // as failure, so a wrong record is never shown.
                    if (req.getItem() != null && req.getItem().getPlanId() == itemId) {
                        item = req.getItem();
                        handler.sendEmptyMessage(MSG_ITEM_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    /**
     * Sends the user's text with the device token and itemId on a worker thread.
     */
    private void submitIntention (final String intention) {
        showLoading();
        // Disabled so a second tap cannot send a duplicate while the request runs; only the
        // failure path enables it again.
        intentionButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                ShopPurchaseIntentionRequest req = new ShopPurchaseIntentionRequest();
                if (req.addShopPurchaseIntention(app.getDeviceToken(), itemId, intention) == 0) {
                    handler.sendEmptyMessage(MSG_INTENTION_OK);
                } else {
                    handler.sendEmptyMessage(MSG_INTENTION_FAILED);
                }
            }
        }.start();
    }

    /**
     * Every branch hides the progress indicator first; handled codes and unknown codes both return
     * false.
     */
    public boolean handleMessage(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case MSG_ITEM_LOADED:
                buildHeader();
                // The bottom bar is shown only when this value is 1; otherwise it keeps the
                // layout's default visibility.
                if (item.getDurationMinutes() == 1) {
                    findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
                    // The value 3 selects intention mode: the buy layout is hidden and only the
                    // intention button shows.
                    if (item.getRepetitions() == 3) {
                        findViewById(R.id.intentionLayout).setVisibility(View.GONE);
                        findViewById(R.id.intention).setVisibility(View.VISIBLE);
                        // Values 0 to 4 choose a specific button label; any other value uses the
                        // generic buy label. The same mapping is repeated below for the buy
                        // button.
                        switch (item.getWarmupSeconds()) {
                            case 0:
                                intentionButton.setText(R.string.shop_buy_standard);
                                break;
                            case 1:
                                intentionButton.setText(R.string.shop_buy_price);
                                break;
                            case 2:
                                intentionButton.setText(R.string.shop_buy_location_hours);
                                break;
                            case 3:
                                intentionButton.setText(R.string.shop_buy_stock);
                                break;
                            case 4:
                                intentionButton.setText(R.string.shop_buy_range);
                                break;
                            default:
                                intentionButton.setText(R.string.shop_buy);
                        }
                    } else {
                        findViewById(R.id.intentionLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.intention).setVisibility(View.GONE);
                        // Both buy buttons are disabled when no stock remains, or when a positive
                        // limit is already reached, e.g. limit 10 with 10 taken, which matches the
                        // zero quantity onClick would compute.
                        if ((item.getRestCount() <= 0) || (item.getCooldownSeconds() > 0 && item.getCooldownSeconds() <= item.getWeightKg())) {
                            buyButton.setEnabled(false);
                            buyNowButton.setEnabled(false);
                        }
                        switch (item.getWarmupSeconds()) {
                            case 0:
                                buyButton.setText(R.string.shop_buy_standard);
                                break;
                            case 1:
                                buyButton.setText(R.string.shop_buy_price);
                                break;
                            case 2:
                                buyButton.setText(R.string.shop_buy_location_hours);
                                break;
                            case 3:
                                buyButton.setText(R.string.shop_buy_stock);
                                break;
                            case 4:
                                buyButton.setText(R.string.shop_buy_range);
                                break;
                            default:
                                buyButton.setText(R.string.shop_buy);
                        }
                        // An active item additionally blocks buy-now while leaving the reserve
                        // button as set above.
                        if (item.isActive() && buyNowButton.isEnabled()) {
                            buyNowButton.setEnabled(false);
                        }
                    }
                }
                break;
            // The activity closes and the toast uses the application context, so it still shows
            // after finish.
            case MSG_INTENTION_OK:
                finish();
                Toast.makeText(getApplicationContext(), R.string.intention_submitted, Toast.LENGTH_SHORT).show();
                break;
            // Falls through on purpose: the button is re-enabled, then the shared error toast
            // below runs.
            case MSG_INTENTION_FAILED:
                intentionButton.setEnabled(true);
            // The toast is skipped while the activity is paused, so a failure that arrives in the
            // background stays silent.
            case MSG_LOAD_FAILED:
                if (!paused)
                    Toast.makeText(getApplicationContext(), R.string.item_load_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * list adapter
     */
    private class ItemListAdapter extends BaseAdapter {
        /**
         * Rows come from the reminders list. Each element is read as a PlayerProfile2.
         */
        public int getCount() {
            // Called only after buildHeader sets this adapter, so item is already loaded here.
            return item.getReminders().size();
        }

        /**
         * Rows are addressed by index only; the position itself is returned as the row object and
         * id.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when the list offers one; a new cell is created only when
         * convertView is null.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View listItemView = convertView;
            ListViewCellContentDesc messageCellContentDesc = null;
            if (listItemView == null) {
                messageCellContentDesc = new ListViewCellContentDesc(context, screenWidth);
                ((ListViewCellContentDesc)messageCellContentDesc).setImageHorizontalPadding(0);
                listItemView = messageCellContentDesc;
            } else
                messageCellContentDesc = (ListViewCellContentDesc) listItemView;
            // The cast requires every element of the list to be a PlayerProfile2, or a
            // ClassCastException is thrown.
            PlayerProfile2 player = (PlayerProfile2) item.getReminders().get(position);
            messageCellContentDesc.bind(player.getUsername(),
                    player.getEmail(),
                    player.getAge(),
                    player.getScore(),
                    player.getLevel(),
                    player.getExperience(),
                    player.getGold(),
                    player.getKills(),
                    player.getNickname(),
                    player.getWins(),
                    player.getLosses(),
                    player.getAvatarUrl(),
                    player.getBio(),
                    player.getRank(),
                    player.getPointsToday());
            return listItemView;
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player reports that it handled the press, the activity stays open.
        if (JCVideoPlayer.backPress()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops every video playing when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * One listener serves every clickable view, told apart by view id.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnbuy ||
                view.getId() == R.id.btnbuynow) {
            // Buy-now always continues; the reserve button continues only when
            // AppUtils.hasAnyContact is true for the app's measurement value, and otherwise opens
            // the login page.
            if ((view.getId() != R.id.btnbuy) || AppUtils.hasAnyContact(app.getMeasurement())) {
                Intent it = new Intent();
                it.putExtra("itemid", item.getPlanId());
                it.putExtra("itemtitle", item.getTitle());
                it.putExtra("iconurl", item.getNotes());
                it.putExtra("stdprice", item.getWeightFactor());
                it.putExtra("whqty", item.getRestCount());
                // -1 means no limit. Example: order index 5, limit 10, taken 7 gives 10-7 = 3, and
                // 3 < 5, so 3 is sent; taken 12 gives -2, clamped to 0.
                int maxOrderQty = -1;
                if (item.getOrderIndex() > 0) maxOrderQty = item.getOrderIndex();
                if (item.getCooldownSeconds() > 0) {
                    int onlineQty = item.getCooldownSeconds() - item.getWeightKg();
                    if (onlineQty < 0) onlineQty = 0;
                    if (maxOrderQty == -1 || maxOrderQty > onlineQty) {
                        maxOrderQty = onlineQty;
                    }
                }
                it.putExtra("maxorderqty", maxOrderQty);
                // Only spec ids 1 and 2 are forwarded; other ids are ignored, and a later entry
                // with the same id replaces the earlier extra.
                for (int t = 0; t < item.getHistory().size(); t++) {
                    ShopItemSpecInfo info = (ShopItemSpecInfo) item.getHistory().get(t);
                    if (info.getSpecId() == 1) {
                        it.putExtra("itemspec1", (Parcelable) info);
                    } else if (info.getSpecId() == 2) {
                        it.putExtra("itemspec2", (Parcelable) info);
                    }
                }
                //直接购买
                if (view.getId() == R.id.btnbuy) it.putExtra("type", 0);
                else it.putExtra("type", 1);
                // The "type" extra tells ShopReserveActivity which button was used: 0 for reserve,
                // 1 for buy-now.
                it.setClass(this, ShopReserveActivity.class);
                startActivity(it);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LoginPage.class);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.tvVolumeSales) {
            // Rechecked here because the id is also the extra sent to ActivityRtPage.
            if (item.getRestSeconds() > 0) {
                Intent it = new Intent();
                it.putExtra("activityid", item.getRestSeconds());
                it.setClass(this, ActivityRtPage.class);
                startActivity(it);
            }
        } else if (view.getId() == R.id.chat_btn) {
            // The text needs more than five characters, so "hello" is rejected and six characters
            // are sent.
            if (intentionInput.getText().toString().length() > 5) {
                submitIntention(intentionInput.getText().toString());
            } else {
                Toast.makeText(getApplicationContext(), R.string.intention_char_limit, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.chat) {
            // Opens a chat using fixed values from AppUtils, marked as a stranger with sex 0.
            Intent it = new Intent();
            it.putExtra("userid", AppUtils.getTypeSecond());
            it.putExtra("username", AppUtils.getSecondTypeLabel(context));
            it.putExtra("usersex", 0);
            it.putExtra("isstranger", true);
            it.setClass(context, FriendMessageActivity.class);
            context.startActivity(it);
        }
    }

    /**
     * Views and listeners must be bound and the handler created before loadItem, because the
     * loader's message code uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setNavigationBarColorStyle(1);

        setContentView(R.layout.activity_shop_item);

        // Without a positive id nothing is fetched, the item stays null and no header is ever
        // built.
        itemId = this.getIntent().getIntExtra("itemid", 0);

        toolbar.setTitle(R.string.title_activity_shop_items);
        toolbar.inflateMenu(R.menu.shop_item);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            // Here item is the clicked menu entry, which shadows the loaded plan field; only the
            // cart entry opens ShopCartActivity.
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.cart) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShopCartActivity.class);

                    context.startActivity(intent);
                }
                return false;
            }
        });

        chatView = findViewById(R.id.chat);
        buyButton = findViewById(R.id.btnbuy);
        buyNowButton = findViewById(R.id.btnbuynow);
        intentionButton = findViewById(R.id.chat_btn);
        intentionInput = findViewById(R.id.chat_content);

        chatView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        intentionButton.setOnClickListener(this);

        handler = new Handler(this);

        // The fetch starts once, here in onCreate.
        if (itemId > 0) {
            loadItem(itemId);
        }
    }
}
