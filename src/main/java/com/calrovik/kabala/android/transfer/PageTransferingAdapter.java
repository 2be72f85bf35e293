/*
 * Shows the in-progress transfer list in a RecyclerView and keeps it current from broadcasts. The
 * constructor stores itself in the static myAdapter. The static receiver edits that adapter's
 * datalist according to the intent's "op" extra and then calls notifyDataSetChanged, so it always
 * acts on the most recently constructed adapter. onBindViewHolder reads each task's saved progress
 * from TransferDatabase to fill in the bar, sizes and status text. Each holder's delete button
 * stops its bound task. The list passed to the constructor is the one that gets edited.
 */
package com.calrovik.kabala.android.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.android.R;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.calrovik.kabala.utils.UtilsOfStream;
import com.calrovik.kabala.utils.UtilsOfString;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.List;

public class PageTransferingAdapter extends RecyclerView.Adapter<PageTransferingAdapter.MyViewHolder>
{
    /**
     * 广播接收，用于更新传输列表中的各项数据
     */
    public static PageTransferingAdapter myAdapter = null;
    public static class MyBroadcastReceiver  extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            UtilsOfDebug.log("PageTransferingAdapter onReceive...");
            if(PageTransferingAdapter.myAdapter == null) return;
            String op = intent.getStringExtra("op");
            if(op.equalsIgnoreCase("add")){
                TransferObject data = (TransferObject) intent.getSerializableExtra("data");
                UtilsOfDebug.log("onTransferingAdd onReceive " + data.getLocalpath());
                PageTransferingAdapter.myAdapter.datalist.add(data);
            }else if(op.equalsIgnoreCase("ok")){//有任务结束了
                TransferObject data = (TransferObject) intent.getSerializableExtra("data");
                for (int i = 0; i < PageTransferingAdapter.myAdapter.datalist.size(); i++) {
                    if (PageTransferingAdapter.myAdapter.datalist.get(i).getTaskid().equalsIgnoreCase(data.getTaskid())) {
                        // The break stops after the first match, so if the same task id appears
                        // twice the later copy stays in the list.
                        PageTransferingAdapter.myAdapter.datalist.remove(i);
                        break;
                    }
                }
            }else if(op.equalsIgnoreCase("error") || op.equalsIgnoreCase("progress")){//有任务出错了

            }else if(op.equalsIgnoreCase("cancelall")){//全部取消
                PageTransferingAdapter.myAdapter.datalist.clear();
            }else if(op.equalsIgnoreCase("cancel")){//取消某个任务
                String taskid = intent.getStringExtra("data");
                for (int i = 0; i < PageTransferingAdapter.myAdapter.datalist.size(); i++){
                    if (PageTransferingAdapter.myAdapter.datalist.get(i).getTaskid().equalsIgnoreCase(taskid)) {
                        PageTransferingAdapter.myAdapter.datalist.remove(i);
                        break;
                    }
                }
            }else if(op.equalsIgnoreCase("pauseall")){//全部暂停
                for (int i = 0; i < PageTransferingAdapter.myAdapter.datalist.size(); i++){
                    if(PageTransferingAdapter.myAdapter.datalist.get(i).getStatus().equalsIgnoreCase("ing")){
                        PageTransferingAdapter.myAdapter.datalist.get(i).setStatus("wait");
                    }
                }
            }
            PageTransferingAdapter.myAdapter.notifyDataSetChanged();
        }
    };
    public BroadcastReceiver myReceiver =null;

    private Context context = null; //上下文创建适配器的Activity
    private LayoutInflater layoutInflater;
    private RecyclerView recyclerView = null;//Item所在的RecyclerView
    private List<TransferObject> datalist = null;//需要的数据列表
    /**
     * Registers this instance as myAdapter first, so broadcasts go to it from then on.
     */
    public PageTransferingAdapter(Context context, RecyclerView recyclerView, List<TransferObject> datalist){
        UtilsOfDebug.log("PageTransferingAdapter init...");
        myAdapter = this;
        this.context = context;
        this.recyclerView = recyclerView;
        this.datalist = datalist;
        this.layoutInflater = LayoutInflater.from(context);
    }
    /**
     * Returns the same list the receiver edits; TransferAllActivity walks it to restart every
     * task.
     */
    public List<TransferObject> getalldatas(){
        return this.datalist;
    }
    /**
     * Reads the default display's metrics through WindowManager; onBindViewHolder uses the width
     * to size each row's content.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //引入自定义Item界面布局lay_transfering_recyclerview_item
        View view = layoutInflater.inflate(R.layout.lay_transfering_recyclerview_item, parent, false);
        return new MyViewHolder(view);
    }
    /**
     * item所呈现在屏幕上才会加载此方法
     * holder：前面创建的某一个holder
     * position：将要显示的列表项所在的索引
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LinearLayout lay_container = holder.slidingDeleteView.findViewById(R.id.lay_container);
        // The content layout is reset to the full screen width on every bind, before the sliding
        // delete view is enabled.
        lay_container.getLayoutParams().width= getScreenWidth(this.context);
        holder.slidingDeleteView.setEnable(true);
        holder.slidingDeleteView.setOnDeleteViewStateChangedListener(new SlidingDeleteView.OnDeleteViewStateChangedListener() {
            @Override
            public void onGone() {

            }
            @Override
            public void onVisible() {

            }
            @Override
            public void onDownOrMove() {

            }
        });
        TransferObject data = this.datalist.get(position);
        //将此Item与一份数据绑定，便于删除
        holder.setTransferObject(data);
        // The icon comes from the assets path that AndroidUtils.getFileIcon returns. If opening or
        // decoding throws, no bitmap is set, and a reused holder keeps whatever icon it had.
        String iconfile = AndroidUtils.getFileIcon(context, data.getLocalpath());
        AssetManager assetManager = context.getAssets();
        InputStream stream = null;
        try {
            stream = assetManager.open(iconfile);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            holder.fileicon.setImageBitmap(bitmap);
        } catch (Exception e) {

        } finally {
            UtilsOfStream.close(stream);
        }
        holder.filename.setText(UtilsOfPath.getName(data.getLocalpath()));
        //更新进度
        ProgressObject pro = TransferDatabase.getProgress(context, data.getTaskid());
        long datasize = data.getDatasize();
        int progress = 0;
        long progresssize = 0;
        if(pro == null){
            holder.progress.setProgress(0);
        }else{
            progresssize = pro.getTransferdatasize();
            if(progresssize <= 0) {
                holder.progress.setProgress(0);
            }else {
                if (datasize == 0) {
                    progress = 100;
                } else {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    // The percentage is formatted with at most two fraction digits and then parsed
                    // by UtilsOfString.toInt. For example, 512 of 2048 bytes gives 25.0, which
                    // formats as "25", so the bar shows 25.
                    String result = numberFormat.format((float) progresssize / (float) datasize * 100);
                    progress = UtilsOfString.toInt(result);
                }
            }
        }
        holder.progress.setProgress(progress);
        // The color and message are reset on every bind because holders are reused. The error
        // branch then switches the color to red.
        holder.message.setTextColor(this.context.getResources().getColor(R.color.black_20));
        holder.message.setText("");
        //显示详细信息
        if(data.getStatus().equalsIgnoreCase(TransferConstants.STATUS_ERROR)){
            if(pro != null)
                holder.sizeinfo.setText(UtilsOfFile.formatSize(progresssize, 2) + "/" + UtilsOfFile.formatSize(datasize, 2));
            holder.message.setText(data.getMessage());
            holder.message.setTextColor(this.context.getResources().getColor(R.color.colorRed));
        }else if(data.getStatus().equalsIgnoreCase(TransferConstants.STATUS_ING)){
            // The speed text is appended only when a progress record exists; message shows the
            // integer percent computed above.
            holder.sizeinfo.setText(UtilsOfFile.formatSize(progresssize, 2) + "/" + UtilsOfFile.formatSize(datasize, 2) + " " + (pro != null ? pro.getSpeed() : ""));
            holder.message.setText(progress + "%");
        }else if(data.getStatus().equalsIgnoreCase(TransferConstants.STATUS_WAIT)){
            // Any task type other than download is shown as waiting to upload.
            if(data.getTasktype().equalsIgnoreCase(TransferConstants.TYPE_DOWNLOAD)){
                holder.sizeinfo.setText("等待下载");
            }else {
                holder.sizeinfo.setText("等待上传");
            }
        }
    }
    @Override
    public int getItemCount() {
        return this.datalist.size();
    }

    /**
     * Looks up the row's views once. Keeps the bound TransferObject in data, which
     * onBindViewHolder replaces on each bind, so the delete listener always acts on the row's
     * current task.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView fileicon;
        public TextView filename;
        public ProgressBar progress;
        public TextView sizeinfo;
        public TextView message;
        SlidingDeleteView slidingDeleteView;
        public TextView delete;
        public TransferObject data = null;
        public void setTransferObject(TransferObject data){
            this.data = data;
        }
        public MyViewHolder(View itemView) {
            super(itemView);
            this.fileicon = itemView.findViewById(R.id.img_icon);
            this.filename = itemView.findViewById(R.id.transfer_filename);
            this.progress = itemView.findViewById(R.id.transfer_progress);
            this.sizeinfo = itemView.findViewById(R.id.transfer_sizeinfo);
            this.message = itemView.findViewById(R.id.transfer_message);
            this.slidingDeleteView = itemView.findViewById(R.id.slidingview);
            this.delete = itemView.findViewById(R.id.txt_transfer_delete);
            this.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the delete panel, stops the task, calls TransferDatabase.cleartasklog
                    // with false and shows a toast; datalist itself is not changed here.
                    slidingDeleteView.setDeleteViewGone();

                    TransferTask.stoptask(PageTransferingAdapter.this.context, MyViewHolder.this.data.getTaskid());
                    TransferDatabase.cleartasklog(PageTransferingAdapter.this.context, MyViewHolder.this.data.getTaskid(), false);
                    AndroidUtils.showToast(PageTransferingAdapter.this.context, "取消成功", 10);
                }
            });
        }
    }
}
