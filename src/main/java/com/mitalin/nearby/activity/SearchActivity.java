/*
 * Runs a search screen: the user types a keyword, ticks either the user or the book checkbox, and
 * presses the keyboard action key to query the server. Results build up in public static lists,
 * each with a static page counter. The no-argument QueryUser and QueryBook fetch the first page
 * and then swap in a result fragment. The overloads that take a PullToRefreshListView and adapter
 * append later pages to the same lists and end the pull-to-refresh. Clearing the text brings back
 * HotBookFragment.
 */
package com.mitalin.nearby.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseFActivity;
import com.mitalin.nearby.Fragment.HotBookFragment;
import com.mitalin.nearby.Fragment.SearchBookFragment;
import com.mitalin.nearby.Fragment.SearchUserFragment;
import com.mitalin.nearby.R;
import com.mitalin.nearby.adapter.SearchBookAdapter;
import com.mitalin.nearby.adapter.SearchUserAdapter;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.SearchBookBean;
import com.mitalin.nearby.bean.SearchUserBean;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StaticData;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索页面
 */

public class SearchActivity extends BaseFActivity {
    /**
     * Accumulated user search results; only a new search from the editor action clears them, and
     * each successful page, first or later, appends to them.
     */
    public static ArrayList<SearchUserBean> userList = new ArrayList<>();
    public static ArrayList<SearchBookBean> bookList = new ArrayList<>();

    /**
     * Next page to request: set to 1 when a new search starts and incremented after each
     * successful response, so after the first page arrives it holds 2.
     */
    public static  int userPage=1;
    public static  int bookPage=1;
    private ImageView search_iv;
    private EditText search_ed;
    private CheckBox search_cb_user,search_cb_book;
    /**
     * Built in initListener and attached in boundListener, so initListener must run first or null
     * listeners get attached.
     */
    private TextWatcher textWatcher;
    private View.OnClickListener clickListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initUI() {
        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_ed = (EditText) findViewById(R.id.search_ed);
        search_cb_book=(CheckBox) findViewById(R.id.search_cb_book);
        search_cb_user=(CheckBox) findViewById(R.id.search_cb_user);

        // Hot-books fragment is the default content before any search has run.
        changeFragment(new HotBookFragment());
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides search_iv; emptying the field shows it again and replaces
                // any result fragment with hot books, though the static result lists keep their
                // data until the next search.
                if (!s.toString().equals("")) {
                    search_iv.setVisibility(View.GONE);
                } else {
                    search_iv.setVisibility(View.VISIBLE);
                    changeFragment(new HotBookFragment());
                }
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the two checkboxes act like radio buttons: ticking one unticks the other.
                // Clicking a ticked box unticks it, so both can be unticked, which the editor
                // action reports as no type chosen.
                switch (v.getId()) {
                    case R.id.search_cb_user:
                        search_cb_book.setChecked(false);
                        break;
                    case R.id.search_cb_book:
                        search_cb_user.setChecked(false);
                        break;
                }
            }
        };

        // Handles every editor action regardless of actionId and always returns true, so the event
        // is consumed.
        search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is not trimmed here, so input of only spaces passes this check and is
                // rejected by the trimmed check inside the query methods.
                if (search_ed.getText().toString().isEmpty()){
                    ToastAlert("请输入搜索内容");
                }else {
                    if (search_cb_user.isChecked()){
                        // Resetting the page and clearing the list before the first request stops
                        // a new search from appending to the previous search's results.
                        userPage=1;
                        userList.clear();
                        QueryUser();
                    }else if (search_cb_book.isChecked()){
                        bookPage=1;
                        bookList.clear();
                        QueryBook();
                    }else {
                        ToastAlert("请选择搜索的类型");
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void boundListener() {
        search_ed.addTextChangedListener(textWatcher);
        search_cb_user.setOnClickListener(clickListener);
        search_cb_book.setOnClickListener(clickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getCurrentFocus() returns null when no view has focus; the catch absorbs the resulting
        // exception, so pausing never fails on hiding the keyboard.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces whatever is in R.id.search_fragment under the tag "fragment"; commit() is
     * asynchronous, so the swap takes effect on a later frame.
     */
    private void changeFragment(Fragment targetFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.search_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }



    /**
     * First-page user search, started from the editor action after userPage and userList have been
     * reset.
     */
    public void QueryUser() {

        String userName = null;
        String keyword = search_ed.getText().toString().trim();
        // trim() never returns null, so only the isEmpty() test can be true here.
        if (keyword == null || keyword.isEmpty()) {
            ToastAlert("请输入搜索信息");
        } else {

            try {
                userName = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Builds root URL + stored "userToken" + path. For the keyword "a b" on page 1 this
            // gives …/UserInfo?username=a+b&page=1, because URLEncoder turns spaces into '+'. The
            // request is tagged "search".
            VolleyRequest.RequestGet(this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/UserInfo?username=" + userName+"&page="+userPage, "search", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {

                @Override
                public void onSuccess(String result, String response) {
                    BaseListBean<SearchUserBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<SearchUserBean>>() {
                    }.getType());
                    Log.i("woyaokk", "response:" + response);
                    ArrayList<SearchUserBean> arrayList = baseListBean.getArrayList();
                    // Treats 10 as a full page: 0 items shows "no data", 1–9 shows "all data
                    // loaded", and 10 or more shows nothing because more pages may exist.
                    int size = arrayList.size();
                    if (size==0){
                        ToastInfo("暂无数据");
                    }else if (size<10){
                        ToastInfo("已加载全部数据");
                    }

                    for (int i = 0;i < size; i++){
                        userList.add(arrayList.get(i));
                    }
                    // The page is advanced only after a successful response, so a failed request
                    // is retried with the same page number.
                    userPage++;
                    // A new SearchUserFragment is created on each success, replacing whichever
                    // fragment is showing.
                    changeFragment(new SearchUserFragment());

                }

                @Override
                public void onSuccessNull() {

                }

                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onFail() {
                    ToastAlert("获取数据失败");
                }
            });
        }
    }
    /**
     * Load-more for books, called with the list view and its adapter. Each callback path,
     * including null, error and fail, calls onRefreshComplete so the pull-to-refresh indicator
     * always stops.
     */
    public void QueryBook(final PullToRefreshListView listView , final SearchBookAdapter searchBookAdapter) {

        String bookName = null;
        String keyword = search_ed.getText().toString().trim();
        if (keyword == null || keyword.isEmpty()) {
            ToastAlert("请输入搜索信息");
        } else {

            try {
                bookName = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same pattern as the user URL, plus the current longitude and latitude from
            // StaticData, so book results are tied to the device's stored position.
            VolleyRequest.RequestGet(this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/UserBook?bookName="+ bookName+"&page="+bookPage+"&lng="+ StaticData.mylongitude+"&lat="+StaticData.mylatitude, "search", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {

                @Override
                public void onSuccess(String result, String response) {
                    BaseListBean<SearchBookBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<SearchBookBean>>() {
                    }.getType());
                    ArrayList<SearchBookBean> arrayList = baseListBean.getArrayList();
                    int size = arrayList.size();

                    if (size == 0) {
                        ToastInfo("暂无数据");
                    } else if (size < 10) {
                        ToastInfo("已加载全部数据");
                    }

                    for (int i = 0; i < size; i++) {
                        bookList.add(arrayList.get(i));
                    }
                    // The new items were appended to bookList in place, so the adapter is notified
                    // before the refresh indicator is dismissed.
                    searchBookAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // Incremented last, so the next pull asks for the following page; for example,
                    // after pages 1 and 2 it holds 3.
                    bookPage++;
                }

                @Override
                public void onSuccessNull() {
                    listView.onRefreshComplete();
                }

                @Override
                public void onError(VolleyError error) {

                    listView.onRefreshComplete();

                }

                @Override
                public void onFail() {
                    listView.onRefreshComplete();
                    ToastAlert("获取数据失败");
                }
            });
        }
    }

    /**
     * Load-more for users, mirroring the book overload. It has no separate empty-result message:
     * zero items falls under size < 10 and shows "all data loaded".
     */
    public void QueryUser(final PullToRefreshListView listView , final SearchUserAdapter searchUserAdapter ) {

        String userName = null;
        String keyword = search_ed.getText().toString().trim();
        if (keyword == null || keyword.isEmpty()) {
            ToastAlert("请输入搜索信息");
        } else {

            try {
                userName = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            VolleyRequest.RequestGet(this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/UserInfo?username=" + userName+"&page="+userPage, "search", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {

                @Override
                public void onSuccess(String result, String response) {
                    BaseListBean<SearchUserBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<SearchUserBean>>() {
                    }.getType());
                    ArrayList<SearchUserBean> arrayList = baseListBean.getArrayList();
                    int size = arrayList.size();

                    if (size < 10) {
                        ToastInfo("已加载全部数据");
                    }


                    for (int i = 0; i < size; i++) {
                        userList.add(arrayList.get(i));
                    }
                    // The adapter is told to redraw because userList was grown in place with the
                    // new page.
                    searchUserAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    userPage++;
                }

                @Override
                public void onSuccessNull() {
                    listView.onRefreshComplete();
                }

                @Override
                public void onError(VolleyError error) {
                    listView.onRefreshComplete();
                }

                @Override
                public void onFail() {
                    listView.onRefreshComplete();
                    ToastAlert("获取数据失败");
                }
            });
        }
    }

    /**
     * First-page book search. Unlike the first-page QueryUser, an empty result shows "all data
     * loaded" rather than "no data", since 0 < 10.
     */
    public void QueryBook() {

        String bookName = null;
        String keyword = search_ed.getText().toString().trim();
        if (keyword == null || keyword.isEmpty()) {
            ToastAlert("请输入搜索信息");
        } else {

            try {
                bookName = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same URL shape as the book load-more overload, using bookPage, which the editor
            // action has just reset to 1.
            VolleyRequest.RequestGet(this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/UserBook?bookName="+ bookName+"&page="+bookPage+"&lng="+ StaticData.mylongitude+"&lat="+StaticData.mylatitude, "search", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {

                @Override
                public void onSuccess(String result, String response) {
                    BaseListBean<SearchBookBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<SearchBookBean>>() {
                    }.getType());
                    ArrayList<SearchBookBean> arrayList = baseListBean.getArrayList();
                    int size = arrayList.size();

                    if (size < 10) {
                        ToastInfo("已加载全部数据");
                    }

                    for (int i = 0;i < size; i++){
                        bookList.add(arrayList.get(i));
                    }
                    bookPage++;
                    // SearchBookFragment is swapped in only after results are appended;
                    // onSuccessNull and onError leave the current fragment unchanged and show
                    // nothing.
                    changeFragment(new SearchBookFragment());
                }

                @Override
                public void onSuccessNull() {

                }

                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onFail() {
                    // Only onFail shows a message, "failed to get data"; the first-page flow has
                    // no refresh indicator to stop.
                    ToastAlert("获取数据失败");
                }
            });
        }
    }


}
