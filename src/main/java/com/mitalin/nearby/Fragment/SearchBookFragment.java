/*
 * Shows book search results in a pull-to-refresh list whose data lives in SearchActivity: the
 * static bookList and bookPage, filled by SearchActivity.QueryBook, which gets this list and
 * adapter to update. Pulling down clears the results and resets the page to 1 before querying
 * again, pulling up queries the next page, and tapping a result opens its details by seq. The
 * fragment must be hosted by SearchActivity, as both refresh paths cast getActivity() to it.
 */
package com.mitalin.nearby.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.BookDetailsActivity;
import com.mitalin.nearby.activity.SearchActivity;
import com.mitalin.nearby.adapter.SearchBookAdapter;
import com.mitalin.nearby.bean.SearchBookBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 根据书名搜索书籍
 */
public class SearchBookFragment extends BaseFragment {
    private PullToRefreshListView searchbook_list;
    private SearchBookAdapter searchBookAdapter;

    @Override
    public void initData() {
        // The adapter is given only the context; no result list is passed in here.
        searchBookAdapter = new SearchBookAdapter(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_searchbook;
    }

    @Override
    public void initUI() {
        searchbook_list = (PullToRefreshListView)view.findViewById(R.id.searchbook_list);
        searchbook_list.setAdapter(searchBookAdapter);
    }

    @Override
    public void initListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views added by the pull-to-refresh list are subtracted so the position
                // indexes the adapter's items.
                position -= ((ListView) parent).getHeaderViewsCount();
                Intent intent = new Intent(context,BookDetailsActivity.class);
                String bookSeq = ((SearchBookBean)searchBookAdapter.getItem(position)).getSeq();
                intent.putExtra("seq",bookSeq);
                context.startActivity(intent);
            }
        };
        onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                SearchActivity.bookPage = 1;
                // Clearing before the query keeps old results from mixing with page 1.
                SearchActivity.bookList.clear();
                searchBookAdapter.notifyDataSetChanged();
                SearchActivity searchActivity = (SearchActivity)getActivity();
                searchActivity.QueryBook(searchbook_list, searchBookAdapter);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载
                SearchActivity searchActivity = (SearchActivity)getActivity();
                searchActivity.QueryBook(searchbook_list, searchBookAdapter);
            }
        };

    }

    @Override
    public void boundListener() {
        searchbook_list.setOnItemClickListener(itemClickListener);
        searchbook_list.setOnRefreshListener(onRefreshListener);

    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener;
    private AdapterView.OnItemClickListener itemClickListener;
}
