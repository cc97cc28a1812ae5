/*
 * A pull-to-refresh list of grouped pictures that also drives picture identification slot by slot
 * and deletes selected pictures, with all data shared through the ClearLikePicData singleton.
 * Setup registers a refresh receiver, builds an adapter subclass that reports clicks and counts to
 * the listeners, and splits the shared time slots into later and earlier lists around the first
 * identify time. A pull starts doDistinguish, which sends one slot to an IdentifyPicTask; the
 * handler then chains further slots in the same direction until at least 10 pictures are found or
 * the list runs out, and reloads the adapter. The delete methods take the selected pictures out of
 * the selection maps, run a ClearLikeDeleteTask and reload the adapter in its callback. Detaching
 * unregisters the receiver and drops the handler and adapter, which attaching restores.
 */
package com.obsavio.clearlike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.obsavio.album.AlbumDoc;
import com.obsavio.listener.OnPictureClickListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.reactevnet.IdentifySizeEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.ui.listview.Pullable;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikeListView extends ListView implements Pullable {

    /**
     * Slots not later than the first identify time; load-more takes them from the front.
     */
    private  List<Integer> agoTimeList;
    /**
     * Slots later than the first identify time; refresh takes them from the back.
     */
    private  List<Integer> afterTimeList;
    PullToRefreshLayout pullToRefreshLayout;
    public ClearLikeAdapter adapter;
    private Context context;
    private static final String TAG = ClearLikeListView.class.getSimpleName();
    public static final int  TYPE_AUTO=0;
    public static final int  TYPE_MANUAL=1;
    /**
     * TYPE_AUTO or TYPE_MANUAL, kept so every adapter reload can apply it again.
     */
    private int currentType=0;
     //加载扫描是父控件的canpullup是否为真
    public boolean isLoadMore;
   //已经最大的加载数目
    private  int maxLength;
    //当前时段
    Integer time;
    //监听
    OnPictureClickListener onClickListener;
    OnSelectCountListener onSelectListener;
    /**
     * Receives adapter.picCount, while onSelectListener receives the selected count.
     */
    OnSelectCountListener mPicCountListener;
    public ClearLikeListView(Context context) {
        super(context);
        init(context);
    }

    public ClearLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearLikeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * init registers it. On the refresh action it reports the adapter's choice size to the
     * listeners again and redraws the rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("act.album.choice.refresh".equals(intent.getAction())) {
                adapter.setChoiceSize(adapter.getChoiceSize());
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Must be called before any pull or doDistinguish call, since both that method and the handler
     * use the layout without a null check.
     */
    public void setPullToRefreshLayout(PullToRefreshLayout p){
        this.pullToRefreshLayout=p;
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    doDistinguish(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // When the adapter already shows every object it holds, another earlier slot is
                // identified; otherwise 10 more loaded items are revealed and the pull ends at
                // once, e.g. showing 20 of 35 raises maxLength by 10.
                if (adapter.currentObjects.size()==adapter.objects.size()){
                    doDistinguish(true);
                }else {
                    adapter.setMaxLength(adapter.maxLength+10);
                    adapter.setObjects();
                    adapter.addSelectType(currentType);
                    pullToRefreshLayout.loadmoreFinish(0);
                }

            }
        });
    }

    protected void unregisterReceiver(){
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call must follow a registration.
        context.unregisterReceiver(receiver);
    }
    private void init(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("act.album.choice.refresh");
        context.registerReceiver(receiver, intentFilter);
        setDividerHeight(0);
        this.context=context;
        agoTimeList=new ArrayList<>();
        afterTimeList=new ArrayList<>();
        adapter=new ClearLikeAdapter(context) {
            @Override
            protected void toClearLikeHDActivity(String docId) {
                //告诉大图显示数据
                int position=0;
                AlbumDoc clearLikeAlbumDocs=null;
                // A linear scan; if several docs share the docId, the last one wins, and position
                // is its index in clearLikeAlbumDocs.
                for (int i=0;i<ClearLikePicData.get().clearLikeAlbumDocs.size();i++){
                   if (ClearLikePicData.get().clearLikeAlbumDocs.get(i).docId.equals(docId)){
                       clearLikeAlbumDocs= ClearLikePicData.get().clearLikeAlbumDocs.get(i);
                       position=i;
                   }
                }
                 if (onClickListener!=null&&clearLikeAlbumDocs!=null){
                     // The selected flag is true only when the time, identifyType and docId keys
                     // all exist in the nested selection map; the third argument is always 1.
                     if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(clearLikeAlbumDocs.aboutTime)){
                         if (ClearLikePicData.get().selectClearLikeAlbums.get(clearLikeAlbumDocs.aboutTime).containsKey(clearLikeAlbumDocs.identifyType)){
                             if (ClearLikePicData.get().selectClearLikeAlbums.get(clearLikeAlbumDocs.aboutTime).get(clearLikeAlbumDocs.identifyType).containsKey(clearLikeAlbumDocs.docId)){
                                 onClickListener.onClick(position,true,1);
                             }else {
                                 onClickListener.onClick(position,false,1);
                             }
                         }else {
                             onClickListener.onClick(position,false,1);
                         }
                     }else {
                         onClickListener.onClick(position,false,1);
                     }

              }
            }
            @Override
            protected void deleteItemChoice(int time , int identifyType) {
                // Deletion runs only for an existing, non-empty bucket, but the listeners get the
                // current count either way.
                if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)&&ClearLikePicData.get().selectClearLikeAlbums.get(time).containsKey(identifyType)&&ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).size() != 0) {
                    deleteChoice(time,identifyType);
                }
                setChoiceSize(getChoiceSize());
            }
            @Override
            protected void setChoiceSize(int size) {
                if (onSelectListener!=null){
                    onSelectListener.onSelect(size);
                }
                if (mPicCountListener!=null){
                    mPicCountListener.onSelect(adapter.picCount);
                }
            }
        };
        //设置适配器数据--全部
        adapter.setObjects();
        adapter.setToSelectType(currentType);
        //设置适配器
        setAdapter(adapter);
        // Runs once at construction, so the two slot lists reflect the shared data as it is at
        // that moment.
        computeTime();

    }
    public void deleteChoice(int time,int identifyType) {
        ShowLoadingReactEvent.sendEventContext(context);
        if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)){
            if (ClearLikePicData.get().selectClearLikeAlbums.get(time).containsKey(identifyType)){
                // Each selected doc leaves the selection map, the identified map and the stored
                // data before the background task starts; the copy in albumDocs keeps the docs the
                // task will delete.
                Iterator<Map.Entry<String, AlbumDoc>> iterator = ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).entrySet().iterator();
                List<AlbumDoc> albumDocs=new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry<String, AlbumDoc> map = iterator.next();
                    albumDocs.add(map.getValue());
                    ClearLikePicData.get().deleteClearPicData(map.getValue().detailPic.url);
                    // Requires mapClearedPicIdentify to hold the same time and type buckets as the
                    // selection map.
                    ClearLikePicData.get().mapClearedPicIdentify.get(time).get(identifyType).remove(map.getValue());
                    iterator.remove();
                }
                ClearLikeDeleteTask clearLikeDeleteTask=new ClearLikeDeleteTask(context){
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // The base call runs dealIdentifyData first, so the adapter reloads from
                        // data that has already been processed.
                        super.onPostExecute(aBoolean);
                        CancelLoadingReactEvent.sendEventContext(context);
                        // A view left before the delete ended has no adapter to reload.
                        if (aBoolean && adapter != null){
                            adapter.setChoice(time,identifyType);
                            adapter.setObjects();
                        }
                    }
                };
                clearLikeDeleteTask.execute(albumDocs);
            }
        }
     }



    /**
     * 设置选择类型
     * @param type
     */
    public void setChoiceType(int type){
        // Stored so the reloads in onLoadMore and in the handler apply the same type.
        currentType=type;
        adapter.setToSelectType(type);

    }

    /**
     * 删除所有多选
     */
    public  void deleteAllChoice(){
        ShowLoadingReactEvent.sendEventContext(context);
        ClearLikePicData.get().selectClearLikeDay.clear();
        List<AlbumDoc> albumDocs=new ArrayList<>();
        // Flattens the three-level selection map, keyed by time, then type, then docId, into one
        // list.
        for (Map.Entry<Integer,Map<Integer,Map<String,AlbumDoc>>> entry: ClearLikePicData.get().selectClearLikeAlbums.entrySet()){
            for (Map.Entry<Integer,Map<String,AlbumDoc>> s:entry.getValue().entrySet()){
                for (Map.Entry<String,AlbumDoc> albumDocEntry :s.getValue().entrySet()){
                    albumDocs.add(albumDocEntry.getValue());
                }
            }
        }
        // Cleared before the task runs; unlike deleteChoice, the identified map is left for the
        // task to prune by path.
        ClearLikePicData.get().selectClearLikeAlbums.clear();
        ClearLikeDeleteTask clearLikeDeleteTask=new ClearLikeDeleteTask(context){
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The loading view is dismissed and the adapter reloaded only when the task
                // returns true.
                if (aBoolean){
                    CancelLoadingReactEvent.sendEventContext(context);
                    adapter.setChoiceSize(0);
                    adapter.setObjects();

                }
            }
        };
        clearLikeDeleteTask.execute(albumDocs);

    }
    /**
     * 开启智能识别
     *
     */
    public  void  doDistinguish(boolean loadMore){
        Log.i(TAG, "doDistinguish:  size=== "+ClearLikePicData.get().listClearPicTime.size());
        // Kept so the handler knows which pull to finish and which slot list to keep drawing from.
        isLoadMore=loadMore;

        // No slots are left anywhere, so the pending pull is finished without identifying.
        if (ClearLikePicData.get().listClearPicTime.size()==0){
            if (loadMore){
                pullToRefreshLayout.loadmoreFinish(0);
            }else {
                pullToRefreshLayout.refreshFinish(0);
            }

        }else {
            if (loadMore){
                if (agoTimeList.size()==0){
                    pullToRefreshLayout.loadmoreFinish(0);
                    return;
                }else {
                    // Load-more takes the first earlier slot and refresh the last later slot; with
                    // agoTimeList [3, 5] and afterTimeList [8, 9], time becomes 3 or 9.
                    time=agoTimeList.get(0);
                }
            }else {
                if (afterTimeList.size()==0){
                    pullToRefreshLayout.refreshFinish(0);
                    return;
                }else {
                    time=afterTimeList.get(afterTimeList.size()-1);
                }
            }
            // The handler chains another slot only while this flag stays true; detaching clears
            // it.
            GlobalXUtil.get().setIdentify(true);
            IdentifyPicTask identifyPicTask=new IdentifyPicTask(time,handler);
            if (loadMore){
                // time is an Integer, so remove(Object) runs and drops the value, not the item at
                // that index.
                agoTimeList.remove(time);
            }else {
                afterTimeList.remove(time);
            }
            // Removed from the shared list too, so the slot is never identified twice and the
            // empty check above is eventually reached.
            ClearLikePicData.get().listClearPicTime.remove(time);
            identifyPicTask.start();
        }
    }

   /**
    * The no-argument Handler binds to the Looper of the thread building the view, so results are
    * handled there; resultHandler copies this field, so it must stay declared first.
    */
   Handler handler=new Handler(){
       @Override
       public void handleMessage(Message msg) {
           switch (msg.what){
               case TYPE_AUTO:
                   //本次加载的数目
                   int sum=msg.arg1;
                   // Adds the pictures found for this slot to the progress, e.g. 40 done plus 6
                   // out of 200 posts "46/200", then removes the slot entry so it is counted once.
                   if (ClearLikePicData.get().mapClearLikePic.containsKey(time)){
                       ClearLikePicData.get().identifySize += ClearLikePicData.get().mapClearLikePic.get(time).size();
                       IdentifySizeEvent.sendEventContext(context, ClearLikePicData.get().identifySize+"/"+ClearLikePicData.get().totalPicSize);
                       ClearLikePicData.get().mapClearLikePic.remove(time);
                   }
                   // An arg1 of -1 ends the chain: the flag is cleared and the pull finished,
                   // without merging or reloading.
                   if (sum==-1){
                       GlobalXUtil.get().setIdentify(false);
                       if (isLoadMore){
                           pullToRefreshLayout.loadmoreFinish(0);
                       }else {
                           pullToRefreshLayout.refreshFinish(0);
                       }
                   }else {
                       // Counts build up across chained rounds, e.g. rounds of 3, 4 and 5 give 3,
                       // 7, then 12, which stops the chain and grows the adapter's maxLength by
                       // 12.
                       maxLength+=sum;
                       boolean isOver = false;
                       if (isLoadMore){
                           if (agoTimeList.size()==0){
                               isOver = true;
                           }
                       }else {
                           if (afterTimeList.size()==0){
                               isOver = true;
                           }
                       }
                       if (maxLength<10&&!isOver){
                           // The next slot starts only if the flag set in doDistinguish is still
                           // true.
                           if (GlobalXUtil.get().getIdentify()){
                               doDistinguish(isLoadMore);
                           }

                       }else {
                           if (!isLoadMore){
                               pullToRefreshLayout.refreshFinish(0);
                           }else {
                               pullToRefreshLayout.loadmoreFinish(0);
                           }
                           // The adapter is null after a detach, so the reload is skipped.
                           if (adapter!=null){
                               adapter.setMaxLength(adapter.maxLength+maxLength);
                           }
                           GlobalXUtil.get().setIdentify(false);
                           // Reset so the next chain counts from zero.
                           maxLength=0;
                           // Merged before setObjects so the reload reads the new results.
                           ClearLikePicData.get().mergeClearUpData();
                           if (adapter!=null){
                               adapter.setObjects();
                               adapter.addSelectType(currentType);
                           }
                       }
                   }
                   break;
           }

       }
   };
   // The handler a re-attached view takes up again.
   private final Handler resultHandler = handler;
    @Override
    public boolean canPullDown() {
        // True when the list is empty or the first item's top is at or below the list's top edge.
        if (getCount() == 0) {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (getFirstVisiblePosition() == 0
                && getChildAt(0) != null&&getChildAt(0).getTop() >= 0) {
            // 滑到ListView的顶部了
            return true;
        } else
            return false;
    }

    @Override
    public boolean canPullUp() {
        // getChildAt indexes only visible children, so the last one is last minus first visible
        // position, e.g. 12 - 5 = 7; true when it fits within the measured height.
        if (getCount() == 0) {
            // 没有item的时候也可以上拉加载
            return true;
        } else if (getLastVisiblePosition() == (getCount() - 1)
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {
            // 滑到底部了
            return true;
        } else
            return false;
    }

    /**
     * 监听图片个数
     * @param onSelectCountListener
     */
    public  void setPicCountListener(OnSelectCountListener onSelectCountListener){
        this.mPicCountListener=onSelectCountListener;
    }
    /**
     * 监听单个列表的选择
     * @param onClickListener
     */
    public  void setClickListener(OnPictureClickListener onClickListener){
        this.onClickListener=onClickListener;
    }

    /**
     * 监听全选个数
     * @param onSelectCountListener
     */
    public  void setOnSelectListener(OnSelectCountListener onSelectCountListener){
        this.onSelectListener=onSelectCountListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: the receiver, handler and adapter that the detach
        // dropped are taken up again.
        if (adapter == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("act.album.choice.refresh");
            context.registerReceiver(receiver, intentFilter);
            // Detach nulls the field, and the final copy brings back the same Handler instance.
            handler = resultHandler;
            // Detach only cleared the field; the ListView still holds the adapter set in init.
            adapter = (ClearLikeAdapter) getAdapter();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
        // Passing null removes every pending message, so no identify result is handled after
        // detaching.
        handler.removeCallbacksAndMessages(null);
        handler=null;
        adapter=null;
        // Clearing the flag stops any chain of identify rounds that is still running.
        GlobalXUtil.get().setIdentify(false);
    }

    /**
     * 计算该分该天从列表的界限
     */
    private void computeTime() {
            // Each slot is compared with the first identify time, and equal values go to the
            // earlier list: with 10 and slots [12, 10, 7], after gets [12] and ago gets [10, 7].
            // If no identify time exists, both lists stay empty and every pull ends without
            // identifying.
            for (Integer  s:ClearLikePicData.get().listClearPicTime){
                if (ClearLikePicData.get().listClearPicTimeIdentifyTime.size()!=0) {
                    if (s>ClearLikePicData.get().listClearPicTimeIdentifyTime.get(0)) {
                        afterTimeList.add(s);
                    } else {
                        agoTimeList.add(s);
                    }
                }
            }
    }

}
