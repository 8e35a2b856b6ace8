/*
 * Shows the signed-in user's profile page: photo, name, a book count and a grid of the user's
 * books, loaded page by page from the server. The grid's list always starts with a placeholder
 * entry whose seq is "-1", and item clicks treat it as the add-book tile; real books follow it.
 * initData builds that list and adapter, initUI binds the views and starts the first query,
 * initListener creates the handlers and boundListener attaches them, so listeners must exist
 * before they are bound. Each successful query is cached per user and page, and a request that
 * errors replays that cache instead.
 */
package com.mitalin.nearby.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.activity.EditPersonInformationActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SelectWayAddBookActivity;
import com.mitalin.nearby.adapter.GridViewBookAdapter;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.bean.CacheBean;
import com.mitalin.nearby.bean.GetUserBookBean;
import com.mitalin.nearby.bean.GetUserBookListBean;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.view.NestGridView;
import com.mitalin.nearby.view.TopBarView;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己的个人主页
 */
public class MyHomePagerFragment extends BaseFragment {
    private ImageView homepager_iv_head;//头像
    private TextView homepager_tv_name;//用户名
    private TextView homepager_tv_books;//我共拥有多少书
    private NestGridView homepager_gv_book;//书列表
    private PullToRefreshScrollView homepager_scroll;
    private GridViewBookAdapter gridViewBookAdapter;
    /**
     * Entry 0 is the add-book placeholder and books start at index 1, so a grid position equals
     * the list index.
     */
    private ArrayList<GetUserBookListBean> userBookBeans;//书集合
    private TopBarView main_topbar;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener;
    /**
     * Page size sent as count; QueryUserBooks sets it to 8 for the first page and 9 for later
     * pages.
     */
    private int number = 8;//一次加载多少个
    /**
     * Next page to request; it rises by one after each load from the network or the cache and is
     * never reset here.
     */
    private int page = 1;//第几次加载



    @Override
    public void initData() {
        // The placeholder is added before any book so it stays at position 0; the click,
        // long-click and query-offset logic all rely on that.
        userBookBeans = new ArrayList<GetUserBookListBean>();
        GetUserBookListBean userBookListBean = new GetUserBookListBean();
        userBookListBean.setSeq("-1");
        userBookBeans.add(userBookListBean);
        gridViewBookAdapter = new GridViewBookAdapter(context,userBookBeans);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homepager;
    }

    @Override
    public void initUI() {
        main_topbar = (TopBarView)view.findViewById(R.id.main_topbar);
        main_topbar.changeTopbarUI(null,null,null,3,2);
        homepager_scroll = (PullToRefreshScrollView)view.findViewById(R.id.homepager_scroll);
        homepager_iv_head = (ImageView)view.findViewById(R.id.homepager_iv_head);
        homepager_tv_name = (TextView)view.findViewById(R.id.homepager_tv_name);
        homepager_tv_books = (TextView)view.findViewById(R.id.homepager_tv_books);
        homepager_gv_book = (NestGridView)view.findViewById(R.id.homepager_gv_book);
        homepager_gv_book.setAdapter(gridViewBookAdapter);
        // The name comes from shared preferences and is set again in onResume, so edits made
        // elsewhere show when the page returns.
        homepager_tv_name.setText(GetDataFromSharePreference("userName"));
        // The first load starts as soon as the views exist, with page still 1.
        QueryUserBooks(page);
    }


    @Override
    public void onResume() {
        // The photo URL is built from the stored user id each time the page resumes.
        MyImageLoader.displayBigRound(ServerUrl.RootUrl + "User/Info/"+ GetDataFromSharePreference("userId")+"/Photo",homepager_iv_head);
        homepager_tv_name.setText(GetDataFromSharePreference("userName"));
        // Hides the soft keyboard; getCurrentFocus can return null, and any exception from this is
        // swallowed so resuming goes on.
        try {
            ((InputMethodManager)(context.getSystemService(Context.
                    INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(((Activity)context).
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        // Scrolls back to the top every time the page comes back.
        homepager_scroll.getRefreshableView().smoothScrollTo(0,0);
        super.onResume();
    }

    @Override
    public void initListener() {
        main_topbar.setTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
                ((MainActivity)getActivity()).rightListener();
            }

            @Override
            public void leftClick() {
                ((MainActivity)getActivity()).leftListener();

            }
        });
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches act only when a network is available; otherwise the tap does
                // nothing here.
                if (MyCommentUtils.HasNetWork((Activity) context)) {
                    // Position 0 is the placeholder tile, so it opens the add-book flow instead of
                    // book details.
                    if (position == 0) {
                        MyIntent(SelectWayAddBookActivity.class);
                    } else {
                        Intent intent = new Intent(context, BookDetailsActivity.class);
                        // Grid positions map straight onto list indices because the grid has no
                        // header views.
                        intent.putExtra("seq", userBookBeans.get(position).getSeq());
                        startActivity(intent);
                    }
                }
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id){
                    // Only the name text view is wired to this listener in boundListener.
                    case R.id.homepager_tv_name:
                        if (MyCommentUtils.HasNetWork((Activity) context)) {
                            MyIntent(EditPersonInformationActivity.class);
                        }
                        break;
                }
            }
        };
        onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling requests the next page with the current counter and appends it to the
                // grid; it neither clears the list nor goes back to page 1.
                QueryUserBooks(page);
            }
        };
        onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning false for the placeholder leaves the long press unconsumed, so that
                // tile cannot be deleted.
                if (position == 0) {
                    return false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确认删除吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MyCommentUtils.HasNetWork((Activity) context)) {
                            // position is final so the dialog callback can use it after the long
                            // press returns; it still indexes the list at confirm time.
                            DeleteUserBook(position);
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        };



    }

    /**
     * Created in initListener and attached to the name view in boundListener.
     */
    private View.OnClickListener clickListener;
    @Override
    public void boundListener() {
        homepager_gv_book.setOnItemClickListener(itemClickListener);
        homepager_tv_name.setOnClickListener(clickListener);
        homepager_scroll.setOnRefreshListener(onRefreshListener);
        homepager_gv_book.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * 请求用户书列表
     * @param page
     */
    private void QueryUserBooks(final int page){
        // The first request asks for 8 books, which with the placeholder makes 9 grid items; later
        // requests ask for 9.
        if(page == 1){
            number = 8;
        }else{
            number = 9;
        }
        // The offset leaves out the placeholder: after a first page of 8 the list holds 9 entries,
        // so the next request sends index=8&count=9. The clamp to 0 only matters if the list were
        // empty.
        int index = userBookBeans.size()-1;
        if(index < 0){
            index = 0;
        }
        String url = ServerUrl.RootUrl + "User/"+GetDataFromSharePreference("userId")+"/UserBook?index="+index+"&count="+number;
        VolleyRequest.RequestGet(context,url,
                "queryuserbooks", new VolleyInterface(context, VolleyInterface.successlistener,
                        VolleyInterface.errorListener) {
                    @Override
                    public void onSuccess(String result, String response) {
                        try {
                            // The cache key is "homepager" + user id + page, so user id 5 on page
                            // 2 gives "homepager52"; a DbException is printed and the response is
                            // still shown.
                            MyCommentUtils.GetDbUtils(context).
                                    save(new CacheBean("homepager"+GetDataFromSharePreference("userId")
                                            +page,response));//对返回数据进行缓存
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        BaseBean<GetUserBookBean> baseBean = gson.fromJson(
                                response, new TypeToken<BaseBean<GetUserBookBean>>() {
                        }.getType());
                        GetUserBookBean getUserBookBean = baseBean.getData();
                        homepager_tv_books.setText("我共拥有"+getUserBookBean.getBookCount()+"本书");
                        //刷新书籍数据
                        ArrayList<GetUserBookListBean> books= getUserBookBean.getBookList();
                        int count = books.size();
                        // Fewer books than requested means the server has no more, so a toast says
                        // everything is loaded.
                        if(count < number){
                            ToastInfo("已加载全部数据");
                        }
                        for(int i = 0; i < count; i++){
                            userBookBeans.add(books.get(i));
                        }
                        gridViewBookAdapter.notifyDataSetChanged();
                        homepager_scroll.onRefreshComplete();
                        // Raises the outer field, since the parameter page shadows it and holds
                        // the page this request was for.
                        MyHomePagerFragment.this.page++;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Stops the refresh spinner first, because the cache read below may throw.
                        homepager_scroll.onRefreshComplete();
                        //加载缓存数据
                        try {
                            // Looks up cached responses for the same user and page and uses the
                            // last match; if there is none, lists.get throws, the exception is
                            // printed and the grid stays as it was.
                            List<CacheBean> lists = MyCommentUtils.GetDbUtils(context)
                                    .findAll(Selector.from(CacheBean.class).where("url", "=", "homepager" +
                                            GetDataFromSharePreference("userId") + page));
                            BaseBean<GetUserBookBean> baseBean = gson.fromJson(lists.get(lists.size() - 1).getContent(), new TypeToken<BaseBean<GetUserBookBean>>() {
                            }.getType());
                            GetUserBookBean getUserBookBean = baseBean.getData();
                            // The offline count text starts with the stored user name instead of
                            // the online wording.
                            homepager_tv_books.setText(GetDataFromSharePreference("userName")+"共拥有"+getUserBookBean.getBookCount()+"本书");
                            //刷新书籍数据
                            ArrayList<GetUserBookListBean> books = getUserBookBean.getBookList();
                            int count = books.size();
                            if (count < number) {
                                ToastInfo("已加载全部数据");
                            }
                            for (int i = 0; i < count; i++) {
                                userBookBeans.add(books.get(i));
                            }
                            gridViewBookAdapter.notifyDataSetChanged();
                            homepager_scroll.onRefreshComplete();
                            // The counter advances on cached data too, so the next pull asks for
                            // the following page.
                            MyHomePagerFragment.this.page++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail() {
                        // onFail and onSuccessNull only stop the spinner and leave the list and
                        // page counter unchanged.
                        homepager_scroll.onRefreshComplete();
                    }

                    @Override
                    public void onSuccessNull() {
                        homepager_scroll.onRefreshComplete();
                    }
                });
    }

    /**
     * 删除用户添加的书籍
     */
    private void DeleteUserBook(final int postion){
        // The URL uses the stored user token and the seq of the book at that grid position.
        String url = ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/UserBook/"+userBookBeans.get(postion).getSeq();
        VolleyRequest.RequestDelete(context, url, "deleteuserbooks", new VolleyInterface(context,
                VolleyInterface.successlistener, VolleyInterface.errorListener) {

            @Override
            public void onSuccess(String result, String response) {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccessNull() {
                // The entry leaves the grid only in this callback; the other callbacks leave the
                // list as it is.
                userBookBeans.remove(postion);
                gridViewBookAdapter.notifyDataSetChanged();
            }
        });
    }
}
