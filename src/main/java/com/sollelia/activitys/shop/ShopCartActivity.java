/*
 * Shows the locally stored shopping cart as a list, keeps a running total, and hands the items on
 * to a reservation screen. onCreate loads up to 200 items from ShopCartDao into cartItems, which
 * the adapter, the delete dialog, updateQuantity and refreshTotal all read and change in place.
 * Cell callbacks send quantity changes to updateQuantity and removals to showDeleteConfirm, and
 * both paths end in refreshTotal. Checkout opens LoginPage when AppUtils.hasAnyContact fails for
 * app.getMeasurement(), otherwise it passes cartItems to ShopCartReserveActivity for a result, and
 * RESULT_OK from there closes this screen.
 */
package com.sollelia.activitys.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.shop.view.ShopCartCellView;
import com.sollelia.model.ShopCartInfo;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.db.ShopCartDao;

/**
 * 我的购物车页面Activity
 */
public class ShopCartActivity extends baseActivityWithTitlebar {



	/**
	 * Request code for the reserve screen; onActivityResult compares against the literal 1, so the
	 * two must stay equal.
	 */
	final int requestCode = 1;

	SKLoadingView loadingView;
	Button checkoutButton;
	TextView totalText;			//总金额
	/**
	 * Raw list of ShopCartInfo shared by every method here; the checkout cast needs it to be an
	 * ArrayList at runtime.
	 */
	List cartItems;				//购物车项
	/**
	 * Created only when the cart has items at start.
	 */
	ShopCartActivity.ShopCartAdapter cartAdapter;	//购物车Adapter，将List绑定到listView


	/**
	 *	弹出删除对话框
	 */
	private void showDeleteConfirm(int cartItemId) {

		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setMessage(R.string.shop_confirm_remove_item);
		builder.setTitle(R.string.hint);
		builder.setPositiveButton(context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int which) {
				// Matching is by cartItemId: the row is deleted from the database first, then
				// removed from the list, then the adapter and total are refreshed.
				for(int i = 0; i < cartItems.size(); i++) {
					if(((ShopCartInfo)cartItems.get(i)).getCartItemId() == cartItemId) {
						ShopCartDao shopCartDao = new ShopCartDao(context);
						shopCartDao.deleteById(cartItemId);
						cartItems.remove(i);
						cartAdapter.notifyDataSetChanged();
						refreshTotal();
					}
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(context.getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 更新数量
	 */

	private void updateQuantity(int cartItemId, int quantity){

		// Only the first item with this id changes, and only in memory; the new count goes into
		// the shop id field, which refreshTotal multiplies by price.
		for(int i = 0; i < cartItems.size(); i++) {
			if(((ShopCartInfo)cartItems.get(i)).getCartItemId() == cartItemId) {
				((ShopCartInfo)cartItems.get(i)).setShopId(quantity);
				break;
			}
		}
		refreshTotal();
	}

	/**
	 * 更新金额
	 */
	private void refreshTotal() {

		int count = cartItems.size();

		// 如果购物车为空
		if(count == 0) {
			// Empty cart: total reads 0, checkout is disabled and the loading view shows the
			// empty-cart hint in place of the list.
			totalText.setText(context.getString(R.string.total_amount) + " 0");
			checkoutButton.setEnabled(false);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showError(2131689651,R.string.hint_empty_cart);
			return;
		}
		else{

			loadingView.setVisibility(View.GONE);

			// Sums price times getShopId per item; for example, prices 2.5 and 4 with counts 2 and
			// 1 give 9, which is passed to AppUtils.formatDecimal with 2.
			float totalAmount = 0;

			for(int i=0; i<cartItems.size(); i++){

				totalAmount +=  ((ShopCartInfo)cartItems.get(i)).getPrice()   * ((ShopCartInfo)cartItems.get(i)).getShopId();
			}

			totalText.setText(context.getString(R.string.total_amount) + " " + AppUtils.formatDecimal(totalAmount,2));
			checkoutButton.setEnabled(true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);

		// Only RESULT_OK from the reserve screen closes the cart; backing out returns to it
		// unchanged.
		if(requestCode==1){

			if(resultCode==RESULT_OK){

				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setNavigationBarColorStyle(1);

		setContentView(R.layout.shop_activity_mycart);
		toolbar.setTitle(R.string.menu_my_shop_cart);

		loadingView = (SKLoadingView) findViewById(R.id.LoadingView);
		totalText = (TextView) findViewById(R.id.txtMoneyTotal);
		checkoutButton = (Button) findViewById(R.id.btnConfirm);
		checkoutButton.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View v) {

				// 如果用户没有登录，先跳转到登录页面
				if(!AppUtils.hasAnyContact(app.getMeasurement())){

					Intent intent = new Intent();
					intent.setClass(ShopCartActivity.this, LoginPage.class);
					startActivity(intent);

				}
				//如果已登录，直接打开预定页面
				else{
					Intent intent = new Intent();
					// The items must be Parcelable for this extra.
					intent.putParcelableArrayListExtra("cartItems", (ArrayList)cartItems);
					intent.setClass(ShopCartActivity.this, ShopCartReserveActivity.class);
					startActivityForResult(intent, requestCode);
				}
			}
		});


		ShopCartDao shopCartDao = new ShopCartDao(context);
		// refreshTotal runs before the adapter exists, which works because it never touches
		// cartAdapter.
		cartItems = shopCartDao.listItems(200);
		refreshTotal();

		if(cartItems.size() >0){

			cartAdapter = new ShopCartActivity.ShopCartAdapter();
			ListView cartList = (ListView) findViewById(R.id.cartList);
			cartList.setAdapter(cartAdapter);
		}
		else{

			loadingView.setVisibility(View.VISIBLE);
			loadingView.showError(2131689651,R.string.hint_empty_cart);
		}

	}

	/**
	 * 购物车Adapter，绑定List到ListView
	 */
	 private class ShopCartAdapter extends BaseAdapter{

			/**
			 * Reads the shared list live, so notifyDataSetChanged after a removal is enough to
			 * update the rows.
			 */
			public int getCount() {
				return cartItems.size();
			}

			/**
			 * Returns the position itself, not the ShopCartInfo; getView reads the list directly.
			 */
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				View cellView = convertView ;
				// The listener is attached only to new cells; recycled cells keep theirs, which is
				// correct because callbacks pass the cart id, not a position.
				if (cellView == null) {

					// 实例化CartCell
					ShopCartCellView cartCell = new ShopCartCellView(context);
					cellView = cartCell;
					cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,	AbsListView.LayoutParams.WRAP_CONTENT));

					//实现购物车项变化的事件
					cartCell.setOnCartCellListener( new ShopCartCellView.OnCartCellListener() {
						public void onQuantityChanged(int cartId, int quantity) {
							updateQuantity(cartId, quantity);
						}
						public void onRemove(int cartId)
						{
							//移除按钮点击
							showDeleteConfirm(cartId);
						}
					});
				}

				((ShopCartCellView)cellView).setData((ShopCartInfo)cartItems.get(position));

				// 如果是列表的最后一项,留一个底部填充
				if(position + 1 == cartItems.size())
				{
					cellView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.footer_blank_bottom));
				}
				else
				{
					cellView.setPadding(0, 0, 0, 0);
				}

				return cellView;
			}
		}




}
