/*
 * Binds a list of transfer records to RecyclerView rows, each with a delete button revealed by
 * swiping, and keeps the list in step with broadcasts. The constructor keeps the caller's list
 * rather than a copy and stores itself in the static myAdapter. The static MyBroadcastReceiver
 * uses that field to add, remove or clear entries in the most recently built adapter and then
 * refresh it. Each row's holder keeps the record bound to it, and its open and delete click
 * handlers act on that record.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.android.FileProvider;
import com.calrovik.kabala.android.R;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.calrovik.kabala.utils.UtilsOfStream;

import java.io.InputStream;
import java.util.List;

public class PageTransfedAdapter extends RecyclerView.Adapter<PageTransfedAdapter.MyViewHolder> {
    public Context context;
    private LayoutInflater layoutInflater;
    private RecyclerView recyclerView = null;
    private List<TransferObject> datalist = null;
    /**
     * The adapter built last. It is null until the first constructor call, and the receiver checks
     * for that before touching the list.
     */
    public static PageTransfedAdapter myAdapter;

    public PageTransfedAdapter(Context context, RecyclerView recyclerView, List<TransferObject> datas) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.datalist = datas;
        layoutInflater = LayoutInflater.from(context);
        myAdapter = this;
    }
    /**
     * Returns the live list, so changes made through it or by the receiver are seen on both sides.
     */
    public List<TransferObject> getalldatas(){
        return this.datalist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.lay_transfed_recyclerview_item, parent, false);
        return new MyViewHolder(view);
    }
    /**
     * Width in pixels of the default display, read from its current DisplayMetrics.
     */
    public static int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    public static  int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        LinearLayout lay = holder.slidingDeleteView.findViewById(R.id.lay_container);
        // The content container is set to the full screen width in pixels, for example 1080 on a
        // display 1080 pixels wide.
        lay.getLayoutParams().width = PageTransfedAdapter.getScreenWidth(context);
        holder.slidingDeleteView.setEnable(true);
        holder.slidingDeleteView.setOnDeleteViewStateChangedListener(new SlidingDeleteView.OnDeleteViewStateChangedListener() {
            @Override
            public void onVisible() {
                Log.i("Constraints","显示抽屉视图");
            }

            @Override
            public void onGone() {
                Log.i("Constraints","隐藏抽屉视图");
            }

            @Override
            public void onDownOrMove() {

            }
        });


        TransferObject tobj = datalist.get(position);
        // getFileIcon gives an asset name for the file, and the image is decoded from that asset.
        // The stream is closed in finally whether or not decoding succeeds.
        String ico = AndroidUtils.getFileIcon(context, tobj.getLocalpath());
        AssetManager am = context.getAssets();
        InputStream io = null;
        try {
            io = am.open(ico);
            Bitmap bitmap = BitmapFactory.decodeStream(io);
            holder.fileicon.setImageBitmap(bitmap);
        }catch (Exception e){

        }finally {
            UtilsOfStream.close(io);
        }

        UtilsOfDebug.log("localpath=" + tobj.getLocalpath());
        holder.filename.setText(UtilsOfPath.getName(tobj.getLocalpath()));
        // Storing the record on the holder lets its click listeners act on the row's current
        // record after the view is recycled.
        holder.setTransferObject(tobj);
        // Only a task type of "upload", in any case, shows the upload and cloud labels; every
        // other type is shown as a download to the device.
        if(tobj.getTasktype().equalsIgnoreCase("upload")){
            holder.transfedtype.setText("上传：");
            holder.targetpath.setText("云端");
        }else{
            holder.transfedtype.setText("下载：");
            holder.targetpath.setText("本地");
        }
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        SlidingDeleteView slidingDeleteView;
        public ImageView fileicon;
        public TextView filename;
        public TextView targetpath;
        public TextView transfedtype;
        public TextView delete;
        public TransferObject data = null;
        public MyViewHolder(View view) {
            super(view);

            this.slidingDeleteView = view.findViewById(R.id.slidingview);
            fileicon = view.findViewById(R.id.img_transfed_icon);
            filename = view.findViewById(R.id.txt_transfed_name);
            transfedtype = view.findViewById(R.id.txt_transfed_type);
            targetpath = view.findViewById(R.id.txt_transfed_target);

            // Tapping the name opens the bound record's local file; data is null until the holder
            // is first bound.
            filename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileProvider.open(PageTransfedAdapter.this.context, data.getLocalpath());
                }
            });

            delete = view.findViewById(R.id.txt_transfed_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete closes the drawer, clears the task's log in TransferDatabase by task
                    // id, and shows a toast; the list itself is not changed here.
                    slidingDeleteView.setDeleteViewGone();
                    TransferDatabase.cleartasklog(context,data.getTaskid(), true);
                    AndroidUtils.showToast(PageTransfedAdapter.this.context, "删除成功",10);
                }
            });

        }

        public void setTransferObject(TransferObject obj){
            this.data = obj;
        }

    }

    public static class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The op extra selects the change: "ok" appends the record carried in data,
            // "removeall" empties the list, "remove" drops the first record whose task id matches
            // data ignoring case, and "pauseall" changes nothing.
            String op = intent.getStringExtra("op");
            if (op.equalsIgnoreCase("ok")) {
                //这儿应该是增量式的
                TransferObject tro = (TransferObject) intent.getSerializableExtra("data");
                if (myAdapter != null) {
                    myAdapter.datalist.add(tro);
                }
            } else if (op.equalsIgnoreCase("removeall")) {
                if (myAdapter != null) {
                    myAdapter.datalist.clear();
                }
            } else if (op.equalsIgnoreCase("remove")) {
                String taskid = intent.getStringExtra("data");
                if (myAdapter != null) {
                    // Breaking after the first match means the index loop never has to step past
                    // the element that shifts into slot i.
                    for(int i =0;i<myAdapter.datalist.size();i++){
                        TransferObject o = myAdapter.datalist.get(i);
                        if(o.getTaskid().equalsIgnoreCase(taskid)){
                            myAdapter.datalist.remove(i);
                            break;
                        }
                    }
                }
            } else if (op.equalsIgnoreCase("pauseall")) {
            }

            // Every op, including unknown ones, ends with a full refresh rather than an update for
            // a single item.
            if(myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

}
