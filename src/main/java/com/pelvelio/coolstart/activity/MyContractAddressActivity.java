/*
 * Shows the user's receipt addresses in a swipe list and lets the user add, edit, delete or pick
 * one, while tracking which address is the default. The presenter is asked for the list in
 * initData and again whenever a child screen returns RESULT_OK; setMyContractAddress parses the
 * JSON and rebuilds the adapter. The default id is held both in the addressId field and in storage
 * through saveAddressId, and row binding in createView both reads and writes it. Picking a row or
 * going back finishes the screen with a result for the caller.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.presenter.MyContractAddressPresenterImpl;
import com.pelvelio.coolstart.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收货地址列表
 *
 */
public class MyContractAddressActivity extends CoolBaseActivity implements IMyContractAddressView{
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;
    @ViewById(R.id.btn_addContractAddress_add)
    private Button btn_addContractAddress_add;
    @ViewById(R.id.lv_myContractAddress)
    private SwipeMenuListView lv_myContractAddress;
    /**
     * 保存收货地址adapter
     */
    private MyBaseAdapter adapter;
    /**
     * 保存收货地址list
     */
    private List<YcReceiptAddress> addressList;
    /**
     * 保存默认地址id
     */
    private String addressId;
    /**
     * Id of the address the caller currently has selected, passed in as the "id" extra; the row
     * with this id gets the check mark. It is set to null together with addressId when the default
     * address is deleted.
     */
    private String id;
    /**
     * 判断是否是默认地址
     */
    private Boolean isDefaultAddress = false;
    /**
     * 收货地址presenter
     */
    MyContractAddressPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycontractaddress);
        ViewUtils.inject(this);
        initData();
        initEvent();
    }

    private void initData() {
        // The caller's selection and the stored default are read before the first load, so that
        // the first row binds can compare against them.
        id = getIntent().getStringExtra("id");
        addressId = App.getInstance().getAddressId("addressId");
        // The list is requested here, and rows appear only once setMyContractAddress receives a
        // non-null parsed list.
        presenter = new MyContractAddressPresenterImpl(this);
        //得到收货地址集合
        presenter.getMyContractAddress();
    }

    private void initEvent() {
        //顶部状态栏按钮
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                //点击返回按钮，没有默认地址时返回空addressId给上一个界面
                if (addressId == null) {
                    // Only when there is no default does the caller get RESULT_OK with an empty
                    // "addressId"; otherwise finish() runs with no result set, so the caller sees
                    // the Activity default RESULT_CANCELED.
                    Intent intent = new Intent();
                    intent.putExtra("addressId", "");
                    setResult(RESULT_OK, intent);
                }
                finish();
                return true;
            }
        });
        //添加收货地址
        btn_addContractAddress_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyContractAddressActivity.this, AddContractAddressActivity.class);
                // Request code 1 is shared with the edit action; onActivityResult does not check
                // it and reloads on any RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
        //选择收货地址
        lv_myContractAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YcReceiptAddress address = (YcReceiptAddress) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // Passing the whole object as an extra needs YcReceiptAddress to be Serializable
                // or Parcelable; the caller reads it under "address".
                intent.putExtra("address",address);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // A new adapter is built on every load and replaces the list's old one; createView reads
        // addressList directly by position.
        adapter = new MyBaseAdapter(addressList, this) {
            @Override
            public View createView(final int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Rows are recycled: a view is inflated and tagged with its ViewHolder once, and
                // later reuses take the holder back from the tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_mycontractaddress_item, parent, false);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final YcReceiptAddress receiptAddress = addressList.get(position);
                viewHolder.tv_myContractAddress_name.setText(receiptAddress.getName());
                viewHolder.tv_myContractAddress_phoneNum.setText(receiptAddress.getContactCode());
                viewHolder.tv_myContractAddress_city.setText(BaseCityDate.getCityById(receiptAddress.getCityId(),MyContractAddressActivity.this));
                viewHolder.tv_myContractAddress_address.setText(receiptAddress.getAddress());
                //默认隐藏对号图标和默认标记
                viewHolder.iv_myContractAddress.setVisibility(View.GONE);
                // Both markers are hidden first because a recycled row may still show them from
                // the address it held before.
                viewHolder.tv_myContractAddress_default.setVisibility(View.GONE);
                // With no default yet, the first row bound becomes the default and is saved. For
                // example, after the default is deleted, the top row of the next redraw takes
                // over.
                if (addressId == null) {
                    addressId = String.valueOf(receiptAddress.getId());
                    saveAddressId(addressId);
                }
                //新增第一个地址时设为默认地址
                if (isDefaultAddress) {
                    // The flag is cleared on the first bind, so exactly one row, the first bound
                    // after adding to an empty list, becomes the new default and overrides the id
                    // set just above.
                    isDefaultAddress = false;
                    viewHolder.tv_myContractAddress_default.setVisibility(View.VISIBLE);
                    addressId = String.valueOf(receiptAddress.getId());
                    saveAddressId(addressId);
                } else {
                    // The comparison uses the stored value, read again on every bind, rather than
                    // the field.
                    if (TextUtils.equals(String.valueOf(receiptAddress.getId()),App.getInstance().getAddressId("addressId"))) {
                        viewHolder.tv_myContractAddress_default.setVisibility(View.VISIBLE);
                    }
                }
                //当前选中地址显示对号图标
                if (TextUtils.equals(MyContractAddressActivity.this.id, String.valueOf(receiptAddress.getId()))) {
                    // TextUtils.equals accepts null, so when there is no "id" extra no row gets
                    // the check mark.
                    viewHolder.iv_myContractAddress.setVisibility(View.VISIBLE);
                    viewHolder.iv_myContractAddress.setImageResource(R.drawable.dir_choose);
                }
                return convertView;
            }
        };
        lv_myContractAddress.setAdapter(adapter);
        //创建滑动菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(MyContractAddressActivity.this);
                editItem.setTitle("编辑");
                editItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                editItem.setTitleColor(Color.WHITE);
                editItem.setTitleSize(14);
                // 44 dp is converted to pixels so that the button width stays the same across
                // screen densities.
                editItem.setWidth(dp2px(44));
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyContractAddressActivity.this);
                deleteItem.setTitle("删除");
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                deleteItem.setWidth(dp2px(44));
                // The order of addMenuItem gives edit index 0 and delete index 1, which the click
                // switch below relies on.
                menu.addMenuItem(editItem);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_myContractAddress.setMenuCreator(creator);
        //滑动菜单点击事件
        lv_myContractAddress.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The address is read before any removal, so the delete case still has its id.
                YcReceiptAddress address = addressList.get(position);
                switch (index) {
                    case 0:
                        Intent intent = new Intent(MyContractAddressActivity.this, AddContractAddressActivity.class);
                        intent.putExtra("id", String.valueOf(address.getId()));
                        // Edit passes the id as a string; the result comes back through
                        // onActivityResult with the same request code 1.
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        // The row is removed locally and the list refreshed before the server
                        // delete is sent; the delete callbacks in this class only show a toast and
                        // never restore the row.
                        addressList.remove(position);
                        adapter.notifyDataSetChanged();
                        presenter.deleteMyContractAddress(String.valueOf(address.getId()));
                        //判断是否是删除默认地址，是则重置addressId和id
                        if (TextUtils.equals(String.valueOf(address.getId()),App.getInstance().getAddressId("addressId"))) {
                            // Clearing addressId lets the next bind pick the first row as the new
                            // default, and saveAddressId(null) passes null as the stored value.
                            addressId = null;
                            id = null;
                            saveAddressId(null);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 保存默认地址
     *
     * @param addressId
     */
    private void saveAddressId(String addressId) {
        // Wraps the id in a one-entry map under "addressId", the same key that
        // App.getInstance().getAddressId is asked for, and hands it to the inherited saveAsShare.
        Map<String, String> map = new HashMap<>();
        map.put("addressId", addressId);
        saveAsShare(map);
    }

    /**
     * 判断addressId是否已在集合中存在
     *
     * @param receiptAddressList
     * @return
     */
    private int findAddressId(List<YcReceiptAddress> receiptAddressList) {
        // Matches by string form, so an addressId of "12" matches id 12; the method returns 0 when
        // nothing matches or addressId is null.
        for (YcReceiptAddress address : receiptAddressList) {
            if (TextUtils.equals(String.valueOf(address.getId()), addressId)) {
                return address.getId();
            }
        }
        return 0;
    }

    /**
     * 滑动菜单dp转px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, e.g. 44 dp
        // gives 88 px at density 2.0 and 66 px at density 1.5.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //地址有变化，重新加载地址列表
        if (resultCode == RESULT_OK) {
            // An empty or not yet loaded list means the address just added is the first one, so
            // the flag makes the next bound row the default.
            if (addressList == null || addressList.size() == 0) {
                isDefaultAddress = true;
            }
            // Any RESULT_OK from add or edit reloads the whole list from the presenter rather than
            // patching it.
            presenter.getMyContractAddress();
        }
    }
    //自定义View holder
    class ViewHolder {
        private TextView tv_myContractAddress_name;
        private TextView tv_myContractAddress_phoneNum;
        private TextView tv_myContractAddress_default;
        private TextView tv_myContractAddress_city;
        private TextView tv_myContractAddress_address;
        private ImageView iv_myContractAddress;

        /**
         * Looks up the six row views once per inflated row, so later binds skip findViewById.
         */
        public ViewHolder(View view) {
            tv_myContractAddress_name = (TextView) view.findViewById(R.id.tv_myContractAddress_name);
            tv_myContractAddress_phoneNum = (TextView) view.findViewById(R.id.tv_myContractAddress_phoneNum);
            tv_myContractAddress_default = (TextView) view.findViewById(R.id.tv_myContractAddress_default);
            tv_myContractAddress_city = (TextView) view.findViewById(R.id.tv_myContractAddress_city);
            tv_myContractAddress_address = (TextView) view.findViewById(R.id.tv_myContractAddress_address);
            iv_myContractAddress = (ImageView) view.findViewById(R.id.iv_myContractAddress);
        }
    }

    @Override
    public void setMyContractAddress(String response) {
        // The parsed list replaces the field before the null check, and only a non-null result
        // rebuilds the adapter.
        addressList = JsonUtil.parseArray(response, YcReceiptAddress.class);
        if (addressList != null) {
            initAdapter();
        }
    }

    @Override
    public void deleteContractAddressSuccess() {
        // Shown after the row has already been removed locally.
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteContractAddressError() {
        // Even on failure the row stays removed from the local list until the next reload.
        Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();

    }
}
