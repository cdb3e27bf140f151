/*
 * Shows the investment levels of one project and lets a logged-in user who has ticked the
 * agreement box go on to confirm one of them. onCreate binds the views, reads the project ID from
 * the launching intent and hands it to a presenter that was given this activity as its view. The
 * response arrives as JSON text in setMyInvestData, which parses it into the shared list field and
 * builds a list adapter over it. Each row shows one level, and its button opens the confirm screen
 * carrying that level.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.common.pojo.YcLevels;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.presenter.MyInvestPresenterImpl;
import com.pelvelio.coolstart.util.JsonUtil;

import java.util.List;

/**
 *个人投资
 */
public class MyInvestActivity extends CoolBaseActivity implements IMyInvestView {
    private StatusBar statusBar;
    private String projectID;
    private MyInvestPresenterImpl presenter;
    private MyBaseAdapter adapter;
    private ListView lv_common;
    private ProgressBar progressBar;
    /**
     * Parsed levels, shared by setMyInvestData and every row the adapter draws.
     */
    private List<YcLevels> list;
    private TextView tv_stockAgreement;
    private CheckBox rd_myInvestRaise_isChecked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinvest);
        // initView must run first, because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
    }
    private void initData(){
        statusBar.setMainText(getString(R.string.artRaiseDetail_iInvest));
        // getStringExtra gives null when the extra is absent, and that value is passed on to the
        // presenter unchecked.
        projectID=getIntent().getStringExtra("projectID");
        presenter=new MyInvestPresenterImpl(this);
        presenter.getMyInvestData(projectID);
    }
    private void initView(){
        statusBar= (StatusBar) findViewById(R.id.statusBar);
        lv_common= (ListView) findViewById(R.id.lv_common);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        tv_stockAgreement= (TextView) findViewById(R.id.tv_stockAgreement);
        rd_myInvestRaise_isChecked= (CheckBox) findViewById(R.id.rd_myInvestRaise_isChecked);
    }
    private void initEvent(){
        // Pressing back in the status bar closes this screen.
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
        tv_stockAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyInvestActivity.this, ArtRaiseAgreementActivity.class);
                // Opens the risk agreement page, passing the page address and the title the
                // agreement screen needs.
                intent.putExtra("url", "http://www.starfund.example/facade/resources/yc_risk.html");
                intent.putExtra("title", getString(R.string.myInvestRaise_stockAgreement));
                startActivity(intent);
            }
        });
    }
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // Fixed network-error message, whatever the cause of the failure.
        Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setMyInvestData(String response) {
        list= JsonUtil.parseArray(response, YcLevels.class);
        // Only a non-null parse result builds a new adapter, which replaces any earlier one on the
        // list view.
        if(list!=null){
            initAdapter();
        }
    }
    private void initAdapter(){
        adapter=new MyBaseAdapter(list,this) {
            @Override
            public View createView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a fresh view is inflated and tagged with its holder only when
                // convertView is null; otherwise the holder is read back from the tag.
                ViewHolder holder;
                if(convertView==null){
                    convertView=getLayoutInflater().inflate(R.layout.activity_myinvest_item,null);
                    holder=new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else{
                    holder= (ViewHolder) convertView.getTag();
                }
                // The row's level is read by position from the activity's list field.
                final YcLevels ycLevels=MyInvestActivity.this.list.get(position);
                holder.tv_iInvest_investMovieContent.setText(ycLevels.getDsc());
                // The sum is scaled by 10000 as a float, so a sum of 2 displays as "20000.0".
                holder.tv_iInvest_investAmount.setText(String.valueOf(ycLevels.getSum()*10000.0F));
                holder.tv_iInvest_investAmountTotalCopies.setText(String.valueOf(ycLevels.getTotal()));
                // A surplus of zero or below displays as "0" and greys out and disables the invest
                // button; any other surplus enables it with its own background, as a recycled row
                // may have been greyed out.
                if(ycLevels.getSurplus()<=0){
                    holder.tv_iInvest_investAmountCopiesLeft.setText("0");
                    holder.btn_iInvest_confirmInvest.setEnabled(false);
                    holder.btn_iInvest_confirmInvest.setBackgroundColor(getResources().getColor(R.color.cool_light_grey));
                }else{
                    holder.tv_iInvest_investAmountCopiesLeft.setText(String.valueOf(ycLevels.getSurplus()));
                    holder.btn_iInvest_confirmInvest.setEnabled(true);
                    holder.btn_iInvest_confirmInvest.setBackgroundResource(R.drawable.cool_shape);
                }
                // The click listener is set again on every bind, so a recycled button always acts
                // on the level of its current row.
                holder.btn_iInvest_confirmInvest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The next step runs only when the login check returns true.
                        if(App.getInstance().checkLogin(ModularType.MSG)){
                            // Without the agreement box ticked, a toast asks for agreement and
                            // nothing opens.
                            if(!rd_myInvestRaise_isChecked.isChecked()){
                                Toast.makeText(MyInvestActivity.this, "您得同意才行！！", Toast.LENGTH_LONG).show();
                            }else {
                                Intent intent = new Intent(MyInvestActivity.this, MyInvestConfirmActivity.class);
                                // The confirm screen receives the extras this activity was started
                                // with, such as projectID, plus the chosen level under the key
                                // "ycLevels".
                                Bundle bundle = getIntent().getExtras();
                                bundle.putSerializable("ycLevels", ycLevels);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        }
                    }
                });
                return convertView;
            }
        };
        lv_common.setAdapter(adapter);
    }
    /**
     * Holds one row's views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        private TextView tv_iInvest_investAmount;//投资金额
        private TextView tv_iInvest_investAmountTotalCopies;//总份数
        private TextView tv_iInvest_investAmountCopiesLeft;//剩余份数
        private TextView tv_iInvest_investMovieContent;//影片介绍
        private Button btn_iInvest_confirmInvest;//确认投资
        public ViewHolder(View view) {
            tv_iInvest_investAmount= (TextView) view.findViewById(R.id.tv_myInvest_investAmount);
            tv_iInvest_investAmountTotalCopies= (TextView) view.findViewById(R.id.tv_myInvest_investAmountTotalCopies);
            tv_iInvest_investAmountCopiesLeft= (TextView) view.findViewById(R.id.tv_myInvest_investAmountCopiesLeft);
            tv_iInvest_investMovieContent= (TextView) view.findViewById(R.id.tv_iInvest_investMovieContent);
            btn_iInvest_confirmInvest= (Button) view.findViewById(R.id.btn_myInvest_confirmInvest);
        }
    }


}
