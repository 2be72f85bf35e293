/*
 * Hosts the transfer screen: two tabs (in progress and completed) plus buttons to pause all, start
 * all, clear and go back. tabPosition, updated on page selection, decides which buttons show and
 * what the clear button removes. Pause and start switch the button pair at once, then run the slow
 * work on a new thread behind a loading dialog. Start reads its tasks from
 * PageTransferingAdapter.myAdapter. Back and return move the task to the background instead of
 * finishing the activity.
 */
package com.calrovik.kabala.android.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hb.dialog.dialog.LoadingDialog;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.android.R;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.List;

public class TransferAllActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; used by the dialogs and by the worker threads.
     */
    private Context context = null;
    //初始化TAB数据
    private int tabPosition = 0;//表示进行中
    /**
     * Calls TransferTask.stopall, then polls isidle once a second for at most 10 tries, so the
     * dialog closes within about ten seconds even if tasks never go idle. Exceptions are logged
     * and the dialog is still dismissed.
     */
    private void onTransferAllPause(){
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("正在暂停任务");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        findViewById(R.id.btn_pause).setVisibility(View.GONE);
        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    TransferTask.stopall(context);
                    for (int i = 0; i < 10; i++) {
                        if (TransferTask.isidle(context)) break;
                        Thread.sleep(1000);
                    }
                }catch (Exception e){
                    UtilsOfDebug.error(e);
                }
                loadingDialog.dismiss();
            }
        };
        new Thread(run).start();
    }
    private void onTransferAllStart(){
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("正在启动任务");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        findViewById(R.id.btn_pause).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_play).setVisibility(View.GONE);
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                //遍历进行中的任务进行启动
                try {
                    // Waits two seconds, then calls startTask for every entry in the adapter's
                    // shared list, whatever its status.
                    Thread.sleep(2000);
                    List<TransferObject> datas = PageTransferingAdapter.myAdapter.getalldatas();
                    for (int i = 0; i < datas.size(); i++) {
                        TransferObject data = datas.get(i);
                        TransferTask.startTask(context, data);
                    }
                }catch (Exception e){
                    UtilsOfDebug.error(e);
                }
                loadingDialog.dismiss();
            }
        };
        new Thread(run).start();
    }
    private void onTransferAllRemove(){
        String msg = "";
        // The message tests tab 0 while the confirm handler tests tab 1; with only two tabs, both
        // pick the same action.
        if(this.tabPosition == 0){
            msg = "您确定需要取消所有传输任务?";
        }else{
            msg = "您确定需要清除所有传输记录?";
        }
        new MyAlertDialog(context).builder().setTitle("确认")
                .setMsg(msg)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The completed tab clears only finished-task logs; the in-progress tab
                        // cancels all tasks and then clears the transferring logs.
                        if(TransferAllActivity.this.tabPosition == 1){
                            TransferDatabase.clearoverlogs(context);
                        }else{
                            TransferTask.cancelall(context);
                            TransferDatabase.cleartransferinglogs(context);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
    private void onPageSwitch(){
        // Tab 0 shows both pause and play, tab 1 hides both; any other position leaves them
        // unchanged.
        if(this.tabPosition == 0){
            findViewById(R.id.btn_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        }else if(this.tabPosition == 1){
            findViewById(R.id.btn_pause).setVisibility(View.GONE);
            findViewById(R.id.btn_play).setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes
        // before setting any content.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_transfer_all);
        AndroidUtils.setStatusBarFontColor(this);
        //初始化按钮
        findViewById(R.id.btn_pause).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_play).setVisibility(View.GONE);

        ViewGroup layout = findViewById(R.id.transferall_tab);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.lay_transferall_tab_cars, layout, false);
        layout.addView(view);

        ViewPager viewPager = findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // The page order fixes the tab positions: 0 for 进行中 and 1 for 已完成, which tabPosition
        // relies on.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of("进行中", PageTransferingFragment.class));
        pages.add(FragmentPagerItem.of("已完成", PageTransfedFragment.class));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {//选择了其这页面
                TransferAllActivity.this.tabPosition = position;
                TransferAllActivity.this.onPageSwitch();
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the whole task to the back rather than finishing, the same as the back key
                // in onKeyDown.
                moveTaskToBack(true);
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTransferAllRemove();
            }
        });
        findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTransferAllPause();
            }
        });
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTransferAllStart();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the task moved to the background, so pressing back never
        // finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
